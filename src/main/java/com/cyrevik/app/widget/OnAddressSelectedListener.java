/*
 * Callback that receives a chosen province, city and region together as RegionEntry values.
 */
package com.cyrevik.app.widget;

import com.cyrevik.app.domain.RegionEntry;

public interface OnAddressSelectedListener {
    public void onAddressSelected(RegionEntry province, RegionEntry city, RegionEntry region);
}
