package cn.ralvidor.ejoya.plugin.huawei;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int hiad_adId = 2130772045;
        public static final int hiad_bannerSize = 2130772046;
        public static final int hiad_roundCorner = 2130772047;
        public static final int trackEnable = 2130772048;
    }

    public static final class color {
        public static final int hiad_0_percent_black = 2131230770;
        public static final int hiad_10_percent_white = 2131230771;
        public static final int hiad_20_percent_black = 2131230772;
        public static final int hiad_30_percent_black = 2131230773;
        public static final int hiad_30_percent_white = 2131230774;
        public static final int hiad_40_percent_white = 2131230775;
        public static final int hiad_50_percent_black = 2131230776;
        public static final int hiad_62_percent_black = 2131230777;
        public static final int hiad_70_percent_black = 2131230778;
        public static final int hiad_80_percent_white = 2131230779;
        public static final int hiad_90_percent_white = 2131230780;
        public static final int hiad_activie_app_desc_color = 2131230781;
        public static final int hiad_app_down_installing_bg = 2131230782;
        public static final int hiad_app_down_installing_bg_hm = 2131230783;
        public static final int hiad_app_down_installing_stroke = 2131230784;
        public static final int hiad_app_down_installing_text = 2131230785;
        public static final int hiad_app_down_processing_backgroud = 2131230786;
        public static final int hiad_app_down_processing_progress = 2131230787;
        public static final int hiad_app_down_processing_text = 2131230788;
        public static final int hiad_app_text_color = 2131230789;
        public static final int hiad_continue_play_btn_text = 2131230790;
        public static final int hiad_dialog_gray_10 = 2131230791;
        public static final int hiad_down_normal_bg = 2131230792;
        public static final int hiad_down_normal_bg_hm = 2131230793;
        public static final int hiad_down_normal_bg_press = 2131230794;
        public static final int hiad_down_normal_bg_press_hm = 2131230795;
        public static final int hiad_down_normal_stroke = 2131230796;
        public static final int hiad_down_normal_text = 2131230797;
        public static final int hiad_emui_8_btn_color = 2131230798;
        public static final int hiad_emui_accent = 2131230799;
        public static final int hiad_emui_black = 2131230800;
        public static final int hiad_emui_color_1 = 2131230801;
        public static final int hiad_emui_color_2 = 2131230802;
        public static final int hiad_emui_white = 2131230803;
        public static final int hiad_font = 2131230804;
        public static final int hiad_landing_app_down_normal_bg = 2131230805;
        public static final int hiad_landing_app_down_normal_bg_pressed = 2131230806;
        public static final int hiad_open_btn_normal_bg = 2131230807;
        public static final int hiad_open_btn_pressed_bg = 2131230808;
        public static final int hiad_seekbar_thumb_edge_color = 2131230809;
        public static final int hiad_source_shadow_color = 2131230810;
        public static final int hiad_text_color_ad_hiden = 2131230811;
        public static final int hiad_transparent = 2131230812;
        public static final int hiad_video_buffer_progress_end = 2131230813;
        public static final int hiad_video_buffer_progress_start = 2131230814;
        public static final int hiad_video_progress_bg = 2131230815;
        public static final int hiad_video_progress_blue = 2131230816;
        public static final int hiad_video_progress_buffer = 2131230817;
        public static final int hiad_whythisad_btn_fb_bg_normal_color = 2131230818;
        public static final int hiad_whythisad_btn_fb_bg_special_color = 2131230819;
        public static final int hiad_whythisad_btn_fb_text_color = 2131230820;
        public static final int hiad_whythisad_btn_hide_text_color = 2131230821;
        public static final int hiad_whythisad_btn_why_text_color = 2131230822;
        public static final int hiad_whythisad_normal_bg = 2131230823;
        public static final int hiad_whythisad_normal_bg_pressed = 2131230824;
        public static final int hiad_whythisad_root_bg = 2131230825;
    }

    public static final class dimen {
        public static final int hiad_10_dp = 2131165226;
        public static final int hiad_12_dp = 2131165227;
        public static final int hiad_14_dp = 2131165228;
        public static final int hiad_16_dp = 2131165229;
        public static final int hiad_17_dp = 2131165230;
        public static final int hiad_1_dp = 2131165231;
        public static final int hiad_20_dp = 2131165232;
        public static final int hiad_22_dp = 2131165233;
        public static final int hiad_24_dp = 2131165234;
        public static final int hiad_2_dp = 2131165235;
        public static final int hiad_32_dp = 2131165236;
        public static final int hiad_36_dp = 2131165237;
        public static final int hiad_3_dp = 2131165238;
        public static final int hiad_40_dp = 2131165239;
        public static final int hiad_48_dp = 2131165240;
        public static final int hiad_4_dp = 2131165241;
        public static final int hiad_54_dp = 2131165242;
        public static final int hiad_56_dp = 2131165243;
        public static final int hiad_66_dp = 2131165244;
        public static final int hiad_6_dp = 2131165245;
        public static final int hiad_72_dp = 2131165246;
        public static final int hiad_7_dp = 2131165247;
        public static final int hiad_8_dp = 2131165248;
        public static final int hiad_alert_msg_margin_b = 2131165249;
        public static final int hiad_download_button_radius = 2131165250;
        public static final int hiad_download_button_stroke_processing_width = 2131165251;
        public static final int hiad_download_button_stroke_width = 2131165252;
        public static final int hiad_emui_master_body_1 = 2131165253;
        public static final int hiad_emui_master_caption_1 = 2131165254;
        public static final int hiad_emui_master_subtitle = 2131165255;
        public static final int hiad_margin_l = 2131165256;
        public static final int hiad_margin_m = 2131165257;
        public static final int hiad_margin_s = 2131165258;
        public static final int hiad_native_video_play_btn_h = 2131165259;
        public static final int hiad_native_video_play_btn_w = 2131165260;
        public static final int hiad_non_wifi_alert_msg_text_margin_side = 2131165261;
        public static final int hiad_non_wifi_alert_msg_text_size = 2131165262;
        public static final int hiad_non_wifi_play_button_h = 2131165263;
        public static final int hiad_non_wifi_play_button_w = 2131165264;
        public static final int hiad_page_margin_side = 2131165265;
        public static final int hiad_text_12_sp = 2131165266;
        public static final int hiad_text_13_sp = 2131165267;
        public static final int hiad_text_14_sp = 2131165268;
        public static final int hiad_text_15_sp = 2131165269;
        public static final int hiad_text_16_sp = 2131165270;
        public static final int hiad_text_18_sp = 2131165271;
        public static final int hiad_text_9_sp = 2131165272;
        public static final int hiad_video_buffering_w = 2131165273;
        public static final int hiad_video_play_time_marge_l = 2131165274;
        public static final int hiad_video_sound_toggle_h = 2131165275;
        public static final int hiad_video_sound_toggle_w = 2131165276;
        public static final int hiad_video_time_margin_b = 2131165277;
    }

    public static final class drawable {
        public static final int hiad_bg_permission_circle = 2130837605;
        public static final int hiad_choices_adchoice = 2130837606;
        public static final int hiad_choices_whythisad_x = 2130837607;
        public static final int hiad_hm_bg_ad_label = 2130837608;
        public static final int hiad_hm_close_btn = 2130837609;
        public static final int hiad_hm_info = 2130837610;
        public static final int hiad_video_mute = 2130837611;
        public static final int hiad_video_unmute = 2130837612;
    }

    public static final class id {
        public static final int hiad_ar_group = 2131362101;
        public static final int hiad_ar_main_image = 2131362102;
        public static final int hiad_id_video_texture_view = 2131362103;
        public static final int hiad_loading_dialog_content_tv = 2131362104;
        public static final int hiad_permissions_dialog_child_tv = 2131362105;
        public static final int hiad_permissions_dialog_content_lv = 2131362106;
        public static final int hiad_permissions_dialog_content_title_tv = 2131362107;
        public static final int hiad_permissions_dialog_parent_tv = 2131362108;
        public static final int loading_progress = 2131362109;
    }

    public static final class layout {
        public static final int hiad_ar_view = 2130903098;
        public static final int hiad_loading_dialog_content = 2130903099;
        public static final int hiad_permission_dialog_child_item = 2130903100;
        public static final int hiad_permission_dialog_cotent = 2130903101;
        public static final int hiad_permission_dialog_parent_item = 2130903102;
        public static final int hiad_view_video = 2130903103;
    }

    public static final class plurals {
        public static final int hiad_dismiss_dilaog = 2131623936;
        public static final int hiad_no_prompt_in_days = 2131623937;
        public static final int hiad_reward_countdown = 2131623938;
    }

    public static final class string {
        public static final int hiad_ad_label = 2131034195;
        public static final int hiad_ad_label_new = 2131034196;
        public static final int hiad_app_installed = 2131034197;
        public static final int hiad_app_open_notification = 2131034198;
        public static final int hiad_app_permission = 2131034199;
        public static final int hiad_choices_ad_closed = 2131034200;
        public static final int hiad_choices_ad_no_interest = 2131034201;
        public static final int hiad_choices_hide = 2131034202;
        public static final int hiad_choices_whythisad = 2131034203;
        public static final int hiad_confirm_download_app = 2131034204;
        public static final int hiad_consume_data_to_play_video = 2131034205;
        public static final int hiad_consume_data_to_play_video_no_data_size = 2131034206;
        public static final int hiad_continue_download = 2131034207;
        public static final int hiad_continue_download_new = 2131034208;
        public static final int hiad_continue_to_play = 2131034209;
        public static final int hiad_copy_link = 2131034210;
        public static final int hiad_data_size_prompt = 2131034211;
        public static final int hiad_default_app_name = 2131034212;
        public static final int hiad_default_skip_text = 2131034213;
        public static final int hiad_default_skip_text_time = 2131034214;
        public static final int hiad_detail = 2131034215;
        public static final int hiad_detail_download_now = 2131034216;
        public static final int hiad_dialog_accept = 2131034217;
        public static final int hiad_dialog_allow = 2131034218;
        public static final int hiad_dialog_cancel = 2131034219;
        public static final int hiad_dialog_close = 2131034220;
        public static final int hiad_dialog_continue = 2131034221;
        public static final int hiad_dialog_dismiss = 2131034222;
        public static final int hiad_dialog_install_desc = 2131034223;
        public static final int hiad_dialog_install_source = 2131034224;
        public static final int hiad_dialog_ok = 2131034225;
        public static final int hiad_dialog_open = 2131034226;
        public static final int hiad_dialog_reject = 2131034227;
        public static final int hiad_dialog_title = 2131034228;
        public static final int hiad_dialog_title_tip = 2131034229;
        public static final int hiad_download_app_via_mobile_data = 2131034230;
        public static final int hiad_download_download = 2131034231;
        public static final int hiad_download_download_with_size = 2131034232;
        public static final int hiad_download_failed_toast_content = 2131034233;
        public static final int hiad_download_file_corrupted = 2131034234;
        public static final int hiad_download_file_not_exist = 2131034235;
        public static final int hiad_download_install = 2131034236;
        public static final int hiad_download_installing = 2131034237;
        public static final int hiad_download_no_space = 2131034238;
        public static final int hiad_download_open = 2131034239;
        public static final int hiad_download_resume = 2131034240;
        public static final int hiad_download_retry_toast_content = 2131034241;
        public static final int hiad_download_use_mobile_network = 2131034242;
        public static final int hiad_download_use_mobile_network_zh = 2131034243;
        public static final int hiad_install_completed = 2131034244;
        public static final int hiad_landing_page_open_app = 2131034245;
        public static final int hiad_link_already_copied = 2131034246;
        public static final int hiad_loading_tips = 2131034247;
        public static final int hiad_mobile_download_prompt = 2131034248;
        public static final int hiad_net_error = 2131034249;
        public static final int hiad_network_error = 2131034250;
        public static final int hiad_network_no_available = 2131034251;
        public static final int hiad_no_more_remind = 2131034252;
        public static final int hiad_non_wifi_download_prompt = 2131034253;
        public static final int hiad_non_wifi_download_prompt_zh = 2131034254;
        public static final int hiad_open_in_browser = 2131034255;
        public static final int hiad_page_load_failed = 2131034256;
        public static final int hiad_permission_dialog_title = 2131034257;
        public static final int hiad_prepare_download = 2131034258;
        public static final int hiad_prepare_download_title = 2131034259;
        public static final int hiad_prepare_download_zh = 2131034260;
        public static final int hiad_refresh = 2131034261;
        public static final int hiad_reminder_app_over_size = 2131034262;
        public static final int hiad_reward_close_dialog_close = 2131034263;
        public static final int hiad_reward_close_dialog_continue = 2131034264;
        public static final int hiad_reward_close_dialog_message = 2131034265;
        public static final int hiad_splash_pro_desc = 2131034266;
        public static final int hiad_whether_download = 2131034267;
        public static final int hiad_wifi_loaded_already = 2131034268;
        public static final int hiad_wifi_loaded_already_zh = 2131034269;
    }

    public static final class style {
        public static final int AlertDialogLight = 2131296281;
        public static final int AlertDialogLight_Title = 2131296282;
        public static final int AlertDialogLight_buttonBar = 2131296283;
        public static final int HIAD_Permissions_child_text = 2131296284;
        public static final int HIAD_Permissions_parent_text = 2131296285;
        public static final int HIAD_Permissions_title_text = 2131296286;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] PPSBannerView = new int[]{
                2130772045,
                2130772046
        };
        public static final int PPSBannerView_hiad_adId = 0;
        public static final int PPSBannerView_hiad_bannerSize = 1;
        public static final int[] PPSRoundCornerLayout = new int[]{
                2130772047
        };
        public static final int PPSRoundCornerLayout_hiad_roundCorner = 0;
        public static final int[] hiad_clicktracker = new int[]{
                2130772048
        };
        public static final int hiad_clicktracker_trackEnable = 0;
    }
}
