package com.renvanix.util;

import java.util.UUID;

/**
 * Helper class for dealing with UUIDs.
 */
public class UuidUtils {

    /**
     * @return a long representing the higher order 64 bits of the random generated 128-bit UUID
     */
    public static long randomLong() {
        // Bits of a random UUID, so the value may be negative.
        return UUID.randomUUID().getMostSignificantBits();
    }

}
