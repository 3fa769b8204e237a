// Stand-in for the colour-picker library's ColorListener (not the real library): see ColorChooserDialog.
package com.turkialkhateeb.materialcolorpicker;

import android.view.View;

public interface ColorListener {

    /** Called with the swatch tapped and its colour. */
    void OnColorClick(View v, int color);
}
