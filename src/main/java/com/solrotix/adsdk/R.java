package com.solrotix.adsdk;

public final class R {
    public static final class attr {
        public static final int centered = 0x7f01008b;
        public static final int fillColor = 0x7f01008c;
        public static final int pageColor = 0x7f01008d;
        public static final int orientation = 0x7f01008e;
        public static final int radius = 0x7f01008f;
        public static final int snap = 0x7f010090;
        public static final int strokeColor = 0x7f010091;
        public static final int strokeWidth = 0x7f010092;
        public static final int vpiCirclePageIndicatorStyle = 0x7f01008a;
    }
    public static final class bool {
        public static final int default_circle_indicator_centered = 0x7f0c0006;
        public static final int default_circle_indicator_snap = 0x7f0c0007;
    }
    public static final class color {
        public static final int vpi__background_holo_dark = 0x7f08001c;
        public static final int vpi__background_holo_light = 0x7f08001d;
        public static final int default_circle_indicator_fill_color = 0x7f08001e;
        public static final int default_circle_indicator_page_color = 0x7f08001f;
        public static final int default_circle_indicator_stroke_color = 0x7f080020;
    }
    public static final class dimen {
        public static final int default_circle_indicator_radius = 0x7f0d0010;
        public static final int default_circle_indicator_stroke_width = 0x7f0d0011;
    }
    public static final class drawable {
        public static final int x = 0x7f0201f4;
    }
    public static final class id {
        public static final int horizontal = 0x7f0a002a;
        public static final int vertical = 0x7f0a002b;
        public static final int view_pager = 0x7f0a00a5;
        public static final int circles = 0x7f0a00a6;
        public static final int ad_image_button = 0x7f0a00a7;
        public static final int ad_webview = 0x7f0a00a8;
        public static final int close_image = 0x7f0a00a9;
        public static final int view_pager_stub = 0x7f0a00a4;
    }
    public static final class integer {
        public static final int default_circle_indicator_orientation = 0x7f0b0002;
    }
    public static final class layout {
        public static final int view_pager_stub = 0x7f0300a0;
        public static final int ad_view_layout = 0x7f03001d;
    }
    public static final class string {
        public static final int omniture_error_title = 0x7f09003c;
        public static final int omniture_error_message = 0x7f09003d;
        public static final int failed_to_load_ad_xml_title = 0x7f090030;
        public static final int failed_to_load_ad_xml_message = 0x7f090031;
        public static final int failed_to_ping_tracking_title = 0x7f090032;
        public static final int failed_to_ping_tracking_message = 0x7f090033;
        public static final int invalid_url_title = 0x7f090034;
        public static final int invalid_url_message = 0x7f090035;
        public static final int failed_to_load_ad_images_title = 0x7f090036;
        public static final int failed_to_load_ad_images_message = 0x7f090037;
        public static final int failed_to_parse_xml_title = 0x7f090038;
        public static final int failed_to_parse_xml_message = 0x7f090039;
        public static final int failed_to_load_web_browser_title = 0x7f09003a;
        public static final int failed_to_load_web_browser_message = 0x7f09003b;
    }
    public static final class style {
        public static final int TextAppearance_TabPageIndicator = 0x7f07008c;
        public static final int Widget = 0x7f07008a;
        public static final int Widget_CirclePageIndicator = 0x7f07008b;
        public static final int Theme_PageIndicatorDefaults = 0x7f070089;
    }
    public static final class styleable {
        public static final int[] CirclePageIndicator = {
            0x7f01008b, 0x7f01008c, 0x7f01008d, 0x7f01008e,
            0x7f01008f, 0x7f010090, 0x7f010091, 0x7f010092
        };
        public static final int CirclePageIndicator_centered = 0;
        public static final int CirclePageIndicator_fillColor = 1;
        public static final int CirclePageIndicator_pageColor = 2;
        public static final int CirclePageIndicator_orientation = 3;
        public static final int CirclePageIndicator_radius = 4;
        public static final int CirclePageIndicator_snap = 5;
        public static final int CirclePageIndicator_strokeColor = 6;
        public static final int CirclePageIndicator_strokeWidth = 7;
        public static final int[] ViewPagerIndicator = {
            0x7f01008a
        };
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
    };
}
