package evgeny.videovk;

/**
 * App-wide constants.
 */
public class Define {
    /** In-app product that unlocks the paid version (no ads). */
    public static final String PRODUCT_ID = "evgeny.videovk.paid_version";
}
