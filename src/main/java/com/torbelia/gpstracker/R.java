package com.torbelia.gpstracker;

public final class R {

    private R() {}

    public static final class color {

        public static int background = 2131034141;

        public static int black = 2131034146;

        public static int error = 2131034218;

        public static int on_background = 2131034878;

        public static int on_error = 2131034879;

        public static int on_primary = 2131034880;

        public static int on_primary_container = 2131034881;

        public static int on_secondary = 2131034882;

        public static int on_surface = 2131034883;

        public static int on_surface_variant = 2131034884;

        public static int primary = 2131034885;

        public static int primary_container = 2131034886;

        public static int primary_variant = 2131034895;

        public static int secondary = 2131034898;

        public static int surface = 2131034903;

        public static int white = 2131034912;

        private color() {}
    }

    public static final class drawable {

        public static int dot_indicator = 2131165339;

        public static int ic_launcher_background = 2131165352;

        public static int ic_launcher_foreground = 2131165353;

        public static int ic_logo = 2131165354;

        private drawable() {}
    }

    public static final class id {

        public static int btn_language = 2131230825;

        public static int btn_share_id = 2131230826;

        public static int btn_toggle = 2131230827;

        public static int btn_track = 2131230828;

        public static int btn_update = 2131230829;

        public static int img_logo = 2131230954;

        public static int layout_buttons = 2131230967;

        public static int layout_device_id = 2131230968;

        public static int layout_update = 2131230969;

        public static int txt_device_id = 2131231212;

        public static int txt_status = 2131231213;

        public static int txt_update_mandatory = 2131231214;

        public static int txt_version = 2131231215;

        public static int view_account_dot = 2131231222;

        private id() {}
    }

    public static final class layout {

        public static int activity_main = 2131427356;

        private layout() {}
    }

    public static final class mipmap {

        public static int ic_launcher = 2131558400;

        public static int ic_launcher_round = 2131558401;

        private mipmap() {}
    }

    public static final class string {

        public static int account_active = 2131755035;

        public static int account_inactive = 2131755036;

        public static int app_name = 2131755038;

        public static int btn_go_to_web = 2131755046;

        public static int btn_language = 2131755047;

        public static int btn_link_device = 2131755048;

        public static int btn_share_id = 2131755049;

        public static int btn_update_app = 2131755050;

        public static int gcm_defaultSenderId = 2131755089;

        public static int google_api_key = 2131755090;

        public static int google_app_id = 2131755091;

        public static int google_crash_reporting_api_key = 2131755092;

        public static int google_storage_bucket = 2131755093;

        public static int gps_disabled_cancel = 2131755094;

        public static int gps_disabled_message = 2131755095;

        public static int gps_disabled_open_settings = 2131755096;

        public static int gps_disabled_title = 2131755097;

        public static int label_device_id = 2131755101;

        public static int notification_channel_name = 2131755202;

        public static int notification_content = 2131755203;

        public static int notification_title = 2131755204;

        public static int permission_background_location = 2131755210;

        public static int permission_location_required = 2131755211;

        public static int project_id = 2131755212;

        public static int share_id_chooser_title = 2131755217;

        public static int start_tracking = 2131755220;

        public static int status_inactive = 2131755222;

        public static int status_last_sent = 2131755223;

        public static int status_moving = 2131755224;

        public static int status_searching = 2131755225;

        public static int status_stationary = 2131755226;

        public static int status_stopped = 2131755227;

        public static int status_tracking = 2131755228;

        public static int status_unlinked = 2131755229;

        public static int stop_tracking = 2131755230;

        public static int track_button = 2131755231;

        public static int update_mandatory_msg = 2131755232;

        private string() {}
    }

    public static final class style {

        public static int Theme_GPSTracker = 2131821095;

        public static int Widget_GPSTracker_Button = 2131821370;

        private style() {}
    }
}
