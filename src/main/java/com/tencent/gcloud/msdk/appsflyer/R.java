package com.tencent.gcloud.msdk.appsflyer;

public final class R {
    private R() {}

    public static final class xml {
        public static final int appsflyer_backup_rules       = 0x7f0f0001;
        private xml() {}
    }

    public static final class string {
        public static final int app_name       = 0x7f0c0027;
        private string() {}
    }
}
