// Stand-in for com.g.a.h, an obfuscated class of an outside SDK that the code calls once on
// logout (SettingsActivity: h.a(context)); the code does not show which SDK. It does nothing.
package com.g.a;

import android.content.Context;

public class h {
    public static void a(Context context) {
    }
}
