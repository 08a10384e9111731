package com.dortaria.wallpaper;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
