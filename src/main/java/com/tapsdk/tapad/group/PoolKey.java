/*
 * Value key for a pool that combines the space id and format string, with equality and hashing
 * over both so it can key a map; format must be non-null, since the other key's format is
 * dereferenced in equals.
 */
package com.tapsdk.tapad.group;

import java.util.Objects;

final class PoolKey {

    final long spaceId;
    final String format;

    PoolKey(long spaceId, String format) {
        this.spaceId = spaceId;
        this.format = format;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PoolKey && ((PoolKey) other).spaceId == spaceId
                && ((PoolKey) other).format.equals(format);
    }

    @Override
    public int hashCode() {
        return Objects.hash(spaceId, format);
    }
}
