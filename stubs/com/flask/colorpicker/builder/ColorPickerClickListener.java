/*
 * Stand-in for the unserved colour picker library (com.flask.colorpicker), written from this app's
 * calls. The positive button's callback: the colour chosen, and all colours of the picker (one here).
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
