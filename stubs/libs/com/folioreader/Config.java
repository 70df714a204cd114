// Stand-in for the folioreader fork's Config: reading settings (direction, font, font size, night mode).
package com.folioreader;

/**
 * Only font size and night mode can be read back here; folioreader's Config also returns font and
 * direction.
 */
public class Config {
    public enum AllowedDirection {
        ONLY_HORIZONTAL
    }

    public enum Direction {
        HORIZONTAL
    }

    private AllowedDirection allowedDirection;
    private Direction direction;
    private int font;
    private int fontSize = 2;
    private boolean nightMode;

    public Config setAllowedDirection(AllowedDirection allowedDirection) {
        this.allowedDirection = allowedDirection;
        return this;
    }

    public Config setDirection(Direction direction) {
        this.direction = direction;
        return this;
    }

    public Config setFont(int font) {
        this.font = font;
        return this;
    }

    public Config setFontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public Config setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        return this;
    }

    public int getFontSize() {
        return fontSize;
    }

    public boolean isNightMode() {
        return nightMode;
    }
}
