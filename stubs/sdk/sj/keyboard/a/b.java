// Stand-in for the XhsEmoticonsKeyboard library's PageSetAdapter, under the obfuscated name the
// code uses (sj.keyboard.a.b): the list of emoticon page sets a keyboard shows (b(set) adds one).
package sj.keyboard.a;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.b.c;

public class b {

    private final List<c> pageSets = new ArrayList<c>();

    public void b(c pageSet) {
        pageSets.add(pageSet);
    }

    public List<c> getPageSetEntityList() {
        return pageSets;
    }
}
