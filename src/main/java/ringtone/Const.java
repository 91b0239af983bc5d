package ringtone;

/**
 * Values shared by the adapter, SetTone and ActivityMain.
 */
public class Const {
    /** The tone chosen in an action row, kept until the permissions it needs are granted. */
    public static String selFile;
    /**
     * These are read together after a permission result, so they are set together.
     */
    public static String selTone;
    public static int selType;
    /** The media URI of the tone that SetTone registered for the contact picker's result. */
    public static String selUrl;
    /** Play and stop clicks counted toward the ad; it restarts at 1 when the ad shows. */
    public static int clickCount = 1;
    /** The click count at which the interstitial ad is shown. */
    public static final int adCount = 5;
}
