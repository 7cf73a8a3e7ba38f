// Stand-in for the XhsEmoticonsKeyboard library's ImageBase, under the obfuscated name the code
// uses (sj.keyboard.d.a.a_2): only its Scheme enum (a_3), which turns a name into an icon uri.
package sj.keyboard.d.a;

public class a_2 {

    public enum a_3 {
        DRAWABLE("drawable");

        private final String scheme;

        a_3(String scheme) {
            this.scheme = scheme;
        }

        /** The uri of this resource, e.g. DRAWABLE.b("compile_emoji") is "drawable://compile_emoji". */
        public String b(String path) {
            return scheme + "://" + path;
        }
    }
}
