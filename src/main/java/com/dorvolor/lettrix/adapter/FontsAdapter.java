/*
 * Lists font names in a list or spinner and draws each name in its own typeface, so every row
 * previews its font. FontProvider turns a name into a Typeface, and each row uses the platform's
 * one-line item layout with a ViewHolder kept in the view's tag.
 */
package com.dorvolor.lettrix.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvolor.lettrix.common.FontProvider;

import java.util.List;

public class FontsAdapter extends ArrayAdapter<String> {

    private final LayoutInflater inflater;

    private final FontProvider fontProvider;

    public FontsAdapter(final Context context, final List<String> fonts, final FontProvider fontProvider) {
        super(context, 0, fonts);
        this.inflater = LayoutInflater.from(context);
        this.fontProvider = fontProvider;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
        ViewHolder vh;
        // Only new rows are inflated and searched for their TextView. A recycled row already
        // carries its ViewHolder in its tag, which every row made here has.
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        final String font = getItem(position);
        // Both the typeface and the text are set on every bind, so a recycled row keeps nothing
        // from the item it showed before.
        vh.text.setTypeface(fontProvider.getTypeface(font));
        vh.text.setText(font);

        return convertView;
    }

    private static class ViewHolder {

        TextView text;

        ViewHolder(View root) {
            this.text = (TextView) root.findViewById(android.R.id.text1);
        }
    }
}
