package com.elsaria.rosepharmacypv;

public final class R {
  private R() {}

  public static final class color {
    public static final int black = 2131034145;

    public static final int ic_launch_background = 2131034207;

    public static final int purple_200 = 2131034691;

    public static final int purple_500 = 2131034692;

    public static final int purple_700 = 2131034693;

    public static final int teal_200 = 2131034707;

    public static final int teal_700 = 2131034708;

    public static final int white = 2131034714;

    private color() {}
  }

  public static final class drawable {
    public static final int buttoncancel = 2131165280;

    public static final int buttonsave = 2131165281;

    public static final int ic_launcher_background = 2131165289;

    public static final int ic_launcher_foreground = 2131165290;

    public static final int pass = 2131165339;

    public static final int warning = 2131165344;

    private drawable() {}
  }

  public static final class id {
    public static final int activity_main_vv_player = 2131230790;

    public static final int bntSave = 2131230814;

    public static final int btn_cancel = 2131230820;

    public static final int btn_ok = 2131230821;

    public static final int connectedIndicator = 2131230852;

    public static final int constraintLayout = 2131230854;

    public static final int edtDatabaseName = 2131230905;

    public static final int edtInstance = 2131230906;

    public static final int edtIpAddress = 2131230907;

    public static final int edtPass = 2131230908;

    public static final int edtPassword = 2131230909;

    public static final int edtPort = 2131230910;

    public static final int edtTime = 2131230911;

    public static final int edtUsername = 2131230912;

    public static final int edtnumberOfDays = 2131230913;

    public static final int image_flipper = 2131230960;

    public static final int imgView = 2131230961;

    public static final int info = 2131230964;

    public static final int screenSaver = 2131231093;

    public static final int screenWarning = 2131231094;

    public static final int txtDescription = 2131231201;

    public static final int txtNotFount = 2131231202;

    public static final int txtPrice = 2131231203;

    public static final int updatedIndicator = 2131231208;

    private id() {}
  }

  public static final class layout {
    public static final int activity_configuration = 2131427356;

    public static final int activity_main = 2131427357;

    public static final int pinlayout = 2131427428;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launch = 2131492864;

    public static final int ic_launch_foreground = 2131492865;

    public static final int ic_launch_round = 2131492866;

    public static final int ic_launcher = 2131492867;

    public static final int ic_launcher_round = 2131492868;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 2131623964;

    private string() {}
  }

  public static final class style {
    public static final int Theme_RosePharmacyPV = 2131690077;

    private style() {}
  }

  public static final class xml {
    public static final int backup_rules = 2131820544;

    public static final int data_extraction_rules = 2131820545;

    private xml() {}
  }
}
