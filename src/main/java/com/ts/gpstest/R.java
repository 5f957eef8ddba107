package com.ts.gpstest;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int btn_bds=0x7f020000;
        public static final int btn_gns=0x7f020001;
        public static final int btn_gps=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int satellite_bds_dn=0x7f020004;
        public static final int satellite_bds_up=0x7f020005;
        public static final int satellite_bg=0x7f020006;
        public static final int satellite_box=0x7f020007;
        public static final int satellite_gns_dn=0x7f020008;
        public static final int satellite_gns_up=0x7f020009;
        public static final int satellite_gps_dn=0x7f02000a;
        public static final int satellite_gps_up=0x7f02000b;
        public static final int satellite_map=0x7f02000c;
    }
    public static final class id {
        public static final int radio_adapter=0x7f060007;
        public static final int satellite_map=0x7f060005;
        public static final int satellite_select=0x7f060006;
        public static final int satellite_signal=0x7f060008;
        public static final int txt_altitude=0x7f060003;
        public static final int txt_direction=0x7f060004;
        public static final int txt_location=0x7f060001;
        public static final int txt_speed=0x7f060002;
        public static final int txt_status=0x7f060000;
    }
    public static final class layout {
        public static final int activity_gps_main=0x7f030000;
    }
    public static final class string {
        public static final int altitude=0x7f040004;
        public static final int app_name=0x7f040000;
        public static final int direction=0x7f040005;
        public static final int location=0x7f040002;
        public static final int open_gps=0x7f04000d;
        public static final int satellite_bds=0x7f040008;
        public static final int satellite_gns=0x7f040009;
        public static final int satellite_gnss=0x7f04000a;
        public static final int satellite_gps=0x7f040007;
        public static final int satellites_map=0x7f040006;
        public static final int speed=0x7f040003;
        public static final int status=0x7f040001;
        public static final int status_located=0x7f04000b;
        public static final int status_locating=0x7f04000c;
        public static final int status_no_service=0x7f04000e;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
