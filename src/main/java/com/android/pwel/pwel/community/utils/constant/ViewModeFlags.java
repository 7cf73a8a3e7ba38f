/*
 * Two integer mode values, 1 and 2, kept as mutable static fields.
 */
package com.android.pwel.pwel.community.utils.constant;

public class ViewModeFlags {
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
}
