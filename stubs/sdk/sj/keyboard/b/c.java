// Stand-in for the XhsEmoticonsKeyboard library's EmoticonPageSetEntity and its Builder, under
// the obfuscated names the code uses (sj.keyboard.b.c, builder c.a_2): a set of emoticon pages
// cut from one list, line x row cells a page (one of them the delete button if it is LAST).
package sj.keyboard.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class c {

    private final List<b> pages;
    private final String iconUri;

    private c(List<b> pages, String iconUri) {
        this.pages = pages;
        this.iconUri = iconUri;
    }

    public List<b> getPageEntityList() {
        return pages;
    }

    public String getIconUri() {
        return iconUri;
    }

    public static class a_2 {

        private int line = 3;
        private int row = 7;
        private List<?> emoticons = Collections.emptyList();
        private sj.keyboard.c.d<? super b> instantiateListener;
        private b.a_2 delBtnStatus = b.a_2.GONE;
        private String iconUri;

        /** Rows of a page. */
        public a_2 a(int line) {
            this.line = Math.max(1, line);
            return this;
        }

        /** Columns of a page. */
        public a_2 b(int row) {
            this.row = Math.max(1, row);
            return this;
        }

        public a_2 a(List<?> emoticons) {
            this.emoticons = emoticons != null ? emoticons : Collections.emptyList();
            return this;
        }

        public a_2 a(sj.keyboard.c.d<? super b> listener) {
            this.instantiateListener = listener;
            return this;
        }

        public a_2 a(b.a_2 delBtnStatus) {
            this.delBtnStatus = delBtnStatus;
            return this;
        }

        public a_2 a(String iconUri) {
            this.iconUri = iconUri;
            return this;
        }

        public c a() {
            int perPage = line * row - (delBtnStatus == b.a_2.LAST ? 1 : 0);
            perPage = Math.max(1, perPage);
            List<b> pages = new ArrayList<b>();
            for (int start = 0; start < emoticons.size(); start += perPage) {
                List<?> slice = new ArrayList<Object>(emoticons.subList(start, Math.min(emoticons.size(), start + perPage)));
                pages.add(new b(slice, line, row, delBtnStatus, instantiateListener));
            }
            return new c(pages, iconUri);
        }
    }
}
