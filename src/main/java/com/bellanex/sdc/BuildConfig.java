package com.bellanex.sdc;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
