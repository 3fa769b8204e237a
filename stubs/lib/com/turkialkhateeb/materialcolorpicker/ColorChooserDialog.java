// Stand-in for the colour-picker library's ColorChooserDialog (not the real library): a dialog of
// colour swatches built in code, four to a row; each swatch's content description is its colour as
// "#RRGGBB". Tapping one hands its colour to the ColorListener and closes the dialog.
package com.turkialkhateeb.materialcolorpicker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

public class ColorChooserDialog extends Dialog {

    private static final int[] COLORS = {
            0xFF000000, 0xFF616161, 0xFFF44336, 0xFFE91E63,
            0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3, 0xFF009688,
            0xFF4CAF50, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548};

    private ColorListener colorListener;

    public ColorChooserDialog(Activity activity) {
        super(activity);
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int size = (int) (getContext().getResources().getDisplayMetrics().density * 48);
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(4);
        grid.setPadding(size / 4, size / 4, size / 4, size / 4);
        for (final int color : COLORS) {
            View swatch = new View(getContext());
            swatch.setBackgroundColor(color);
            swatch.setContentDescription(String.format("#%06X", 0xFFFFFF & color));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            grid.addView(swatch, params);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (colorListener != null) {
                        colorListener.OnColorClick(view, color);
                    }
                    dismiss();
                }
            });
        }
        setContentView(grid);
    }
}
