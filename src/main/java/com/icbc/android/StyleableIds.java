/*
 * Holds three constant arrays of attribute ids: one with a single entry, and two with five and
 * four consecutive ids.
 */
package com.icbc.android;

/**
 * Attribute id arrays of the styleable resources.
 */
public final class StyleableIds {
    public static final int[] styleableAndroidAttrs = {
                0x0101014c
            };

    public static final int[] styleableGroupA = {
                0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004
            };
    public static final int[] styleableGroupB = {
                0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008
            };
}
