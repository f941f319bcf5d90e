package io.github.alranex.rgbbeat;

public final class R {
    private R() {}

    public static final class array {
        public static int audio_source_labels = 0x7f030000;
        public static int audio_source_values = 0x7f030001;
        public static int data_mode_labels = 0x7f030002;
        public static int data_mode_values = 0x7f030003;
        public static int highlight_effect_labels = 0x7f030004;
        public static int highlight_effect_values = 0x7f030005;
        public static int highlight_key_labels = 0x7f030006;
        public static int highlight_key_values = 0x7f030007;
        public static int highlight_tint_labels = 0x7f030008;
        public static int highlight_tint_values = 0x7f030009;
        public static int mode_labels = 0x7f03000a;
        public static int mode_values = 0x7f03000b;
        public static int particle_quality_labels = 0x7f03000c;
        public static int particle_quality_values = 0x7f03000d;
        public static int xposed_scope = 0x7f03000e;

        private array() {}
    }

    public static final class bool {
        public static int light_statusbar = 0x7f050003;
        private bool() {}
    }

    public static final class color {
        public static int accent = 0x7f060019;
        public static int bg = 0x7f060022;
        public static int bg_top = 0x7f060023;
        public static int black = 0x7f060024;
        public static int card_bg = 0x7f06002f;
        public static int card_stroke = 0x7f060030;
        public static int nav_bg = 0x7f0602f3;
        public static int primary = 0x7f0602f7;
        public static int status_running = 0x7f060306;
        public static int status_stopped = 0x7f060307;
        public static int surface_card = 0x7f060308;
        public static int surface_card_alt = 0x7f060309;
        public static int text_hint = 0x7f060310;
        public static int text_primary = 0x7f060311;
        public static int text_secondary = 0x7f060312;
        public static int white = 0x7f060315;
        private color() {}
    }

    public static final class drawable {
        public static int bg_card = 0x7f080079;
        public static int bg_recommend = 0x7f08007a;
        public static int donate_alipay = 0x7f080088;
        public static int donate_wechat = 0x7f080089;
        public static int ic_launcher = 0x7f080095;
        public static int ic_nav_about = 0x7f08009d;
        public static int ic_nav_home = 0x7f08009e;
        private drawable() {}
    }

    public static final class id {
        public static int app_check = 0x7f09004b;
        public static int app_icon = 0x7f09004c;
        public static int app_label = 0x7f09004d;
        public static int app_list = 0x7f09004e;
        public static int app_pkg = 0x7f09004f;
        public static int app_recommend = 0x7f090050;
        public static int btnDiagLog = 0x7f09005f;
        public static int btnGrantNotif = 0x7f090060;
        public static int btnGrantOverlay = 0x7f090061;
        public static int btnPreviewHighlight = 0x7f090062;
        public static int btnRecommend = 0x7f090063;
        public static int btn_save = 0x7f090064;
        public static int chipParticleEco = 0x7f090070;
        public static int chipParticleHigh = 0x7f090071;
        public static int colorGroup = 0x7f090079;
        public static int content = 0x7f09007d;
        public static int page_about = 0x7f090144;
        public static int page_fx = 0x7f090145;
        public static int page_home = 0x7f090146;
        public static int qParticle = 0x7f09015a;
        public static int rbFusion = 0x7f09015d;
        public static int rbMotion = 0x7f09015e;
        public static int rbMusic = 0x7f09015f;
        public static int rgData = 0x7f090164;
        public static int swAnim = 0x7f0901a6;
        public static int swCarsick = 0x7f0901a7;
        public static int swHighlight = 0x7f0901a8;
        public static int swMotionTrigger = 0x7f0901a9;
        public static int swMusicAuto = 0x7f0901aa;
        public static int swParticle = 0x7f0901ab;
        public static int swService = 0x7f0901ac;
        public static int swToast = 0x7f0901ad;
        public static int swVibration = 0x7f0901ae;
        public static int tab_about = 0x7f0901b1;
        public static int tab_fx = 0x7f0901b2;
        public static int tab_home = 0x7f0901b3;
        public static int tvAboutVersion = 0x7f0901e4;
        public static int tvInfo = 0x7f0901e5;
        public static int tvStatus = 0x7f0901e6;
        public static int tvVersion = 0x7f0901e7;
        public static int tv_title = 0x7f0901e8;
        private id() {}
    }

    public static final class layout {
        public static int activity_about = 0x7f0c001c;
        public static int activity_app_pick = 0x7f0c001d;
        public static int activity_main = 0x7f0c001e;
        public static int item_app_pick = 0x7f0c0033;
        private layout() {}
    }

    public static final class raw {
        public static int highlight_ocean = 0x7f0f0000;
        public static int highlight_orbit = 0x7f0f0001;
        public static int highlight_phoenix = 0x7f0f0002;
        private raw() {}
    }

