package com.mitavio.sdk.mobileads.tapjoy;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int buttonSize = 2130968710;
        public static final int circleCrop = 2130968806;
        public static final int colorScheme = 2130968838;
        public static final int imageAspectRatio = 2130969073;
        public static final int imageAspectRatioAdjust = 2130969074;
        public static final int scopeUris = 2130969392;

        private attr() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099748;
        public static final int common_google_signin_btn_text_dark_default = 2131099749;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099750;
        public static final int common_google_signin_btn_text_dark_focused = 2131099751;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099752;
        public static final int common_google_signin_btn_text_light = 2131099753;
        public static final int common_google_signin_btn_text_light_default = 2131099754;
        public static final int common_google_signin_btn_text_light_disabled = 2131099755;
        public static final int common_google_signin_btn_text_light_focused = 2131099756;
        public static final int common_google_signin_btn_text_light_pressed = 2131099757;

        private color() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230936;
        public static final int common_google_signin_btn_icon_dark = 2131230937;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230938;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230939;
        public static final int common_google_signin_btn_icon_light = 2131230942;
        public static final int common_google_signin_btn_icon_light_focused = 2131230943;
        public static final int common_google_signin_btn_icon_light_normal = 2131230944;
        public static final int common_google_signin_btn_text_dark = 2131230946;
        public static final int common_google_signin_btn_text_dark_focused = 2131230947;
        public static final int common_google_signin_btn_text_dark_normal = 2131230948;
        public static final int common_google_signin_btn_text_light = 2131230951;
        public static final int common_google_signin_btn_text_light_focused = 2131230952;
        public static final int common_google_signin_btn_text_light_normal = 2131230953;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adjust_height = 2131296936;
        public static final int adjust_width = 2131296937;
        public static final int auto = 2131296954;
        public static final int dark = 2131297074;
        public static final int icon_only = 2131297609;
        public static final int light = 2131297670;
        public static final int match_parent = 2131297708;
        public static final int none = 2131297745;
        public static final int normal = 2131297746;
        public static final int standard = 2131298234;
        public static final int wide = 2131298420;
        public static final int wrap_content = 2131298423;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361804;

        private integer() {
        }
    }

    public static final class string {
        public static final int cancel = 2131820585;
        public static final int common_google_play_services_enable_button = 2131820615;
        public static final int common_google_play_services_enable_text = 2131820616;
        public static final int common_google_play_services_enable_title = 2131820617;
        public static final int common_google_play_services_install_button = 2131820618;
        public static final int common_google_play_services_install_title = 2131820620;
        public static final int common_google_play_services_notification_ticker = 2131820622;
        public static final int common_google_play_services_unknown_issue = 2131820623;
        public static final int common_google_play_services_unsupported_text = 2131820624;
        public static final int common_google_play_services_update_button = 2131820625;
        public static final int common_google_play_services_update_text = 2131820626;
        public static final int common_google_play_services_update_title = 2131820627;
        public static final int common_google_play_services_updating_text = 2131820628;
        public static final int common_open_on_phone = 2131820630;
        public static final int common_signin_button_text = 2131820631;
        public static final int common_signin_button_text_long = 2131820632;
        public static final int date_format_month_day = 2131820636;
        public static final int date_format_year_month_day = 2131820637;
        public static final int empty = 2131820653;
        public static final int failed_to_get_more = 2131820663;
        public static final int failed_to_load = 2131820664;
        public static final int failed_to_refresh = 2131820665;
        public static final int getting_more = 2131820677;
        public static final int just_before = 2131820694;
        public static final int loading = 2131821324;
        public static final int no = 2131821337;
        public static final int ok = 2131821342;
        public static final int please_wait = 2131821355;
        public static final int pull_down_to_load = 2131821358;
        public static final int pull_down_to_refresh = 2131821359;
        public static final int pull_up_to_get_more = 2131821360;
        public static final int refresh = 2131821902;
        public static final int release_to_get_more = 2131821905;
        public static final int release_to_load = 2131821906;
        public static final int release_to_refresh = 2131821907;
        public static final int search_hint = 2131821911;
        public static final int settings = 2131821916;
        public static final int sign_in = 2131821917;
        public static final int sign_out = 2131821919;
        public static final int sign_up = 2131821920;
        public static final int today = 2131821929;
        public static final int updating = 2131821939;
        public static final int yes = 2131821950;
        public static final int yesterday = 2131821951;

        private string() {
        }
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{
                2130968806,
                2130969073,
                2130969074};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = new int[]{
                2130968710,
                2130968715,
                2130968838,
                2130969392,
                2130969491};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_button_style = 1;
        public static final int SignInButton_colorScheme = 2;
        public static final int SignInButton_scopeUris = 3;
        public static final int SignInButton_text = 4;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int appsflyer_backup_rules = 2132017152;

        private xml() {
        }
    }
}
