package com.vallevel.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Random opaque colours for the list colour strips. Each channel stays within 48..207, so no
 * colour is close to black or white.
 */
public class RandomColors {

    private static final Random RANDOM = new Random();

    /**
     * Returns exactly count colours as ARGB ints; a count below 1 gives an empty list.
     */
    public static List<Integer> getColors(int count) {
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int red = 48 + RANDOM.nextInt(160);
            int green = 48 + RANDOM.nextInt(160);
            int blue = 48 + RANDOM.nextInt(160);
            colors.add(0xFF000000 | (red << 16) | (green << 8) | blue);
        }
        return colors;
    }
}
