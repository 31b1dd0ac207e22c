// Stand-in for com.phillipcalvin:iconbutton (IconButton), not served by Maven Central.
package com.phillipcalvin.iconbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A Button that shows its compound drawable next to its text; used from layouts. */
public class IconButton extends Button {

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
