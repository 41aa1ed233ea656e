package com.mivivik.uio;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
