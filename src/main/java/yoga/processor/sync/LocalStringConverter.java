/*
 * Gives sync processors two ways to build a four-variant LocalString: from a transport string,
 * copying its four variants, or from one plain string repeated in every variant.
 */
package yoga.processor.sync;

import com.data.database.object.LocalString;
import com.renvanix.util.TransportLocalString;

public abstract class LocalStringConverter {

    protected LocalString toLocalString(TransportLocalString localString) {
        LocalString result = null;
        // Any exception while reading the variants, including one from a null argument, yields an
        // empty LocalString instead of failing the sync.
        try {
            result =
                    new LocalString(localString.getFirstVariant(), localString.getSecondVariant(),
                            localString.getThirdVariant(), localString.getFourthVariant());
        } catch (Exception e) {
            result = LocalString.createEmpty();
        }
        return result;
    }

    protected LocalString toLocalString(String localString) {
        LocalString result = null;
        try {
            result = new LocalString(localString, localString, localString, localString);
        } catch (Exception e) {
            result = LocalString.createEmpty();
        }
        return result;
    }
}
