package com.brivevia.limit;

public final class R {

    public static final class bool {
        public static int is_o_or_later = 2130968581;
        public static int is_u_or_later = 2130968582;
        public static int provision_mode_compliance_enabled = 2130968584;

        private bool() {
        }
    }

    public static final class color {
        public static int ic_launcher_background = 2131034232;
        public static int splashscreen_background = 2131034908;

        private color() {
        }
    }

    public static final class drawable {
        public static int __node_modules_exporouter_assets_error = 2131165241;
        public static int __node_modules_exporouter_assets_file = 2131165242;
        public static int __node_modules_exporouter_assets_forward = 2131165243;
        public static int __node_modules_exporouter_assets_pkg = 2131165244;
        public static int __node_modules_exporouter_assets_sitemap = 2131165245;
        public static int __node_modules_exporouter_assets_unmatched = 2131165246;
        public static int __node_modules_reactnavigation_elements_lib_commonjs_assets_backicon = 2131165252;
        public static int __node_modules_reactnavigation_elements_lib_commonjs_assets_backiconmask = 2131165253;
        public static int __node_modules_reactnavigation_elements_lib_commonjs_assets_clearicon = 2131165254;
        public static int __node_modules_reactnavigation_elements_lib_commonjs_assets_closeicon = 2131165255;
        public static int __node_modules_reactnavigation_elements_lib_commonjs_assets_searchicon = 2131165256;
        public static int splashlogo = 2131165532;
        public static int splashscreen = 2131165533;

        private drawable() {
        }
    }

    public static final class integer {
        public static int react_native_dev_server_port = 2131296324;

        private integer() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131623936;
        public static int ic_launcher_foreground = 2131623937;
        public static int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int __node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131755008;
        public static int __node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131755009;
        public static int __node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131755010;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131820573;
        public static int device_owner_profile = 2131820647;
        public static int expo_splash_screen_resize_mode = 2131820653;
        public static int expo_splash_screen_status_bar_translucent = 2131820654;
        public static int expo_system_ui_user_interface_style = 2131820655;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131886093;

        private style() {
        }
    }

    public static final class xml {
        public static int device_owner_receiver = 2132017153;

        private xml() {
        }
    }

    private R() {
    }
}
