package com.quatatec.pagerindicator;

public final class R {

    private R() {

    }

    public static final class drawable {

        private drawable() {

        }

        public static final int guide_indicator_default = 2131231050;
        public static final int guide_indicator_selected = 2131231051;

    }

    public static final class attr {

        private attr() {

        }

        // 自定义属性
        public static final int default_icon = 2130969065;
        public static final int icon_right_margin = 2130969233;
        public static final int selected_icon = 2130969731;
        public static final int itemCount = 2130969268;
    }

    public static final class styleable {

        private styleable() {

        }

        public static final int[] PagerIndicatorView = { 0x7f0401e9, 0x7f040291, 0x7f0402b4, 0x7f040483 };
        public static final int PagerIndicatorView_default_icon = 0x00000000;
        public static final int PagerIndicatorView_icon_right_margin = 0x00000001;
        public static final int PagerIndicatorView_itemCount = 0x00000002;
        public static final int PagerIndicatorView_selected_icon = 0x00000003;
    }

    public static final class string {

        private string() {

        }

        public static final int app_name = 2131886141;
    }
}
