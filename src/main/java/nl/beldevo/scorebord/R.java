package nl.beldevo.scorebord;

public final class R {
  private R() {}

  public static final class drawable {
    public static int banner = 2131165263;

    public static int ic_launcher_background = 2131165278;

    private drawable() {}
  }

  public static final class id {
    public static int errorMessageView = 2131230802;

    public static int errorView = 2131230803;

    public static int retryCountdownView = 2131230837;

    public static int webView = 2131230900;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131492864;

    public static int ic_launcher_background = 2131492865;

    public static int ic_launcher_foreground = 2131492866;

    public static int ic_launcher_round = 2131492867;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131558428;

    private string() {}
  }

  public static final class xml {
    public static int network_security_config = 2131755008;

    private xml() {}
  }
}
