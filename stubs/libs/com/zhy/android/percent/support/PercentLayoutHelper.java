// Stand-in for zhy percent-support's PercentLayoutHelper, with the obfuscated names the app calls: b is the
// interface of layout params that carry percent sizes, a(w, h, info) sets those sizes from strings like "151.9%w".
package com.zhy.android.percent.support;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PercentLayoutHelper {
    private static final Pattern PERCENT = Pattern.compile("^\\s*(-?\\d+(?:[.,]\\d+)?)\\s*%\\s*([wh]?)\\s*$");

    public interface b {
        PercentLayoutInfo a();
    }

    /** Percent sizes of one child; null where the child has none. */
    public static class PercentLayoutInfo {
        public PercentVal widthPercent;
        public PercentVal heightPercent;
    }

    /** A fraction of the parent's width (isBaseWidth) or height. */
    public static class PercentVal {
        public final float percent;
        public final boolean isBaseWidth;

        PercentVal(float percent, boolean isBaseWidth) {
            this.percent = percent;
            this.isBaseWidth = isBaseWidth;
        }
    }

    /** "50%w" is half the parent's width, "100%h" its full height; a bare "50%" is taken of the same dimension. */
    public static void a(String width, String height, PercentLayoutInfo info) {
        if (info == null) {
            return;
        }
        info.widthPercent = parse(width, true);
        info.heightPercent = parse(height, false);
    }

    private static PercentVal parse(String value, boolean isWidth) {
        if (value == null) {
            return null;
        }
        Matcher m = PERCENT.matcher(value);
        if (!m.matches()) {
            return null;
        }
        float percent = Float.parseFloat(m.group(1).replace(',', '.')) / 100f;
        String base = m.group(2);
        return new PercentVal(percent, base.isEmpty() ? isWidth : "w".equals(base));
    }
}
