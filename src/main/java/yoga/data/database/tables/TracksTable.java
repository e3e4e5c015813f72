/*
 * Passes "tracks" to TableHelper; no method here overrides the base class.
 */
package yoga.data.database.tables;

import com.data.database.provider.helper.TableHelper;

public class TracksTable extends TableHelper {

    public TracksTable() {
        super("tracks");
    }
}
