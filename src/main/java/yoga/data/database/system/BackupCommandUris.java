/*
 * Builds, once when the class loads, a URI under YogaProvider.baseUri with path
 * path_system_operation and COMMAND=command_backup, which SystemOperationTable.updateRows
 * recognises as a backup request.
 */
package yoga.data.database.system;

import android.net.Uri;

import yoga.data.database.YogaProvider;

public class BackupCommandUris {

    public static final Uri backupCommandUri;

    static {
        Uri base = YogaProvider.baseUri;
        Uri.Builder builder = Uri.withAppendedPath(base, "path_system_operation").buildUpon();
        builder.appendQueryParameter("COMMAND", "command_backup");
        backupCommandUri = builder.build();
    }
}
