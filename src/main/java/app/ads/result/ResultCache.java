/*
 * Keeps ResultStream objects by key under the object's lock. put replaces any stream already
 * stored for that key, and remove drops the entry without closing its stream.
 */
package app.ads.result;

import logging.Logger;

import java.util.HashMap;

public final class ResultCache {

    public HashMap<String, ResultStream> entries;
    public Logger logger;

    public ResultCache(Logger logger) {
        this.logger = logger;
        entries = new HashMap<>();
    }

    public final synchronized void put(String key, ResultStream stream) {
        Logger.log("AdDataCache putting ad with key: " + key, 1);
        entries.put(key, stream);
    }

    public final synchronized void remove(String key) {
        entries.remove(key);
    }
}
