// Stand-in for the Baidu Mobads SDK's AppActivity (ads): only the static theme setting for the
// ad landing page; as no ad is fetched, no landing page is ever opened.
package com.baidu.mobads;

public class AppActivity {

    public enum ActionBarColorTheme {
        ACTION_BAR_WHITE_THEME
    }

    private static ActionBarColorTheme actionBarColorTheme;

    public static void setActionBarColorTheme(ActionBarColorTheme theme) {
        actionBarColorTheme = theme;
    }
}
