/*
 * Maps an ad type number to a name for logging: 1 to 4 give NONE, BANNER, INTERSTITIAL and
 * REWARDED_VIDEO, and other values give "null".
 */
package app.ads.response;

public final class AdTypeNames {
    public static String typeName(int adType) {
        if (adType == 1) {
            return "NONE";
        } else if (adType == 2) {
            return "BANNER";
        } else if (adType == 3) {
            return "INTERSTITIAL";
        } else if (adType == 4) {
            return "REWARDED_VIDEO";
        } else {
            return "null";
        }
    }
}
