/*
 * Holds two fixed int constants that other code reads by name.
 */
package io.meltelor.image;

public final class ResourceIds {
  public static final int firstValue = 2131034164;

  public static final int secondValue = 2131034411;
}
