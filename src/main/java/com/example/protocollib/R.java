package com.example.protocollib;

public final class R {
    private R() {}

    public static final class style {
        public static final int NeteaseUniSDK = 2131493245;
        public static final int NeteaseUniSDK_AlertDialog = 2131493258;
        public static final int NeteaseUniSDK_AntiAddiction = 2131493246;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme = 2131493247;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H13 = 2131493248;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H15 = 2131493249;
        public static final int NeteaseUniSDK_FontTheme = 2131493250;
        public static final int NeteaseUniSDK_FontTheme_H15 = 2131493251;
        public static final int NeteaseUniSDK_FontTheme_H16 = 2131493252;
        public static final int NeteaseUniSDK_Shadow = 2131493253;
        public static final int NeteaseUniSDK_Shadow_02 = 2131493254;
        public static final int NeteaseUniSDK_Window = 2131493255;
        public static final int NeteaseUniSDK_Window_02 = 2131493256;
        public static final int NeteaseUniSDK_Window_02_Dialog = 2131493257;
        public static final int unisdk_protocol_dialog = 2131493305;
        public static final int unisdk_webview_dialog = 2131492889;

        private style() {}
    }

    public static final class string {
        public static final int unisdk_alert_dialog_info = 2131427337;
        public static final int unisdk_alert_dialog_positive = 2131427338;
        public static final int unisdk_alert_dialog_tips = 2131427339;
        public static final int unisdk_protocol_accept = 2131427600;
        public static final int unisdk_protocol_confirm = 2131427601;
        public static final int unisdk_protocol_reject = 2131427602;
        public static final int unisdk_protocol_reject_confirm_back = 2131427604;
        public static final int unisdk_protocol_reject_confirm_msg = 2131427605;
        public static final int unisdk_protocol_reject_confirm_ok = 2131427606;
        public static final int unisdk_protocol_title = 2131427603;

        private string() {}
    }

    public static final class layout {
        public static final int uni_p_view = 2131296368;
        public static final int unisdk_alert_dialog_view = 2131296264;
        public static final int unisdk_webview_progressdialog = 2131296266;

        private layout() {}
    }

    public static final class id {
        public static final int progressBar1 = 2131165237;
        public static final int protocol_agree_tv = 2131165515;
        public static final int protocol_center_layout = 2131165516;
        public static final int uni_p_accept_btn = 2131165572;
        public static final int uni_p_accept_ll = 2131165573;
        public static final int uni_p_botttom_layout = 2131165574;
        public static final int uni_p_confirm_btn = 2131165575;
        public static final int uni_p_confirm_ll = 2131165576;
        public static final int uni_p_left_btn = 2131165577;
        public static final int uni_p_logo_iv = 2131165578;
        public static final int uni_p_page_tv = 2131165579;
        public static final int uni_p_reject_btn = 2131165580;
        public static final int uni_p_reject_ll = 2131165581;
        public static final int uni_p_right_btn = 2131165582;
        public static final int uni_p_title_line = 2131165583;
        public static final int uni_p_title_tv = 2131165584;
        public static final int uni_p_top_layout = 2131165585;
        public static final int uni_p_tv = 2131165586;
        public static final int unisdk__alert_btn_divider = 2131165257;
        public static final int unisdk__alert_dialog_footer = 2131165258;
        public static final int unisdk__alert_dialog_selector = 2131165259;
        public static final int unisdk__alert_message = 2131165260;
        public static final int unisdk__alert_negative = 2131165261;
        public static final int unisdk__alert_positive = 2131165262;
        public static final int unisdk__alert_title = 2131165263;

        private id() {}
    }

    public static final class drawable {
        public static final int unisdk_alert_dialog__img_bg = 2131099661;
        public static final int unisdk_alert_dialog__negative_btn = 2131099662;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2131099663;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2131099664;
        public static final int unisdk_alert_dialog__positive_btn = 2131099665;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2131099666;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2131099667;
        public static final int unisdk_protocol_green_btn_selector = 2131100065;
        public static final int unisdk_protocol_left = 2131100154;
        public static final int unisdk_protocol_left_white = 2131100155;
        public static final int unisdk_protocol_line = 2131100156;
        public static final int unisdk_protocol_logo = 2131100157;
        public static final int unisdk_protocol_logo_envoy = 2131100158;
        public static final int unisdk_protocol_logo_long = 2131100159;
        public static final int unisdk_protocol_red_btn_selector = 2131100066;
        public static final int unisdk_protocol_right = 2131100160;
        public static final int unisdk_protocol_right_white = 2131100161;
        public static final int unisdk_webview_close = 2131099668;

        private drawable() {}
    }

    public static final class dimen {
        public static final int unisdk__anti_addiction_dialog_width = 2131034134;
        public static final int unisdk__anti_addiction_font_13 = 2131034135;
        public static final int unisdk__anti_addiction_font_15 = 2131034136;
        public static final int unisdk__btn_02_height = 2131034137;
        public static final int unisdk__btn_02_width = 2131034138;
        public static final int unisdk__dialog_content_max_height = 2131034139;
        public static final int unisdk__font_h15 = 2131034140;
        public static final int unisdk__font_h16 = 2131034141;
        public static final int unisdk__shadow_btn_02_landscape_height = 2131034142;
        public static final int unisdk__space_10 = 2131034143;
        public static final int unisdk__space_15 = 2131034144;
        public static final int unisdk__space_20 = 2131034145;
        public static final int unisdk__space_5 = 2131034146;
        public static final int unisdk__space_53 = 2131034147;
        public static final int unisdk__space_6 = 2131034148;
        public static final int unisdk__space_9 = 2131034149;
        public static final int unisdk__window_inner_02_height = 2131034150;
        public static final int unisdk__window_inner_02_width = 2131034151;
        public static final int unisdk_protocol_view_bottom_height = 2131034527;
        public static final int unisdk_protocol_view_btn_width = 2131034528;
        public static final int unisdk_protocol_view_top_height = 2131034529;

        private dimen() {}
    }

    public static final class color {
        public static final int unisdk__anti_addiction_font_13 = 2130968580;
        public static final int unisdk__anti_addiction_font_15 = 2130968581;
        public static final int unisdk__font_h15 = 2130968582;
        public static final int unisdk__font_h15_pressed = 2130968583;
        public static final int unisdk__font_h16 = 2130968584;
        public static final int unisdk__transparent = 2130968585;
        public static final int unisdk_alert_dialog__selector_font_h15 = 2130968586;
        public static final int unisdk_protocol_color_dark_green = 2130968761;
        public static final int unisdk_protocol_color_dark_red = 2130968762;
        public static final int unisdk_protocol_color_light_green = 2130968763;
        public static final int unisdk_protocol_color_light_red = 2130968764;
        public static final int unisdk_protocol_color_white = 2130968765;

        private color() {}
    }

    public static final class bool {
        public static final int unisdk__config_landscape = 2130903040;
        public static final int unisdk_common_isTablet = 2130903041;

        private bool() {}
    }

}
