package com.velmefen.androidadsdk;

public final class R {
    public static final class drawable {
        public static final int banner_close=0x7f020000;
        public static final int dialog_ad_close=0x7f020019;
        public static final int dialog_ad_divider=0x7f02001a;
        public static final int dialog_ad_download=0x7f02001b;
        public static final int ic_launcher=0x7f02001c;
        public static final int shap_dialog_bg_corner=0x7f020021;
        public static final int shape_banner_bg=0x7f020022;
    }
    public static final class string {
        public static final int app_name=0x7f06001a;
    }
    public static final class style {
        /** Base application theme.
        */
        public static final int AppBaseTheme=0x7f080000;
        /** Application theme.
        */
        public static final int AppTheme=0x7f080001;
        public static final int MyDialog=0x7f080002;
    }
}
