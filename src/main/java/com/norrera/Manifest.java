package com.norrera;

public final class Manifest {
  /**
   * Permission names here carry the application id com.norrera as prefix.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.norrera.permission.C2D_MESSAGE";
    public static final String EVDENOR_MESSAGE="com.norrera.permission.EVDENOR_MESSAGE";
  }
}
