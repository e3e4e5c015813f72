/*
 * Joins entity names into display strings. Type names go on one line separated by a bullet, and
 * contraindication names go one per line with blank entries dropped.
 */
package yoga.ui.util;

import android.text.TextUtils;

import com.marqode.yogaplus.R;

import java.util.List;

import yoga.YogaApplication;
import yoga.data.model.pose.mapping.data.ContraindicationEntity;
import yoga.data.model.pose.mapping.data.TypeEntity;

public class TextFormatUtils {
    private static final String bulletPoint;

    static {
        // Loaded once when the class initialises, so YogaApplication's instance must exist before
        // the class is first used.
        bulletPoint = YogaApplication.getInstance().getResources().getString(R.string.bullet_point);
    }

    /**
     * Treats null, the empty string and the literal text "null" as blank.
     */
    private static boolean isBlank(String o) {
        return TextUtils.isEmpty(o) || o.equals("null");
    }

    public static String joinTypeNames(List<TypeEntity> list) {
        String result = "";
        if (list == null || list.size() == 0) {
            return result;
        }
        int size = list.size();
        for (TypeEntity obj : list) {
            // size counts down the remaining items, so only the last one gets no separator. Three
            // names A, B, C produce A, bullet, B, bullet, C, with single spaces around each
            // bullet. Names are not checked for blanks here, and trim removes outer whitespace.
            if (--size > 0) {
                result += obj.getName() + " " + bulletPoint + " ";
            } else {
                result += obj.getName();
            }
        }
        return result.trim();
    }

    public static String joinContraindicationNames(List<ContraindicationEntity> list) {
        String result = "";
        if (list == null || list.size() == 0) {
            return result;
        }
        // The first non-blank name starts the result, and each later one is prefixed by a newline,
        // so the names A, "null", B give "A\nB". If every name is blank, the result is empty.
        for (ContraindicationEntity obj : list) {
            if (TextUtils.isEmpty(result)) {
                if (!isBlank(obj.getName()))
                    result += obj.getName();
            } else {
                if (!isBlank(obj.getName()))
                    result += "\n" + obj.getName();
            }
        }
        return result;
    }


}