    public static final class string {
        public static int about_author = 0x7f10001b;
        public static int about_desc = 0x7f10001c;
        public static int about_motto = 0x7f10001d;
        public static int about_thanks = 0x7f10001e;
        public static int about_title = 0x7f10001f;
        public static int app_name = 0x7f100021;
        public static int app_pick_hint = 0x7f100022;
        public static int app_pick_save = 0x7f100023;
        public static int btn_back = 0x7f10002b;
        public static int btn_grant_notification = 0x7f10002c;
        public static int btn_grant_overlay = 0x7f10002d;
        public static int btn_preview_highlight = 0x7f10002e;
        public static int btn_recommend = 0x7f10002f;
        public static int btn_view_log = 0x7f100030;
        public static int donate_footer = 0x7f10003d;
        public static int donate_hint = 0x7f10003e;
        public static int donate_title = 0x7f10003f;
        public static int info_idle = 0x7f100048;
        public static int label_carsick = 0x7f10004a;
        public static int label_data_mode = 0x7f10004b;
        public static int license = 0x7f10004c;
        public static int light_color_title = 0x7f10004d;
        public static int mode_fusion = 0x7f100074;
        public static int mode_motion = 0x7f100075;
        public static int mode_music = 0x7f100076;
        public static int pref_audio_source_summary = 0x7f1000bb;
        public static int pref_audio_source_title = 0x7f1000bc;
        public static int pref_brightness_summary = 0x7f1000bd;
        public static int pref_brightness_title = 0x7f1000be;
        public static int pref_cooldown_summary = 0x7f1000bf;
        public static int pref_cooldown_title = 0x7f1000c0;
        public static int pref_data_mode_summary = 0x7f1000c1;
        public static int pref_data_mode_title = 0x7f1000c2;
        public static int pref_highlight_effect_summary = 0x7f1000c3;
        public static int pref_highlight_effect_title = 0x7f1000c4;
        public static int pref_highlight_enabled_summary = 0x7f1000c5;
        public static int pref_highlight_enabled_title = 0x7f1000c6;
        public static int pref_highlight_key_hint = 0x7f1000c7;
        public static int pref_highlight_key_hint_title = 0x7f1000c8;
        public static int pref_highlight_key_summary = 0x7f1000c9;
        public static int pref_highlight_key_title = 0x7f1000ca;
        public static int pref_highlight_preview_summary = 0x7f1000cb;
        public static int pref_highlight_preview_title = 0x7f1000cc;
        public static int pref_highlight_tint_hint = 0x7f1000cd;
        public static int pref_highlight_tint_hint_title = 0x7f1000ce;
        public static int pref_highlight_tint_summary = 0x7f1000cf;
        public static int pref_highlight_tint_title = 0x7f1000d0;
        public static int pref_mode_summary = 0x7f1000d1;
        public static int pref_mode_title = 0x7f1000d2;
        public static int pref_particle_enabled_summary = 0x7f1000d3;
        public static int pref_particle_enabled_title = 0x7f1000d4;
        public static int pref_particle_quality_summary = 0x7f1000d5;
        public static int pref_particle_quality_title = 0x7f1000d6;
        public static int pref_section_audio = 0x7f1000d7;
        public static int pref_section_general = 0x7f1000d8;
        public static int pref_section_highlight = 0x7f1000d9;
        public static int pref_section_particle = 0x7f1000da;
        public static int pref_section_vibration = 0x7f1000db;
        public static int pref_sensitivity_summary = 0x7f1000dc;
        public static int pref_sensitivity_title = 0x7f1000dd;
        public static int pref_speed_summary = 0x7f1000de;
        public static int pref_speed_title = 0x7f1000df;
        public static int pref_trigger_pick_summary = 0x7f1000e0;
        public static int pref_trigger_pick_title = 0x7f1000e1;
        public static int pref_vibration_intensity_summary = 0x7f1000e2;
        public static int pref_vibration_intensity_title = 0x7f1000e3;
        public static int pref_vibration_summary = 0x7f1000e4;
        public static int pref_vibration_title = 0x7f1000e5;
        public static int service_status_running = 0x7f1000eb;
        public static int service_status_stopped = 0x7f1000ec;
        public static int sw_carsick = 0x7f1000f1;
        public static int sw_carsick_toast = 0x7f1000f2;
        public static int sw_highlight = 0x7f1000f3;
        public static int sw_motion_trigger = 0x7f1000f4;
        public static int sw_music_auto = 0x7f1000f5;
        public static int toast_permission_denied = 0x7f1000f6;
        public static int toast_preview_need_service = 0x7f1000f7;
        public static int toast_started = 0x7f1000f8;
        public static int toast_stopped = 0x7f1000f9;
        public static int trigger_service_desc = 0x7f1000fa;
        public static int trigger_service_label = 0x7f1000fb;
        public static int version_placeholder = 0x7f1000fe;
        private string() {}
    }

    public static final class style {
        public static int Theme_RGBBeat = 0x7f110294;
        public static int Theme_RGBBeat_Dialog = 0x7f110295;
        private style() {}
    }

    public static final class xml {
        public static int accessibility_service_config = 0x7f130000;
        public static int preferences = 0x7f130001;
        private xml() {}
    }
}
