package net.pubnative.library.layouts;

public final class R {
    public static final class layout {
        public static final int content_info_layout = 0x7f040027;
        public static final int pubnative_layout_large = 0x7f040085;
        public static final int pubnative_layout_medium = 0x7f040086;
        public static final int pubnative_layout_small = 0x7f040087;
        public static final int pubnative_player = 0x7f040088;
        public static final int pubnative_player_count_down = 0x7f040089;
    }
    public static final class id {
        public static final int rl_header_container=0x7f0f0153;

        public static final int iv_banner=0x7f0f0155;

        public static final int ic_context_icon=0x7f0f00ac;

        public static final int tv_context_text=0x7f0f00ad;

        public static final int wv_standard_banner=0x7f0f0158;

        public static final int ic_standard_banner=0x7f0f0156;

        public static final int rl_webview_container=0x7f0f0157;

        public static final int rl_footer_container=0x7f0f0154;

        public static final int pubnative_data=0x7f0f0159;

        public static final int ic_icon=0x7f0f015a;

        public static final int tv_title=0x7f0f015b;

        public static final int rb_rating=0x7f0f015c;

        public static final int tv_description=0x7f0f015d;

        public static final int btn_cta=0x7f0f015e;

        public static final int pubnative_company_logo=0x7f0f015f;

        public static final int rl_center_container=0x7f0f0160;

        public static final int surface=0x7f0f0161;

        public static final int count_down=0x7f0f0162;

        public static final int mute=0x7f0f0163;

        public static final int skip=0x7f0f0164;

        public static final int banner=0x7f0f0165;

        public static final int open=0x7f0f0167;

        public static final int play=0x7f0f0166;

        public static final int loader=0x7f0f0168;

        public static final int loader_progress=0x7f0f0169;

        public static final int loader_text=0x7f0f016a;

        public static final int view_progress_bar=0x7f0f016b;

        public static final int view_progress_text=0x7f0f016c;

        public static final int pubnative_text_container=0x7f0f013a;

        public static final int player=0x7f0f0149;

    }
    public static final class style {
        public static final int pubnative_DownloadButtonStyle=0x7f0a01c8;
        public static final int pubnative_ShadedTextStyle=0x7f0a01c9;
        public static final int ratingBarStyle=0x7f0a01cf;
        public static final int pubnative_infeed_description_background=0x7f0a01ca;
    }
    public static final class color {
        public static final int pubnative_btn_green=0x7f0d01a4;
        public static final int pubnative_black=0x7f0d01a3;
        public static final int pubnative_white=0x7f0d01b7;

        public static final int pubnative_title_color=0x7f0d01b6;

        public static final int pubnative_description=0x7f0d01a5;

        public static final int pubnative_shadow_normal=0x7f0d01b5;

        public static final int pubnative_semitransparent_black=0x7f0d01b4;
    }
    public static final class drawable {

        public static final int pubnative_logo_bw=0x7f0200ce;

        public static final int pubnative_btn_learn_more=0x7f0200c0;

        public static final int pubnative_rounded_shape=0x7f0200d1;

        public static final int pubnative_cta_button=0x7f0200c5;

        public static final int pubnative_install_button=0x7f0200ca;

        public static final int pubnative_button_cta_default=0x7f0200c3;

        public static final int pubnative_rounded_shape_gray=0x7f0200d2;

        public static final int pubnative_feed_banner_grey_box=0x7f0200c6;

        public static final int pubnative_play_store_icon_small=0x7f0200cf;

        public static final int pubnative_ic_star_black_holo=0x7f0200c8;

        public static final int pubnative_ic_star_half_black=0x7f0200c9;

        public static final int pubnative_ratingbar_small_material=0x7f0200d0;

        public static final int pubnative_btn_mute=0x7f0200c1;

        public static final int pubnative_btn_unmute=0x7f0200c2;

        public static final int play=0x7f0200bf;

        public static final int pubnative_ic_star_black=0x7f0200c7;

        public static final int pubnative_circular_progress=0x7f0200c4;

    }
    public static final class string {

        public static final int action_settings=0x7f080046;

        public static final int app_name=0x7f080049;
    }
}
