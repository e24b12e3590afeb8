/*
 * Keeps the splash delay as a mutable static string, "3" by default.
 */
package ir.telnono.tourismagency;

public final class SplashSettings {
    public static String DelaySplash = "3";
}
