package com.drarevel.blinkup;

// Hard-coded resource ids for the library's dimensions, drawables, views, layouts, strings and styles.
public final class R {
    private R() {
    }

    public static final class dimen {
        public static final int __bu_lbl_width = 2131165884;
        public static final int __bu_padding = 2131165885;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int __bu_border_background = 2131230726;

        private drawable() {
        }
    }

    public static final class id {
        public static final int __bu_blinkup_button = 2131361806;
        public static final int __bu_blinkup_desc = 2131361807;
        public static final int __bu_clear_wifi_header = 2131361808;
        public static final int __bu_interstitial = 2131361809;
        public static final int __bu_legacy_mode = 2131361810;
        public static final int __bu_legacy_mode_checkbox = 2131361811;
        public static final int __bu_network_list = 2131361812;
        public static final int __bu_remember_password = 2131361813;
        public static final int __bu_show_password = 2131361814;
        public static final int __bu_wifi_password = 2131361815;
        public static final int __bu_wifi_select_header = 2131361816;
        public static final int __bu_wifi_ssid = 2131361817;
        public static final int __bu_wps_info = 2131361818;
        public static final int __bu_wps_pin_optional = 2131361819;

        private id() {
        }
    }

    public static final class layout {
        public static final int __bu_clear_wifi = 2131558400;
        public static final int __bu_interstitial = 2131558401;
        public static final int __bu_legacy_mode = 2131558402;
        public static final int __bu_network_list_item = 2131558403;
        public static final int __bu_wifi = 2131558404;
        public static final int __bu_wifi_select = 2131558405;
        public static final int __bu_wifi_select_header = 2131558406;
        public static final int __bu_wps = 2131558407;

        private layout() {
        }
    }

    public static final class string {
        public static final int __bu_blinkup_desc = 2131820544;
        public static final int __bu_blinkup_footer = 2131820545;
        public static final int __bu_change_network = 2131820546;
        public static final int __bu_choose_wifi_network = 2131820547;
        public static final int __bu_clear_device_settings = 2131820548;
        public static final int __bu_clear_wireless = 2131820549;
        public static final int __bu_connect_using_wps = 2131820550;
        public static final int __bu_countdown_desc = 2131820551;
        public static final int __bu_interstitial_image = 2131820552;
        public static final int __bu_legacy_mode = 2131820553;
        public static final int __bu_legacy_mode_desc = 2131820554;
        public static final int __bu_legacy_mode_link = 2131820555;
        public static final int __bu_logged_in_as = 2131820556;
        public static final int __bu_low_frame_rate_desc = 2131820557;
        public static final int __bu_low_frame_rate_go_to_settings = 2131820558;
        public static final int __bu_low_frame_rate_proceed_anyway = 2131820559;
        public static final int __bu_low_frame_rate_title = 2131820560;
        public static final int __bu_next = 2131820561;
        public static final int __bu_ok = 2131820562;
        public static final int __bu_password = 2131820563;
        public static final int __bu_remember_password = 2131820564;
        public static final int __bu_send_blinkup = 2131820565;
        public static final int __bu_show_password = 2131820566;
        public static final int __bu_ssid = 2131820567;
        public static final int __bu_wps_info = 2131820568;
        public static final int __bu_wps_pin = 2131820569;

        private string() {
        }
    }

    public static final class style {
        public static final int BlinkUp_Header = 2131886309;
        public static final int BlinkUp_SelectableText = 2131886310;

        private style() {
        }
    }
}
