/*
 * Treats null, empty and the text "null" in any letter case as blank.
 */
package yoga.util;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isBlankOrNull(String value) {
        return TextUtils.isEmpty(value) || value.toUpperCase().equals("NULL");
    }
}
