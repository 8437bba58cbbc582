/*
 * Holds parsed ad responses by string key under the object's lock. putAd stores or replaces the
 * entry for a key, and takeAd removes and returns it, so a stored ad is handed out once.
 */
package app.ads.cache;

import app.ads.response.AdResponseInfo;
import logging.Logger;

import java.util.HashMap;

public final class AdDataCache {
    public final HashMap<String, AdResponseInfo> ads;
    public Logger logger;

    public AdDataCache(Logger logger) {
        this.logger = logger;
        ads = new HashMap<>();
    }

    public final synchronized AdResponseInfo takeAd(String key) {
        if (key == null) {
            return null;
        }
        return ads.remove(key);
    }

    public final synchronized void putAd(String key, AdResponseInfo adResponse) {
        Logger.log("AdDataCache putting ad with key: " + key, 1);
        ads.put(key, adResponse);
    }
}
