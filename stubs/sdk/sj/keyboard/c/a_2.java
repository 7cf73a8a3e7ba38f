// Stand-in for the XhsEmoticonsKeyboard library's emoticon click listener, under the obfuscated
// name the code uses (sj.keyboard.c.a_2): a(emoticon, actionType, isDelBtn) when a cell is tapped.
package sj.keyboard.c;

public interface a_2 {
    void a(Object emoticon, int actionType, boolean isDelBtn);
}
