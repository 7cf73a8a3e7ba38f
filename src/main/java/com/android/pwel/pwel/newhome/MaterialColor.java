/*
 * Picks a random color from the app's color resources whose field name matches a regex, and
 * suggests black or white text for it. random scans R.color by reflection and caches every
 * matching name with its resolved color in the shared static COLORS map. getContrastColor reads
 * that same map, so it only knows names that an earlier random call has loaded.
 */
package com.android.pwel.pwel.newhome;

import android.content.Context;
import android.graphics.Color;

import com.android.pwel.pwel.R;

import java.lang.reflect.Field;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 应用颜色资源里名字匹配某个正则的颜色(如 "\\D*_500$" 匹配 pink_500), 随机取一个
 */
public class MaterialColor {

    private static final Random RANDOM = new Random();
    /**
     * Grows across calls and is never cleared, so colors from earlier regexes stay known to
     * getContrastColor.
     */
    private static final Map<String, Integer> COLORS = new HashMap<String, Integer>();

    /**
     * 随机一个名字匹配regex的颜色. 每次返回新的一项, 改它的值不会改到别的项.
     */
    public static Map.Entry<String, Integer> random(Context context, String regex) {
        List<String> names = new ArrayList<String>();
        for (Field field : R.color.class.getFields()) {
            if (field.getName().matches(regex)) {
                try {
                    // field.getInt(null) reads the static resource id, which getColor resolves to
                    // an ARGB value.
                    COLORS.put(field.getName(), context.getResources().getColor(field.getInt(null)));
                    names.add(field.getName());
                } catch (IllegalAccessException e) {
                    // 不是可读的颜色id, 跳过
                }
            }
        }
        // If no field name matches, names is empty and nextInt(0) throws IllegalArgumentException.
        String name = names.get(RANDOM.nextInt(names.size()));
        return new AbstractMap.SimpleEntry<String, Integer>(name, COLORS.get(name));
    }

    public static String getColorName(Map.Entry<String, Integer> entry) {
        return entry.getKey();
    }

    /**
     * 在该颜色上看得清的字色: 亮色用黑字, 暗色用白字
     */
    public static int getContrastColor(String colorName) {
        Integer color = COLORS.get(colorName);
        if (color == null) {
            return Color.BLACK;
        }
        // Weighted brightness from 0 to 255: pure red (255,0,0) gives about 76, below 150, so
        // white text; white (255,255,255) gives 255, so black text.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 150 ? Color.BLACK : Color.WHITE;
    }
}
