/*
 * Declares the app's custom permission name used for JPush messages.
 */
package com.priribex.car;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.priribex.car.permission.JPUSH_MESSAGE";
  }
}
