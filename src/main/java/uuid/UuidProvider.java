/*
 * Returns a fresh random version 4 UUID string on each call; nothing is cached.
 */
package uuid;

import java.util.UUID;

public final class UuidProvider {
    /** A new random UUID on each call. */
    public String getUuid() {
        return UUID.randomUUID().toString();
    }
}
