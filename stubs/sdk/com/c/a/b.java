// Stand-in for the emoji list library's DefEmoticons, under the obfuscated name the code uses
// (com.c.a.b, its array a): a handful of real Unicode emoji. The icon of each is the app's own
// "emoji_0x<hex code point>" image (mipmap, then drawable: the names RichTextHelper reads), or 0
// if the app has none.
package com.c.a;

public class b {

    private static final String APP_R = "com.android.pwel.pwel.R";

    private static final int[] CODE_POINTS = {
            0x1f604, 0x1f602, 0x1f60d, 0x1f618, 0x1f62d,
            0x1f621, 0x1f44d, 0x2764, 0x1f339, 0x263a,
    };

    public static final c[] a = build();

    private static c[] build() {
        c[] emoji = new c[CODE_POINTS.length];
        for (int i = 0; i < CODE_POINTS.length; i++) {
            int codePoint = CODE_POINTS[i];
            emoji[i] = new c(icon("emoji_0x" + Integer.toHexString(codePoint)),
                    new String(Character.toChars(codePoint)));
        }
        return emoji;
    }

    private static int icon(String name) {
        for (String type : new String[]{"mipmap", "drawable"}) {
            try {
                return Class.forName(APP_R + "$" + type).getField(name).getInt(null);
            } catch (Exception | LinkageError e) {
                // Not in this resource type: try the next one.
            }
        }
        return 0;
    }
}
