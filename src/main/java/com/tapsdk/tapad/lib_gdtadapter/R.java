package com.tapsdk.tapad.lib_gdtadapter;

public final class R {
  private R() {
  }

  public static final class anim {
    public static final int slide_right_in = 0x7f01003e;
    public static final int slide_up = 0x7f01003f;

    private anim() {
    }
  }

  public static final class drawable {
    public static final int gdt_ic_express_pause = 0x7f0700db;
    public static final int gdt_ic_express_play = 0x7f0700dc;
    public static final int tapad_banner_extreme_fallback = 0x7f070152;
    public static final int tapad_bubble_default = 0x7f070153;
    public static final int tapad_default_lava = 0x7f070154;
    public static final int tapad_dirichlet_ic_back = 0x7f070155;
    public static final int tapad_dirichlet_ic_close = 0x7f070156;
    public static final int tapad_feed_extreme_fallback = 0x7f070157;
    public static final int tapad_ic_close = 0x7f070158;
    public static final int tapad_notification_button = 0x7f070159;
    public static final int tapad_progress_horizontal_green = 0x7f07015a;
    public static final int tapad_webview_downloading_icon = 0x7f07015b;
    public static final int tapad_webview_downloading_pause_icon = 0x7f07015c;

    private drawable() {
    }
  }

  public static final class id {
    public static final int download_close_icon = 0x7f09008f;
    public static final int download_file_name_text = 0x7f090090;
    public static final int download_file_size_text = 0x7f090091;
    public static final int download_progress = 0x7f090092;
    public static final int download_state_icon = 0x7f090093;
    public static final int tapad_dirichlet_breathing_animator_tag = 0x7f090251;
    public static final int tapad_dirichlet_core_action_tag = 0x7f090252;
    public static final int tapad_dirichlet_core_consuming_touch_tag = 0x7f090253;
    public static final int tapad_dirichlet_debug_key_tag = 0x7f090254;
    public static final int tapad_dirichlet_drawable_left_padding_tag = 0x7f090255;
    public static final int tapad_dirichlet_drawable_left_size_tag = 0x7f090256;
    public static final int tapad_dirichlet_drawable_left_tag = 0x7f090257;
    public static final int tapad_dirichlet_inline_surface_host_tag = 0x7f090258;
    public static final int tapad_dirichlet_named_animation_tag = 0x7f090259;
    public static final int tapad_dirichlet_playable_webview_binding_tag = 0x7f09025a;
    public static final int tapad_dirichlet_provider_action_callback_tag = 0x7f09025b;
    public static final int tapad_dirichlet_provider_action_role_tag = 0x7f09025c;
    public static final int tapad_dirichlet_provider_action_slot_tag = 0x7f09025d;
    public static final int tapad_dirichlet_provider_attribution_slot_tag = 0x7f09025e;
    public static final int tapad_dirichlet_provider_click_source_tag = 0x7f09025f;
    public static final int tapad_dirichlet_provider_media_slot_tag = 0x7f090260;
    public static final int tapad_dirichlet_surface_window_focus_tag = 0x7f090261;
    public static final int tapad_dirichlet_transition_motion_tag = 0x7f090262;
    public static final int tapad_dirichlet_view_id_tag = 0x7f090263;
    public static final int tapad_notification_action = 0x7f090264;
    public static final int tapad_notification_cancel = 0x7f090265;
    public static final int tapad_notification_content = 0x7f090266;
    public static final int tapad_notification_icon = 0x7f090267;
    public static final int tapad_notification_progress = 0x7f090268;
    public static final int tapad_notification_progress_text = 0x7f090269;
    public static final int tapad_notification_sub_content = 0x7f09026a;
    public static final int tapad_notification_title = 0x7f09026b;

    private id() {
    }
  }

  public static final class integer {
    public static final int min_screen_width_bucket = 0x7f0a0004;

    private integer() {
    }
  }

  public static final class layout {
    public static final int tapad_install_foward = 0x7f0c0058;
    public static final int tapad_notification_content = 0x7f0c0059;
    public static final int tapad_webview_bottom_downloading = 0x7f0c005a;

    private layout() {
    }
  }

  public static final class string {
    public static final int app_name = 0x7f0f002d;
    public static final int tapad_btn_cancel = 0x7f0f004b;
    public static final int tapad_btn_continue = 0x7f0f004c;
    public static final int tapad_btn_install = 0x7f0f004d;
    public static final int tapad_dirichlet_download_complete = 0x7f0f004e;
    public static final int tapad_dirichlet_download_error = 0x7f0f004f;
    public static final int tapad_dirichlet_download_paused = 0x7f0f0050;
    public static final int tapad_download_complete = 0x7f0f0051;
    public static final int tapad_download_error = 0x7f0f0052;
    public static final int tapad_download_last_duration = 0x7f0f0053;
    public static final int tapad_download_paused = 0x7f0f0054;
    public static final int tapad_download_preparing = 0x7f0f0055;
    public static final int tapad_huawei_identifier_hiad_str_2 = 0x7f0f0056;
    public static final int tapad_huawei_identifier_hiad_str_3 = 0x7f0f0057;
    public static final int tapad_str_seconds = 0x7f0f0058;

    private string() {
    }
  }

  public static final class style {
    public static final int DialogAnimationRight = 0x7f1000a7;
    public static final int DialogAnimationUp = 0x7f1000a8;
    public static final int DialogFullScreen = 0x7f1000a9;
    public static final int tapad_dirichlet_full_screen_dialog = 0x7f10019e;
    public static final int tapad_dirichlet_translucent_ad_activity = 0x7f10019f;
    public static final int tapad_download_progress_green = 0x7f1001a0;

    private style() {
    }
  }

  public static final class xml {
    public static final int gdt_file_path = 0x7f120003;

    private xml() {
    }
  }
}
