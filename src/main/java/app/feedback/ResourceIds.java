/*
 * Holds one int constant, feedback, assigned once in a static initializer.
 */
package app.feedback;

public final class ResourceIds {
  public static final int feedback;
  
  static {
    feedback = 2131558401;
  }
}
