/*
 * Holds constants only: ad unit ids for banner and interstitial ads, and two pairs of arrays that
 * drive string replacements on the content.
 */
package com.galretra.tadrissfrench.taalom_dati_faransaoui.config;

/**
 * Ad unit ids and the text rewrites applied to the bundled content.
 */
public class AppConfig {
    public static final String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static final String BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000001";
    public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000002";

    // Remote image URLs are rewritten pair by pair: each pattern becomes its replacement.
    public static final String[] IMAGE_URL_PATTERNS = {"http://"};
    public static final String[] IMAGE_URL_REPLACEMENTS = {"https://"};

    // HTML content: line breaks in the source become <br> before it is parsed.
    public static final String[] htmlEntityKeys = {"\n"};
    public static final String[] htmlEntityValues = {"<br>"};
}
