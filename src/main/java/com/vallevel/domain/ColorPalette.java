/*
 * Finds a named color among its entries and returns it as text that Color.parseColor accepts, or
 * else an empty string.
 */
package com.vallevel.domain;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorPalette {
    /**
     * May be null when the palette is built from a null list, which makes getColor return an empty
     * string.
     */
    private List<ColorEntry> entries;

    public ColorPalette() {
        entries = new ArrayList<>();
    }

    public ColorPalette(List<ColorEntry> colors) {
        this.entries = colors;
    }

    /**
     * Uses only the first entry with a matching name. Any exception on the way, including a null
     * color or one that cannot be parsed, yields an empty string.
     */
    public String getColor(final String name, final String defaultValue) {
        String result = "";
        if (entries != null) {
            for (ColorEntry item : entries) {
                if (item != null) {
                    if (item.getName().equals(name)) {
                        try {
                            result = item.getColor(defaultValue);
                            // expand short form "#rgb" to "#rrggbb"
                            if (result.length() == 4) {
                                // "#1af" splits into "#", "1", "a", "f" and becomes "#11aaff";
                                // empty pieces from the split are skipped.
                                String[] parts = result.split("");
                                String newColor = "";
                                for (String c : parts) {
                                    if (!TextUtils.isEmpty(c) && !c.equals("#")) {
                                        newColor += c + c;
                                    }
                                }
                                result = "#" + newColor;
                            }
                            Color.parseColor(result);
                        }
                        catch (Exception ex) {
                            result = "";
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }
}
