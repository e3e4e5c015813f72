/*
 * Makes a random long id from the upper 64 bits of a random UUID.
 */
package yoga.util;

import java.util.UUID;

public class UuidUtils {

    public static long newRandomId() {
        UUID uuid = UUID.randomUUID();
        // A random UUID fixes its four version bits in this half, so the id carries 60 random
        // bits.
        return uuid.getMostSignificantBits();
    }

}
