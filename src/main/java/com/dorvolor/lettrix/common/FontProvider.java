/*
 * Builds each Typeface from the app's assets on the first request for its name and keeps it in a
 * map, so later requests for that name return the same object; each provider instance has its own
 * cache.
 */
package com.dorvolor.lettrix.common;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * The letter fonts by name: "arial" is assets/font/arial.ttf. Each is loaded once.
 */
public class FontProvider {

    private final Context context;
    private final HashMap<String, Typeface> typefaces = new HashMap<>();

    public FontProvider(Context context) {
        this.context = context;
    }

    public Typeface getTypeface(String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "font/" + fontName + ".ttf");
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
