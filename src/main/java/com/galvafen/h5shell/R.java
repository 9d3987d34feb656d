package com.galvafen.h5shell;

/** Application-specific resources. */
public final class R {

  public static final class attr {
    public static final int SpinKitViewStyle = 0x7f010000;

    public static final int SpinKit_Color = 0x7f010001;
    public static final int SpinKit_Style = 0x7f010002;
  }

  public static final class drawable {
    public static final int xy_bg_dialog_white = 0x7f020000;
    public static final int xy_bkgd_gray_oval = 0x7f020001;
    public static final int xy_button_border = 0x7f020002;
    public static final int xy_button_border_normal = 0x7f020003;
    public static final int xy_button_border_pressed = 0x7f020004;
    public static final int xy_button_positive = 0x7f020005;
    public static final int xy_button_positive_normal = 0x7f020006;
    public static final int xy_button_positive_pressed = 0x7f020007;
    public static final int xy_ic_logo = 0x7f020008;
    public static final int xy_splash_health_advice = 0x7f020009;
  }

  public static final class id {
    public static final int ChasingDots = 0x7f030000;
    public static final int Circle = 0x7f030001;
    public static final int CubeGrid = 0x7f030002;
    public static final int DoubleBounce = 0x7f030003;
    public static final int FadingCircle = 0x7f030004;
    public static final int FoldingCube = 0x7f030005;
    public static final int MultiplePulse = 0x7f030006;
    public static final int MultiplePulseRing = 0x7f030007;
    public static final int Pulse = 0x7f030008;
    public static final int PulseRing = 0x7f030009;
    public static final int RotatingCircle = 0x7f03000a;
    public static final int RotatingPlane = 0x7f03000b;
    public static final int ThreeBounce = 0x7f03000c;
    public static final int WanderingCubes = 0x7f03000d;
    public static final int Wave = 0x7f03000e;
    public static final int bwv_main = 0x7f03000f;
    public static final int close_pay_web = 0x7f030010;
    public static final int pay_webview = 0x7f030011;
    public static final int qld_main_skv = 0x7f030012;
    public static final int qld_main_skv_label = 0x7f030013;
    public static final int xy_btn_cancel = 0x7f030014;
    public static final int xy_btn_confirm = 0x7f030015;
  }

  public static final class layout {
    public static final int activity_jsbridge_main = 0x7f040000;
    public static final int xy_dialog_exit_view = 0x7f040001;
  }

  public static final class mipmap {
    public static final int ic_launcher = 0x7f050000;
    public static final int ic_launcher_round = 0x7f050001;
  }

  public static final class string {
    public static final int app_name = 0x7f060000;
    public static final int qld_alert = 0x7f060001;
    public static final int qld_cancel = 0x7f060002;
    public static final int qld_config_empty = 0x7f060003;
    public static final int qld_error = 0x7f060004;
    public static final int qld_exit_confirm = 0x7f060005;
    public static final int qld_game_empty = 0x7f060006;
    public static final int qld_game_loading = 0x7f060007;
    public static final int qld_load_error = 0x7f060008;
    public static final int qld_no_network = 0x7f060009;
    public static final int qld_sure = 0x7f06000a;
  }

  public static final class style {
    public static final int SpinKitView = 0x7f070000;

    public static final int SpinKitView_ChasingDots = 0x7f070001;
    public static final int SpinKitView_Circle = 0x7f070002;
    public static final int SpinKitView_CubeGrid = 0x7f070003;
    public static final int SpinKitView_DoubleBounce = 0x7f070004;
    public static final int SpinKitView_FadingCircle = 0x7f070005;
    public static final int SpinKitView_FoldingCube = 0x7f070006;
    public static final int SpinKitView_Large = 0x7f070007;

    public static final int SpinKitView_Large_ChasingDots = 0x7f070008;
    public static final int SpinKitView_Large_Circle = 0x7f070009;
    public static final int SpinKitView_Large_CubeGrid = 0x7f07000a;
    public static final int SpinKitView_Large_DoubleBounce = 0x7f07000b;
    public static final int SpinKitView_Large_FadingCircle = 0x7f07000c;
    public static final int SpinKitView_Large_FoldingCube = 0x7f07000d;
    public static final int SpinKitView_Large_MultiplePulse = 0x7f07000e;
    public static final int SpinKitView_Large_MultiplePulseRing = 0x7f07000f;
    public static final int SpinKitView_Large_Pulse = 0x7f070010;
    public static final int SpinKitView_Large_PulseRing = 0x7f070011;
    public static final int SpinKitView_Large_RotatingCircle = 0x7f070012;
    public static final int SpinKitView_Large_RotatingPlane = 0x7f070013;
    public static final int SpinKitView_Large_ThreeBounce = 0x7f070014;
    public static final int SpinKitView_Large_WanderingCubes = 0x7f070015;
    public static final int SpinKitView_Large_Wave = 0x7f070016;
    public static final int SpinKitView_MultiplePulse = 0x7f070017;
    public static final int SpinKitView_MultiplePulseRing = 0x7f070018;
    public static final int SpinKitView_Pulse = 0x7f070019;
    public static final int SpinKitView_PulseRing = 0x7f07001a;
    public static final int SpinKitView_RotatingCircle = 0x7f07001b;
    public static final int SpinKitView_RotatingPlane = 0x7f07001c;
    public static final int SpinKitView_Small = 0x7f07001d;

    public static final int SpinKitView_Small_ChasingDots = 0x7f07001e;
    public static final int SpinKitView_Small_Circle = 0x7f07001f;
    public static final int SpinKitView_Small_CubeGrid = 0x7f070020;
    public static final int SpinKitView_Small_DoubleBounce = 0x7f070021;
    public static final int SpinKitView_Small_FadingCircle = 0x7f070022;
    public static final int SpinKitView_Small_FoldingCube = 0x7f070023;
    public static final int SpinKitView_Small_MultiplePulse = 0x7f070024;
    public static final int SpinKitView_Small_MultiplePulseRing = 0x7f070025;
    public static final int SpinKitView_Small_Pulse = 0x7f070026;
    public static final int SpinKitView_Small_PulseRing = 0x7f070027;
    public static final int SpinKitView_Small_RotatingCircle = 0x7f070028;
    public static final int SpinKitView_Small_RotatingPlane = 0x7f070029;
    public static final int SpinKitView_Small_ThreeBounce = 0x7f07002a;
    public static final int SpinKitView_Small_WanderingCubes = 0x7f07002b;
    public static final int SpinKitView_Small_Wave = 0x7f07002c;
    public static final int SpinKitView_ThreeBounce = 0x7f07002d;
    public static final int SpinKitView_WanderingCubes = 0x7f07002e;
    public static final int SpinKitView_Wave = 0x7f07002f;

    public static final int xy_dialog_transparent = 0x7f070030;
  }

  public static final class styleable {
    public static final int[] SpinKitView = { 0x7f010001, 0x7f010002 };

    public static final int SpinKitView_SpinKit_Color = 0;
    public static final int SpinKitView_SpinKit_Style = 1;
  }
}
