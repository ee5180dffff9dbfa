package com.dalreren.tv;

/**
 * Resource IDs for strings, colors, styles and drawables.
 */
public final class R {
    private R() {}

    public static final class string {
        public static int app_name      = 2131427329;
        public static int home_title    = 2131427415;
        public static int movies_title  = 2131427483;
        public static int tvshows_title = 2131427502;
        public static int search_title  = 2131427489;
        public static int loading       = 2131427418;
        public static int error_loading = 2131427345;
        public static int retry         = 2131427488;
        public static int watch_now     = 2131427503;
        public static int more_info     = 2131427482;
        public static int episodes      = 2131427344;
        public static int cast_and_crew = 2131427337;
        public static int server_1      = 2131427491;
        public static int server_2      = 2131427492;

        private string() {}
    }

    public static final class color {
        public static int bg_deep        = 2130903046;
        public static int bg_surface     = 2130903047;
        public static int bg_card        = 2130903045;
        public static int accent_amber   = 2130903040;
        public static int accent_cyan    = 2130903042;
        public static int accent_blue    = 2130903041;
        public static int text_primary   = 2130903062;
        public static int text_secondary = 2130903063;

        private color() {}
    }

    public static final class style {
        public static int Theme_DalreRenTV = 2131492911;

        private style() {}
    }

    public static final class drawable {
        public static int banner   = 2131034113;
        public static int ic_logo  = 2131034201;

        private drawable() {}
    }
}
