package com.seldavo.sdk.firebase;

public final class R {
        private R() {}

        public static final class drawable {
                public static int ic_stat_ic_notification = 2131165366;

                private drawable() {}
        }

        public static final class string {
                public static int app_name = 2131755037;
        public static int default_notification_channel_id = 2131755078;
        public static int default_notification_channel_name = 2131755079;
        public static int fcm_message = 2131755089;

    private string() {}
  }
}
