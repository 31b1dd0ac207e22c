/*
 * Receives the current quantity each time CounterView updates it.
 */
package com.cyrevik.app.carpool.bus.util;

public interface OnCountChangeListener {
    void change(int num);
}
