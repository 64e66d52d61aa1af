/*
 * Holds one compile-time constant, DEBUG, fixed to true.
 */
package cn.syrelia.xueba;

public final class DebugConfig {
  public static final boolean DEBUG = true;
}
