package app.photo.core.util;

public class Constants {
    /** An interstitial is shown on every clickLimit-th click. */
    public static int clickLimit = 3;
    public static Boolean isMainStarted = Boolean.FALSE;
    public static String interstitialId = "interstitial_main";
    /** true asks for the immediate in-app update flow, false for the flexible one. */
    public static Boolean immediateUpdate = Boolean.FALSE;
    /**
     * false leaves the banner container empty.
     */
    public static boolean adsEnabled = true;
}
