package androidx.recyclerview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int fastScrollEnabled;
        public static final int fastScrollHorizontalThumbDrawable;
        public static final int fastScrollHorizontalTrackDrawable;
        public static final int fastScrollVerticalThumbDrawable;
        public static final int fastScrollVerticalTrackDrawable;
        public static final int layoutManager;
        public static final int recyclerViewStyle;
        public static final int reverseLayout;
        public static final int spanCount;
        public static final int stackFromEnd;

        private attr() {
        }

        static {
            fastScrollEnabled = 2130968980;
            fastScrollHorizontalThumbDrawable = 2130968981;
            fastScrollHorizontalTrackDrawable = 2130968982;
            fastScrollVerticalThumbDrawable = 2130968983;
            fastScrollVerticalTrackDrawable = 2130968984;
            layoutManager = 2130969144;
            recyclerViewStyle = 2130969638;
            reverseLayout = 2130969643;
            spanCount = 2130969692;
            stackFromEnd = 2130969699;
        }
    }

    public static final class dimen {
        public static final int fastscroll_default_thickness;
        public static final int fastscroll_margin;
        public static final int fastscroll_minimum_range;
        public static final int item_touch_helper_max_drag_scroll_per_frame;
        public static final int item_touch_helper_swipe_escape_max_velocity;
        public static final int item_touch_helper_swipe_escape_velocity;

        private dimen() {
        }

        static {
            fastscroll_default_thickness = 2131165371;
            fastscroll_margin = 2131165372;
            fastscroll_minimum_range = 2131165373;
            item_touch_helper_max_drag_scroll_per_frame = 2131165384;
            item_touch_helper_swipe_escape_max_velocity = 2131165385;
            item_touch_helper_swipe_escape_velocity = 2131165386;
        }
    }

    public static final class id {
        public static final int item_touch_helper_previous_elevation;

        private id() {
        }

        static {
            item_touch_helper_previous_elevation = 2131362374;
        }
    }

    public static final class styleable {
        public static final int RecyclerView_android_clipToPadding;
        public static final int RecyclerView_android_descendantFocusability;
        public static final int RecyclerView_android_orientation;
        public static final int RecyclerView_fastScrollEnabled;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable;
        public static final int RecyclerView_layoutManager;
        public static final int RecyclerView_reverseLayout;
        public static final int RecyclerView_spanCount;
        public static final int RecyclerView_stackFromEnd;
        public static final int[] RecyclerView;

        private styleable() {
        }

        static {
            RecyclerView_android_clipToPadding = 1;
            RecyclerView_android_descendantFocusability = 2;
            RecyclerView_android_orientation = 0;
            RecyclerView_fastScrollEnabled = 3;
            RecyclerView_fastScrollHorizontalThumbDrawable = 4;
            RecyclerView_fastScrollHorizontalTrackDrawable = 5;
            RecyclerView_fastScrollVerticalThumbDrawable = 6;
            RecyclerView_fastScrollVerticalTrackDrawable = 7;
            RecyclerView_layoutManager = 8;
            RecyclerView_reverseLayout = 9;
            RecyclerView_spanCount = 10;
            RecyclerView_stackFromEnd = 11;
            RecyclerView = new int[]{16842948, 16842987, 16842993, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130969144, 2130969643, 2130969692, 2130969699};
        }
    }
}
