package com.milerex;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
