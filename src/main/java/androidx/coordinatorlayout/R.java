package androidx.coordinatorlayout;

public final class R {
   private R() {
      super();
   }

   public static final class attr {
      public static int coordinatorLayoutStyle;
      public static int keylines;
      public static int layout_anchor;
      public static int layout_anchorGravity;
      public static int layout_behavior;
      public static int layout_dodgeInsetEdges;
      public static int layout_insetEdge;
      public static int layout_keyline;
      public static int statusBarBackground;

      static {
         attr.coordinatorLayoutStyle = 2130903317;
         attr.keylines = 2130903587;
         attr.layout_anchor = 2130903598;
         attr.layout_anchorGravity = 2130903599;
         attr.layout_behavior = 2130903600;
         attr.layout_dodgeInsetEdges = 2130903645;
         attr.layout_insetEdge = 2130903654;
         attr.layout_keyline = 2130903655;
         attr.statusBarBackground = 2130903953;
      }

      private attr() {
         super();
      }
   }

   public static final class id {
      public static int bottom;
      public static int end;
      public static int left;
      public static int none;
      public static int right;
      public static int start;
      public static int top;

      static {
         id.bottom = 2131230815;
         id.end = 2131230890;
         id.left = 2131230947;
         id.none = 2131231028;
         id.right = 2131231060;
         id.start = 2131231127;
         id.top = 2131231179;
      }

      private id() {
         super();
      }
   }

   public static final class style {
      public static int Widget_Support_CoordinatorLayout;

      static {
         style.Widget_Support_CoordinatorLayout = 2131821672;
      }

      private style() {
         super();
      }
   }

   public static final class styleable {
      public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
      public static int CoordinatorLayout_Layout_layout_anchor = 1;
      public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
      public static int CoordinatorLayout_Layout_layout_behavior = 3;
      public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
      public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
      public static int CoordinatorLayout_Layout_layout_keyline = 6;
      public static int[] CoordinatorLayout;
      public static int CoordinatorLayout_keylines = 0;
      public static int[] CoordinatorLayout_Layout;
      public static int CoordinatorLayout_statusBarBackground = 1;

      static {
         styleable.CoordinatorLayout = new int[]{0x7F040223, 0x7F040391};
         styleable.CoordinatorLayout_Layout = new int[]{0x10100B3, 0x7F04022E, 0x7F04022F, 0x7F040230, 0x7F04025D, 0x7F040266, 0x7F040267};
      }

      private styleable() {
         super();
      }
   }
}
