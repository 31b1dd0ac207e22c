// Stand-in for PhotoDraweeView (me.relex.photodraweeview), not served by Maven Central.
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {
    /** x and y: where the photo was tapped, as fractions (0-1) of its width and height. */
    void onPhotoTap(View view, float x, float y);
}
