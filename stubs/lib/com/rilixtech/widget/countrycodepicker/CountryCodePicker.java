// Stand-in for the country-code-picker library's CountryCodePicker (not the real library): a text
// view showing the chosen calling code (+1 at first) that opens a list of a few countries when
// tapped; the country picked becomes the selection.
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class CountryCodePicker extends TextView {

    private static final String[] COUNTRIES = {"United States", "Canada", "United Kingdom", "Germany", "France", "India", "Australia"};
    private static final String[] CODES = {"1", "1", "44", "49", "33", "91", "61"};

    private int selected;

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(getSelectedCountryCodeWithPlus());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] items = new String[COUNTRIES.length];
                for (int i = 0; i < items.length; i++) {
                    items[i] = COUNTRIES[i] + " (+" + CODES[i] + ")";
                }
                new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selected = which;
                        setText(getSelectedCountryCodeWithPlus());
                    }
                }).show();
            }
        });
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + CODES[selected];
    }
}
