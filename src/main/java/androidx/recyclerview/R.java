package androidx.recyclerview;

public final class R {
    private R() {}

    public static final class attr {
        public static int layoutManager = 2130903662;
        public static int spanCount = 2130904022, reverseLayout = 2130903965, stackFromEnd = 2130904033;
        public static int fastScrollEnabled = 2130903507, fastScrollVerticalThumbDrawable = 2130903510,
                fastScrollVerticalTrackDrawable = 2130903511,
                fastScrollHorizontalThumbDrawable = 2130903508, fastScrollHorizontalTrackDrawable = 2130903509;
        public static int recyclerViewStyle = 2130903959;

        private attr() {}
    }

    public static final class dimen {
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131099808;
        public static int item_touch_helper_swipe_escape_velocity = 2131099810;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131099809;
        public static int fastscroll_default_thickness = 2131099793, fastscroll_minimum_range = 2131099795,
                fastscroll_margin = 2131099794;

        private dimen() {}
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 2131231035;

        private id() {}
    }

    public static final class styleable {
        public static int[] RecyclerView = {
                16842948, 16842987, 16842993, 2130903507, 2130903508, 2130903509,
                2130903510, 2130903511, 2130903662, 2130903965, 2130904022, 2130904033,
        };
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_stackFromEnd = 11;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;

        private styleable() {}
    }
}
