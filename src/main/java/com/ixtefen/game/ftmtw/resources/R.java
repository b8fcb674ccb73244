package com.ixtefen.game.ftmtw.resources;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int logo1 = 2131165322;
        public static final int logo2 = 2131165323;
        public static final int splash = 2131165424;
        public static final int staticvedio = 2131165425;

        private drawable() {
        }
    }

    public static final class raw {
        public static final int tencent = 2131427328;

        private raw() {
        }
    }

    public static final class string {
        public static final int permission_btn_exit = 2131493036;
        public static final int permission_btn_ok = 2131493037;
        public static final int permission_btn_setting = 2131493038;
        public static final int permission_detail = 2131493039;
        public static final int permission_detail2 = 2131493040;
        public static final int permission_setting = 2131493041;
        public static final int permission_title = 2131493042;

        private string() {
        }
    }
}
