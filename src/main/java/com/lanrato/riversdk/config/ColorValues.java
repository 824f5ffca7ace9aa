/*
 * Holds two ARGB hex color strings: fully transparent, and a half-alpha black used for shadows.
 */
package com.lanrato.riversdk.config;

public class ColorValues {
    // 透明色
    public static final String transparentColor = "#00000000";

    // 阴影色
    public static final String shadowColor = "#80000000";
}
