package com.tapsdk.tapad.lib_bdadapter;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int bd_oauth_sdk_background_color = 2131034163;
        public static final int bd_oauth_sdk_btn_text_color = 2131034164;
        public static final int bd_oauth_sdk_edit_text_color = 2131034165;
        public static final int bd_oauth_sdk_image_recommend_background_white = 2131034166;
        public static final int bd_oauth_sdk_sdk_edit_neting_color = 2131034167;
        public static final int bd_oauth_sdk_title_division_line_color = 2131034168;
        public static final int bd_oauth_sdk_transparent = 2131034169;

        private color() {
        }
    }

    public static final class dimen {
        public static final int bd_oauth_sdk_title_division_line_height = 2131099730;
        public static final int bd_oauth_sdk_title_padding_left = 2131099731;
        public static final int bd_oauth_sdk_title_padding_right = 2131099732;
        public static final int sapi_sdk_text_size = 2131099773;
        public static final int sapi_sdk_title_left_btn_text_size = 2131099774;
        public static final int sapi_sdk_title_right_btn_text_size = 2131099775;
        public static final int sapi_sdk_title_text_size = 2131099776;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int bd_bg_app_icon = 2131165277;
        public static final int bd_bg_black_round_rectangle = 2131165278;
        public static final int bd_bg_blur_white = 2131165279;
        public static final int bd_bg_hot_recommendation = 2131165280;
        public static final int bd_bg_magnetic_sticker_middle = 2131165281;
        public static final int bd_bg_magnetic_sticker_right = 2131165282;
        public static final int bd_bg_red_circle = 2131165283;
        public static final int bd_bg_red_rect = 2131165284;
        public static final int bd_bg_red_ribbon_circle = 2131165285;
        public static final int bd_bg_red_ribbon_rect = 2131165286;
        public static final int bd_bg_round_corner_blue = 2131165287;
        public static final int bd_bg_splash_noti_bg = 2131165288;
        public static final int bd_bg_square_round_corner_blue = 2131165289;
        public static final int bd_ic_arrow_up = 2131165290;
        public static final int bd_ic_black_arrow_left = 2131165291;
        public static final int bd_ic_black_cross = 2131165292;
        public static final int bd_ic_black_three_points = 2131165293;
        public static final int bd_ic_blue_no_ad = 2131165294;
        public static final int bd_ic_fallback = 2131165295;
        public static final int bd_ic_fallback_gray = 2131165296;
        public static final int bd_ic_gift_box = 2131165297;
        public static final int bd_ic_gift_ribbon = 2131165298;
        public static final int bd_ic_gold_star = 2131165299;
        public static final int bd_ic_gray_ad = 2131165300;
        public static final int bd_ic_gray_ad_logo = 2131165301;
        public static final int bd_ic_gray_bqt_logo = 2131165302;
        public static final int bd_ic_gray_complaints = 2131165303;
        public static final int bd_ic_gray_cross = 2131165304;
        public static final int bd_ic_gray_cross_black_round = 2131165305;
        public static final int bd_ic_gray_cross_white_oval = 2131165306;
        public static final int bd_ic_gray_left_quot = 2131165307;
        public static final int bd_ic_gray_logo = 2131165308;
        public static final int bd_ic_gray_low_quality = 2131165309;
        public static final int bd_ic_gray_repeat = 2131165310;
        public static final int bd_ic_gray_right_quot = 2131165311;
        public static final int bd_ic_gray_star = 2131165312;
        public static final int bd_ic_gray_unlike = 2131165313;
        public static final int bd_ic_guide_circle = 2131165314;
        public static final int bd_ic_guide_finger = 2131165315;
        public static final int bd_ic_half_gold_star = 2131165316;
        public static final int bd_ic_light_gray_cross = 2131165317;
        public static final int bd_ic_live = 2131165318;
        public static final int bd_ic_orange_cross = 2131165319;
        public static final int bd_ic_slide_arrow_duplicate = 2131165320;
        public static final int bd_ic_slide_arrow_point = 2131165321;
        public static final int bd_ic_splash_guide_arrow = 2131165322;
        public static final int bd_ic_splash_guide_default_icon = 2131165323;
        public static final int bd_ic_stars = 2131165324;
        public static final int bd_ic_twist_phone = 2131165325;
        public static final int bd_ic_video_play = 2131165326;
        public static final int bd_ic_white_ad_gray_bg = 2131165327;
        public static final int bd_ic_white_ad_logo = 2131165328;
        public static final int bd_ic_white_ad_logo_gray_bg = 2131165329;
        public static final int bd_ic_white_answer_error = 2131165330;
        public static final int bd_ic_white_answer_right = 2131165331;
        public static final int bd_ic_white_apo = 2131165332;
        public static final int bd_ic_white_arrow_left = 2131165333;
        public static final int bd_ic_white_arrow_right = 2131165334;
        public static final int bd_ic_white_bqt_gray_bg = 2131165335;
        public static final int bd_ic_white_bqt_logo = 2131165336;
        public static final int bd_ic_white_bqt_logo_gray_bg = 2131165337;
        public static final int bd_ic_white_comments = 2131165338;
        public static final int bd_ic_white_cross = 2131165339;
        public static final int bd_ic_white_cross_circle_shadow = 2131165340;
        public static final int bd_ic_white_cross_dark_round = 2131165341;
        public static final int bd_ic_white_cross_in_circle = 2131165342;
        public static final int bd_ic_white_dl = 2131165343;
        public static final int bd_ic_white_finger_shadow = 2131165344;
        public static final int bd_ic_white_fullscreen_shrink = 2131165345;
        public static final int bd_ic_white_fullscreen_stretch = 2131165346;
        public static final int bd_ic_white_link = 2131165347;
        public static final int bd_ic_white_logo = 2131165348;
        public static final int bd_ic_white_logo_gray_bg = 2131165349;
        public static final int bd_ic_white_pause = 2131165350;
        public static final int bd_ic_white_pause_gray_round = 2131165351;
        public static final int bd_ic_white_play = 2131165352;
        public static final int bd_ic_white_replay = 2131165353;
        public static final int bd_ic_white_replay_gray_round = 2131165354;
        public static final int bd_ic_white_shake_gesture = 2131165355;
        public static final int bd_ic_white_speed075 = 2131165356;
        public static final int bd_ic_white_speed100 = 2131165357;
        public static final int bd_ic_white_speed125 = 2131165358;
        public static final int bd_ic_white_speed150 = 2131165359;
        public static final int bd_ic_white_speed175 = 2131165360;
        public static final int bd_ic_white_speed200 = 2131165361;
        public static final int bd_ic_white_three_points = 2131165362;
        public static final int bd_ic_white_voice = 2131165363;
        public static final int bd_ic_white_voice_mute = 2131165364;
        public static final int bd_ic_yellow_dl_black_bg = 2131165365;
        public static final int bd_ic_yellow_lp_black_bg = 2131165366;
        public static final int bd_mob_ad_bookmark_line = 2131165367;
        public static final int bd_mob_tpl_discount_bg = 2131165368;
        public static final int bd_oauth_sdk_btn_back = 2131165369;
        public static final int bd_oauth_sdk_btn_blue = 2131165370;
        public static final int bd_oauth_sdk_icon_connection_failed = 2131165371;
        public static final int bd_oauth_sdk_icon_network_unavailable = 2131165372;
        public static final int bd_progress_bar_horizontal_blue = 2131165373;
        public static final int bd_rsp_big_red_heart = 2131165374;
        public static final int bd_rsp_small_red_heart = 2131165375;
        public static final int fb_img = 2131165402;
        public static final int highest = 2131165405;
        public static final int ic_stat_bd_notif_download = 2131165408;
        public static final int rmb = 2131165519;
        public static final int tapad_banner_extreme_fallback = 2131165522;
        public static final int tapad_bubble_default = 2131165523;
        public static final int tapad_default_lava = 2131165524;
        public static final int tapad_dirichlet_ic_back = 2131165525;
        public static final int tapad_dirichlet_ic_close = 2131165526;
        public static final int tapad_feed_extreme_fallback = 2131165527;
        public static final int tapad_ic_close = 2131165528;
        public static final int tapad_notification_button = 2131165529;
        public static final int tapad_progress_horizontal_green = 2131165530;
        public static final int tapad_webview_downloading_icon = 2131165531;
        public static final int tapad_webview_downloading_pause_icon = 2131165532;

        private drawable() {
        }
    }

    public static final class id {
        public static final int bd_oauth_title_layout = 2131296341;
        public static final int btn_action = 2131296351;
        public static final int btn_network_settings = 2131296352;
        public static final int btn_retry = 2131296353;
        public static final int button1 = 2131296354;
        public static final int button2 = 2131296355;
        public static final int content_layout = 2131296376;
        public static final int content_status = 2131296377;
        public static final int content_text = 2131296378;
        public static final int desc = 2131296390;
        public static final int download_close_icon = 2131296399;
        public static final int download_file_name_text = 2131296400;
        public static final int download_file_size_text = 2131296401;
        public static final int download_progress = 2131296402;
        public static final int download_state_icon = 2131296403;
        public static final int icon = 2131296446;
        public static final int left_icon = 2131296472;
        public static final int notification_container = 2131296502;
        public static final int notification_title = 2131296505;
        public static final int oauth_title = 2131296506;
        public static final int oauth_title_back = 2131296507;
        public static final int oauth_webview_container = 2131296508;
        public static final int progress = 2131296523;
        public static final int progress_bar = 2131296525;
        public static final int root_view = 2131296787;
        public static final int tapad_dirichlet_breathing_animator_tag = 2131296849;
        public static final int tapad_dirichlet_core_action_tag = 2131296850;
        public static final int tapad_dirichlet_core_consuming_touch_tag = 2131296851;
        public static final int tapad_dirichlet_debug_key_tag = 2131296852;
        public static final int tapad_dirichlet_drawable_left_padding_tag = 2131296853;
        public static final int tapad_dirichlet_drawable_left_size_tag = 2131296854;
        public static final int tapad_dirichlet_drawable_left_tag = 2131296855;
        public static final int tapad_dirichlet_inline_surface_host_tag = 2131296856;
        public static final int tapad_dirichlet_named_animation_tag = 2131296857;
        public static final int tapad_dirichlet_playable_webview_binding_tag = 2131296858;
        public static final int tapad_dirichlet_provider_action_callback_tag = 2131296859;
        public static final int tapad_dirichlet_provider_action_role_tag = 2131296860;
        public static final int tapad_dirichlet_provider_action_slot_tag = 2131296861;
        public static final int tapad_dirichlet_provider_attribution_slot_tag = 2131296862;
        public static final int tapad_dirichlet_provider_click_source_tag = 2131296863;
        public static final int tapad_dirichlet_provider_media_slot_tag = 2131296864;
        public static final int tapad_dirichlet_surface_window_focus_tag = 2131296865;
        public static final int tapad_dirichlet_transition_motion_tag = 2131296866;
        public static final int tapad_dirichlet_view_id_tag = 2131296867;
        public static final int tapad_notification_action = 2131296868;
        public static final int tapad_notification_cancel = 2131296869;
        public static final int tapad_notification_content = 2131296870;
        public static final int tapad_notification_icon = 2131296871;
        public static final int tapad_notification_progress = 2131296872;
        public static final int tapad_notification_progress_text = 2131296873;
        public static final int tapad_notification_sub_content = 2131296874;
        public static final int tapad_notification_title = 2131296875;
        public static final int title = 2131296882;

        private id() {
        }
    }

    public static final class layout {
        public static final int baidu_mobads_notification_layout = 2131492896;
        public static final int layout_bd_oauth_sdk_loading_timeout = 2131492907;
        public static final int layout_bd_oauth_sdk_network_unavailable = 2131492908;
        public static final int layout_bd_oauth_sdk_title_bar = 2131492909;
        public static final int layout_bd_oauth_sdk_webview_with_title = 2131492910;
        public static final int main = 2131492913;
        public static final int mobads_cutom_notification_layout = 2131492914;
        public static final int tapad_install_foward = 2131492952;
        public static final int tapad_notification_content = 2131492953;
        public static final int tapad_webview_bottom_downloading = 2131492954;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689517;
        public static final int bd_oauth_sdk_common_loading_timeout = 2131689518;
        public static final int bd_oauth_sdk_common_network_unavailable = 2131689519;
        public static final int bd_oauth_sdk_common_retry_btn_text = 2131689520;
        public static final int bd_oauth_sdk_common_setting_btn_text = 2131689521;
        public static final int tapad_btn_cancel = 2131689547;
        public static final int tapad_btn_continue = 2131689548;
        public static final int tapad_btn_install = 2131689549;
        public static final int tapad_dirichlet_download_complete = 2131689550;
        public static final int tapad_dirichlet_download_error = 2131689551;
        public static final int tapad_dirichlet_download_paused = 2131689552;
        public static final int tapad_download_complete = 2131689553;
        public static final int tapad_download_error = 2131689554;
        public static final int tapad_download_last_duration = 2131689555;
        public static final int tapad_download_paused = 2131689556;
        public static final int tapad_download_preparing = 2131689557;
        public static final int tapad_huawei_identifier_hiad_str_2 = 2131689558;
        public static final int tapad_huawei_identifier_hiad_str_3 = 2131689559;
        public static final int tapad_str_seconds = 2131689560;

        private string() {
        }
    }

    public static final class style {
        public static final int bd_activity_dialog_theme = 2131755385;
        public static final int bd_custom_notification_text = 2131755386;
        public static final int bd_custom_notification_title = 2131755387;
        public static final int bd_custom_progress_bar = 2131755388;
        public static final int tapad_dirichlet_full_screen_dialog = 2131755422;
        public static final int tapad_dirichlet_translucent_ad_activity = 2131755423;
        public static final int tapad_download_progress_green = 2131755424;

        private style() {
        }
    }

    public static final class xml {
        public static final int bd_file_paths = 2131886080;

        private xml() {
        }
    }
}
