package com.tortelio.limiworld;

/**
 * Utility class that aggregates all resource IDs in a single top-level class.
 */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black = 0x7f030002;

    public static int purple_200 = 0x7f03001b;

    public static int purple_500 = 0x7f03001c;

    public static int purple_700 = 0x7f03001d;

    public static int teal_200 = 0x7f03001f;

    public static int teal_700 = 0x7f030020;

    public static int white = 0x7f030023;
  }

  public static final class drawable {
    private drawable() {}

    public static int app_icon = 0x7f050002;

    public static int desk_home_background = 0x7f050016;

    public static int desk_invite_icon = 0x7f050017;

    public static int desk_photo_base = 0x7f050018;

    public static int desk_photo_sample = 0x7f050019;

    public static int desk_record_icon = 0x7f05001a;

    public static int ic_launcher_background = 0x7f050074;

    public static int ic_launcher_foreground = 0x7f050075;

    public static int nav_home_normal = 0x7f050076;

    public static int nav_home_selected = 0x7f050077;

    public static int nav_profile_normal = 0x7f050078;

    public static int nav_profile_selected = 0x7f050079;

    public static int nav_timeline_normal = 0x7f05007a;

    public static int nav_timeline_selected = 0x7f05007b;

    public static int onboarding_invite_result = 0x7f050089;

    public static int onboarding_invite_scene = 0x7f05008a;

    public static int onboarding_role_setup = 0x7f05008b;

    public static int onboarding_today_record = 0x7f05008c;
  }

  public static final class font {
    private font() {}

    public static int lxgw_wenkai_regular = 0x7f060000;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0a0000;

    public static int ic_launcher_round = 0x7f0a0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0c0007;

    public static int tracking_notification_channel = 0x7f0c00a5;

    public static int tracking_notification_text = 0x7f0c00a6;

    public static int tracking_notification_title = 0x7f0c00a7;
  }

  public static final class style {
    private style() {}

    public static int Theme_GpsTest = 0x7f0d002f;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f0f0000;

    public static int data_extraction_rules = 0x7f0f0001;
  }
}
