package com.yunos.tv.apppaysdk;

public final class R {

    public static final class string {

        public static final int app_name = 0x7f0c0029;

        public static final int qr_pay_hint_alipay = 0x7f0c0060;

        public static final int qr_pay_hint_all = 0x7f0c0061;

        public static final int qr_pay_hint_success = 0x7f0c0062;
    }

    public static final class mipmap {

        public static final int pay_result_fail = 0x7f0b0002;

        public static final int pay_result_ok = 0x7f0b0003;

        public static final int qr_pay_background = 0x7f0b0004;
    }

    public static final class layout {

        public static final int activity_pay_result = 0x7f090027;

        public static final int activity_qr_pay = 0x7f09002b;
    }

    public static final class id {

        public static final int qr_pay_image = 0x7f0701b1;

        public static final int qr_pay_order_no = 0x7f0701b2;

        public static final int qr_pay_price = 0x7f0701b3;

        public static final int qr_pay_result = 0x7f0701b4;

        public static final int tv_qr_pay_hint = 0x7f070341;
    }

    public static final class drawable {

        public static final int qr_pay_circual_background = 0x7f0600e9;
    }

    public static final class dimen {

        public static final int pay_result_image_height = 0x7f050076;

        public static final int pay_result_image_width = 0x7f050077;

        public static final int qr_image_background_height = 0x7f050f7a;

        public static final int qr_image_background_margin_top = 0x7f050f7b;

        public static final int qr_image_background_width = 0x7f050f7c;

        public static final int qr_image_height = 0x7f050f7d;

        public static final int qr_image_margin_top = 0x7f050f7e;

        public static final int qr_image_width = 0x7f050f7f;

        public static final int qr_pay_hint_text_size = 0x7f050f80;

        public static final int qr_pay_order_hint_margin_top = 0x7f050f81;

        public static final int qr_pay_order_no_margin_top = 0x7f050f82;

        public static final int qr_pay_order_no_text_size = 0x7f050f83;

        public static final int qr_pay_price_margin_top = 0x7f050f84;

        public static final int qr_pay_price_text_size = 0x7f050f85;
    }

    public static final class color {

        public static final int global_background = 0x7f040040;

        public static final int global_black = 0x7f040041;

        public static final int qr_pay_cyan = 0x7f040068;

        public static final int qr_pay_grey = 0x7f040069;

        public static final int qr_pay_yellow = 0x7f04006a;
    }

    public static final class style {

        public static final int ASBaseTheme = 0x7f0d0000;

        public static final int Theme_Global_background = 0x7f0d0120;
    }

}
