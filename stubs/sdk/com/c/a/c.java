// Stand-in for the emoji list library's EmojiBean, under the obfuscated name the code uses
// (com.c.a.c): one emoji, its icon resource id (a; 0 when there is none) and its text (b).
package com.c.a;

public class c {

    /** Icon drawable resource id, 0 when there is none. */
    public final int a;
    /** The emoji text. */
    public final String b;

    public c(int icon, String emoji) {
        this.a = icon;
        this.b = emoji;
    }
}
