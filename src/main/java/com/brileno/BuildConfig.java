package com.brileno;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
