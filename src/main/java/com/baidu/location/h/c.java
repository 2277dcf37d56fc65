/*
 * Holds fixed network-label strings and integer codes, and turns an integer type into one of those
 * labels. When l.a().c9() is true the type is not consulted at all.
 */
package com.baidu.location.h;

public final class c
{
  public static final String c = "3G";
  public static final String if_ = "4G";
  public static final String g = "unknown";
  public static final String do_ = "WIFI";
  public static final String h = "2G";
  public static final int case_ = 0;
  public static final int e = 1;
  public static final int byte_ = 10;
  public static final int a = 11;
  public static final int for_ = 12;
  public static final int try_ = 13;
  public static final int long_ = 14;
  public static final int void_ = 15;
  public static final int goto_ = 2;
  public static final int f = 3;
  public static final int int_ = 4;
  public static final int b_50 = 5;
  public static final int new_ = 6;
  public static final int else_ = 7;
  public static final int char_ = 8;
  public static final int d = 9;

  // Maps a mobile network type to its generation name, or "WIFI" while on Wi-Fi
  public static String a(int type)
  {
    String str;
    if (l.a().c9())
    {
      str = "WIFI";
    }
    else
    {
      // Example: type 13 gives "4G", type 8 gives "3G", type 7 gives "2G", and 0 or any value
      // outside 1 to 15 falls through to "unknown".
      switch (type)
      {
      case 1:
      case 2:
      case 4:
      case 7:
      case 11:
        str = "2G";
        break;
      case 3:
      case 5:
      case 6:
      case 8:
      case 9:
      case 10:
      case 12:
      case 14:
      case 15:
        str = "3G";
        break;
      case 13:
        str = "4G";
        break;
      default:
        str = "unknown";
        break;
      }
    }
    return str;
  }

  public static j a()
  {
    // Passes straight through whatever b.cU() returns; nothing is cached or checked here.
    return b.cU();
  }
}
