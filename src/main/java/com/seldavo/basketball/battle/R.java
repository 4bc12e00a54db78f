package com.seldavo.basketball.battle;

public final class R {
   private R() {
      super();
   }

   public static final class color {
      public static int ic_launcher_background;

      static {
         color.ic_launcher_background = 2131034225;
      }

      private color() {
         super();
      }
   }

   public static final class drawable {
      public static int ic_launcher_background;
      public static int ic_launcher_foreground;
      public static int splash;

      static {
         drawable.ic_launcher_background = 2131165356;
         drawable.ic_launcher_foreground = 2131165357;
         drawable.splash = 2131165441;
      }

      private drawable() {
         super();
      }
   }

   public static final class layout {
      public static int activity_main;

      static {
         layout.activity_main = 2131427356;
      }

      private layout() {
         super();
      }
   }

   public static final class mipmap {
      public static int ic_launcher;
      public static int ic_launcher_foreground;
      public static int ic_launcher_round;

      static {
         mipmap.ic_launcher = 2131558400;
         mipmap.ic_launcher_foreground = 2131558401;
         mipmap.ic_launcher_round = 2131558402;
      }

      private mipmap() {
         super();
      }
   }

   public static final class string {
      public static int app_id;
      public static int app_name;
      public static int com_google_firebase_crashlytics_mapping_file_id;
      public static int custom_url_scheme;
      public static int package_name;
      public static int title_activity_main;

      static {
         string.app_id = 2131755036;
         string.app_name = 2131755037;
         string.com_google_firebase_crashlytics_mapping_file_id = 2131755057;
         string.custom_url_scheme = 2131755077;
         string.package_name = 2131755203;
         string.title_activity_main = 2131755224;
      }

      private string() {
         super();
      }
   }

   public static final class style {
      public static int AppTheme;
      public static int AppTheme_NoActionBar;
      public static int AppTheme_NoActionBarLaunch;

      static {
         style.AppTheme = 2131820553;
         style.AppTheme_NoActionBar = 2131820554;
         style.AppTheme_NoActionBarLaunch = 2131820555;
      }

      private style() {
         super();
      }
   }

   public static final class xml {
      public static int config;
      public static int file_paths;

      static {
         xml.config = 2131951616;
         xml.file_paths = 2131951617;
      }

      private xml() {
         super();
      }
   }
}
