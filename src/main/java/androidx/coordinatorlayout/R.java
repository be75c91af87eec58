package androidx.coordinatorlayout;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int coordinatorLayoutStyle = 0x7f03014d;
        public static int keylines = 0x7f030267;
        public static int layout_anchor = 0x7f030273;
        public static int layout_anchorGravity = 0x7f030274;
        public static int layout_behavior = 0x7f030275;
        public static int layout_dodgeInsetEdges = 0x7f0302a6;
        public static int layout_insetEdge = 0x7f0302b0;
        public static int layout_keyline = 0x7f0302b1;
        public static int statusBarBackground = 0x7f0303f7;

        private attr() {
        }
    }

    public static final class id {
        public static int bottom = 0x7f0800d4;
        public static int end = 0x7f080182;
        public static int left = 0x7f080244;
        public static int none = 0x7f0802e5;
        public static int right = 0x7f080359;
        public static int start = 0x7f08039a;
        public static int top = 0x7f0803cc;

        private id() {
        }
    }

    public static final class style {
        public static int Widget_Support_CoordinatorLayout = 0x7f10045e;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] CoordinatorLayout = { 0x7f030267, 0x7f0303f7 };
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int[] CoordinatorLayout_Layout = {
                16842931, 0x7f030273,
                0x7f030274, 0x7f030275,
                0x7f0302a6, 0x7f0302b0,
                0x7f0302b1
        };
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;

        private styleable() {
        }
    }
}
