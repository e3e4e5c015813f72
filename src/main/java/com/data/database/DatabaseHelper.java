/*
 * Manages the app's SQLite file through SQLiteOpenHelper, adding a first-open check that deletes a
 * file that cannot be opened and one retry that deletes a file whose creation has just failed. On
 * creation every registered table schema is created, and then the bundled asset database is copied
 * over the database path. On upgrade the tables are created, each schema's upgrade statements run,
 * and the asset is copied to external storage; any error other than a duplicate column drops and
 * rebuilds all tables. The createdNow, upgrading and upgradeFailed flags pass state between the
 * open, create and upgrade steps, and a listener hears each outcome.
 */
package com.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.data.AppSettings;
import com.data.database.schema.TableSchema;
import com.data.database.poses.MediaTable;
import com.data.database.poses.PosesTable;
import com.data.database.poses.PosesSequenceTable;
import com.data.database.poses.PoseTypeTable;
import com.data.database.poses.PracticePosesTable;
import com.data.database.poses.PracticeTable;
import com.data.database.poses.TransitionsTable;
import com.data.database.poses.FreezesTable;
import com.data.database.poses.PoseBenefitTable;
import com.data.database.poses.PoseContraindicationTable;
import com.data.database.poses.ImageTable;
import com.data.database.messages.MessagesTable;
import com.data.database.messages.UserTable;
import com.data.database.lookup.TypesTable;
import com.data.database.lookup.UploadFileTable;
import com.data.database.lookup.LevelsTable;
import com.data.database.lookup.BenefitsTable;
import com.data.database.lookup.ContraindicationsTable;
import com.data.database.albums.AlbumsTable;
import com.data.database.albums.AlbumTracksTable;
import com.data.database.albums.TracksTable;
import com.data.database.goals.CategoriesTable;
import com.data.database.goals.GoalsTable;
import com.data.database.goals.GoalsRelatedTable;
import com.data.database.goals.GoalsContraindicationsTable;
import com.data.database.goals.GoalsBenefitsTable;
import com.data.database.goals.GoalsTypesTable;
import com.data.database.goals.GoalsLessonsTable;
import com.data.database.lessons.LessonsTable;
import com.data.database.lessons.LessonBenefitsTable;
import com.data.database.lessons.LessonContraindicationsTable;
import com.data.database.lessons.LessonPointsTable;
import com.data.database.lessons.LessonRelatedTable;
import com.data.database.lessons.LessonTypesTable;
import com.data.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Read once when this class is initialised, so AppSettings.init must run before the class is
	 * first touched for its debug value to count here.
	 */
	private static final boolean debugLog = AppSettings.debug;
	
	private static final String DB_NAME = "yoga.db";

	private static final String TAG = DatabaseHelper.class.getSimpleName();
	
	/**
	 * Passed to SQLiteOpenHelper; when this is raised, the framework calls onUpgrade with the
	 * stored version as oldVersion and this value as newVersion.
	 */
	public static final int DB_VERSION = 14;
	
	/**
	 * A HashSet does not keep insertion order, so create, upgrade and drop statements run in hash
	 * order, not in the order registered below; no schema's statements may depend on another table
	 * being created first.
	 */
	public static final Collection<TableSchema> entities = new HashSet<TableSchema>();

    static {

		entities.add(new MediaTable());
		entities.add(new PosesTable());
		entities.add(new TransitionsTable());
		entities.add(new FreezesTable());
		entities.add(new PosesSequenceTable());
        entities.add(new MessagesTable());
        entities.add(new UserTable());
        entities.add(new UploadFileTable());
        entities.add(new LevelsTable());
        entities.add(new TypesTable());
        entities.add(new BenefitsTable());
        entities.add(new ContraindicationsTable());

		// poses practices
		entities.add(new PoseTypeTable());
		entities.add(new PracticeTable());
		entities.add(new PracticePosesTable());
		entities.add(new PoseBenefitTable());
		entities.add(new PoseContraindicationTable());

        // music
        entities.add(new AlbumsTable());
        entities.add(new AlbumTracksTable());
        entities.add(new TracksTable());

        // Goal -> lessons
        entities.add(new CategoriesTable());
        entities.add(new GoalsTable());
        entities.add(new GoalsRelatedTable());
        entities.add(new GoalsContraindicationsTable());
        entities.add(new GoalsBenefitsTable());
        entities.add(new GoalsTypesTable());
        entities.add(new GoalsLessonsTable());

        // lessons
        entities.add(new LessonsTable());

        entities.add(new LessonBenefitsTable());
        entities.add(new LessonContraindicationsTable());
        entities.add(new LessonPointsTable());
        entities.add(new LessonRelatedTable());
        entities.add(new LessonTypesTable());

        // images
        entities.add(new ImageTable());
	}
	
	private final Context context;

	/**
	 * Null until setListener is called; each callback site checks for null, so listening is
	 * optional.
	 */
	private DatabaseListener listener;

	/**
	 * Set in onUpgrade when a statement fails for a reason other than a duplicate column; nothing
	 * in this class sets it back to false.
	 */
	private boolean upgradeFailed = false;
	
	/**
	 * Set by onUpgrade before it reuses onCreate, so onCreate creates tables without copying the
	 * asset; nothing here clears it, so later onCreate calls on this instance also skip the copy.
	 */
	private volatile boolean upgrading = false;
	
	/**
	 * True once onCreate or onUpgrade has run within the current open attempt; retryOpen reads it
	 * to decide whether a failed open is worth deleting and retrying.
	 */
	private volatile boolean createdNow = false;
	
	/**
	 * Limits checkDatabase to the first open call on this instance.
	 */
	private volatile boolean firstOpen = true;
	
	/**
	 * Limits the delete-and-reopen recovery in retryOpen to a single attempt per instance.
	 */
	private volatile boolean retried = false;
	
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}
	
	
	/**
	 * Synchronized like the readable variant, so the first-open check, flag updates and retry run
	 * for one caller at a time.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return openDatabase(true);
	}
	
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return openDatabase(false);
	}
	
	/**
	 * Runs the pre-check once, then asks the framework to open; on any exception it logs and hands
	 * off to retryOpen, which either returns a database from a second open or throws.
	 */
	private SQLiteDatabase openDatabase(boolean writable) {
		if (firstOpen) {
			checkDatabase();
			firstOpen = false;
		}
		
		SQLiteDatabase database = null;
		try {
			// Cleared before the framework open, so a true value after a failure means creation or
			// upgrade started inside this attempt.
			createdNow = false;
			if (writable) {
				database = super.getWritableDatabase();
			} else {
				database = super.getReadableDatabase();
			}
		} catch (Exception e) {
			if (debugLog) {
				Logger.error(TAG, e.getMessage(), e);
			}

			database = retryOpen(e, writable);
		}
		return database;
	}
	
	/**
	 * Recovers only from a failure after creation began, and only once. For example, if a create
	 * statement throws midway through onCreate, createdNow is true and retried false, so the file
	 * is deleted and opened again, running onCreate from scratch. A repeat failure, or one raised
	 * before creation started, is wrapped in a RuntimeException with the original cause.
	 */
	private SQLiteDatabase retryOpen(Exception e, boolean writable) {
		if (!retried && createdNow) {
			retried = true;
			// seems we have some issues on database creating
			// delete it and try to open again
			deleteDb();
			if (writable) {
				return super.getWritableDatabase();
			}
			
			// This second open is not wrapped in a try, so an exception from it reaches the caller
			// as is.
			return super.getReadableDatabase();
		}
		
		if (debugLog) {
			Logger.info(TAG, "Failed to retry to open DB");
		}
		throw new RuntimeException("Failed to retry to open DB", e);
	}
	
	/**
	 * Closes this helper's database before deleting the file at the framework's database path. It
	 * returns true only when File.delete succeeds; with a null context it does nothing and returns
	 * false. Errors from close or delete are logged and swallowed.
	 */
	private boolean deleteDb() {
		boolean deleted = false;
		
		if (context != null) {
			try {
				this.close();
			} catch (Exception e) {
				if (debugLog) {
					Logger.error(TAG, "deleteDb: stop", e);
				}
			}
			
			File dbFile = context.getDatabasePath(DB_NAME);
			
			try {
				deleted |= dbFile.delete();
			} catch (Exception e) {
				if (debugLog) {
					Logger.error(TAG, "deleteDb: delete", e);
				}
			}
		}
		
		return deleted;
	}
	
	/**
	 * Opens an existing file directly, outside the helper, only to test it; if that open throws,
	 * the file is deleted so the framework creates a fresh one. A missing file is left for the
	 * framework to create.
	 */
	private void checkDatabase() {
		File dbFile = context.getDatabasePath(DB_NAME);
		if (dbFile.exists()) {
			
			SQLiteDatabase db = null;
			try {
				db = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e) {
				if (debugLog) {
					Logger.error(TAG, "checkOpenDatabase: openDatabase", e);
				}
				deleteDb();
			} finally {
				if (db != null) {
					try {
						db.close();
					} catch (Exception e) {
						if (debugLog) {
							Logger.error(TAG, "checkOpenDatabase: stop", e);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Each table is created before its index statements and then its getIndexStatements scripts,
	 * because those statements refer to the table. Any failing statement throws out of the loop
	 * and leaves the tables already created in place.
	 */
	private void createTables(SQLiteDatabase db) {
		String script = null;
		for (TableSchema entity : entities) {
			script = entity.getCreateSql();
			db.execSQL(script);
			
			if (debugLog) {
				Logger.debug(TAG, "onCreate: create, script=" + script);
			}
			for (String indexCreateScript : entity.indices()) {
				db.execSQL(indexCreateScript);

				if (debugLog) {
					Logger.debug(TAG, "onCreate: create index, script=" + indexCreateScript);
				}
			}
			// run init scripts
			for (String indexScript : entity.getIndexStatements()) {
				db.execSQL(indexScript);
				
				if (debugLog) {
					Logger.debug(TAG, "onCreate: init, script=" + indexScript);
				}
			}
		}
	}
	
	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		if (debugLog) {
			Logger.debug(TAG, "onCreate: DB_NAME=" + DB_NAME + ", DB_VERSION=" + DB_VERSION);
		}

		// Marks that creation has started, so a later failure in the same open can be recovered by
		// retryOpen.
		createdNow = true;
		createTables(db);
		
		if (!upgrading) {
			// copy default db
             try {
                 // Writes the bundled asset of the same name over the file at the database path. A
                 // missing asset or a write error is logged and ignored, leaving the empty tables
                 // just created.
                 copyAssetTo(context.getDatabasePath(DB_NAME).getAbsolutePath());
             } catch (IOException e) {
                 if (debugLog) {
                     Logger.info(TAG, "Error for copy default database");
                 }
             }
		}
	}

	
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	
		if (newVersion < oldVersion) {
			if (debugLog) {
				Logger.debug(TAG, "onUpgrade -> onDowngrade: oldVersion=" + oldVersion
						+ ", newVersion=" + newVersion);
			}
			onDowngrade(db, oldVersion, newVersion);
		
		} else {

            if (listener != null) {
                listener.onUpgradeStart();
            }

			if (debugLog) {
				Logger.debug(TAG, "onUpgrade: oldVersion=" + oldVersion
						+ ", newVersion=" + newVersion);
			}

			// create intermediate tables
			createdNow = true;
			upgrading = true;
			onCreate(db);
			
			String script = null;
			// execute upgrade 
			for (TableSchema entity : entities) {
				
				Collection<String> upgradeStatements = entity.getUpgradeStatements(oldVersion, newVersion);
				// Statements run one at a time; a failing statement is logged and the rest still
				// run.
				for (String upgrade : upgradeStatements) {
					script = upgrade;

					try {
						db.execSQL(upgrade);

					} catch (Exception e) {
						if (debugLog) {
							Logger.info(TAG, "onUpgrade error: " + e.getMessage());
						}
						
						// ignore duplication column modifications
						if (!e.getMessage().contains("duplicate column name")) {
							upgradeFailed = true;
						}
					}
					if (debugLog) {
						Logger.debug(TAG, "onUpgrade: upgrade, script=" + script);
					}
				}
			}

            try {
                // Writes a copy of the asset named yoga.db into the directory from getDbDirectory,
                // deleting any earlier copy first; the open database file is not touched, and an
                // IOException is only logged.
                File dbCopy = new File(getDbDirectory(),  DB_NAME );
                if (dbCopy.exists()) {
                    dbCopy.delete();
                }
                copyAssetTo(dbCopy.getAbsolutePath());
            } catch (IOException e) {
                if (debugLog) {
                    Logger.info(TAG, "Copy db for update error!!! " + e.getMessage());
                }
            }
		}
		// Listeners get onRecreate in place of onUpgradeDone. After a downgrade routed through
		// this method with no failure, a set listener hears onRecreate from onDowngrade and then
		// onUpgradeDone here.
		if (upgradeFailed) {
			// Any real upgrade error drops every table and rebuilds empty tables on the open
			// connection.
			for (TableSchema entity : entities) {
				db.execSQL(entity.getDropSql());
			}
			createTables(db);
			if (listener != null) {
				listener.onRecreate();
			}
		} else if (listener != null) {
            listener.onUpgradeDone();
        }
	}

    /**
     * External storage directory if it is mounted, otherwise the external cache directory.
     *
     * @return a File object.
     */
    public File getDbDirectory() {
        // A read-only mount still returns the storage root, where writing the copy fails with an
        // IOException that onUpgrade logs and ignores.
        final String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
            return Environment.getExternalStorageDirectory();
        }
        return getCacheDirectory();
    }

    /**
     * The application's external cache directory.
     *
     * @return a File pointer
     */
    public File getCacheDirectory() {
        // Context.getExternalCacheDir returns null when shared storage is unavailable, so callers
        // may get null here.
        return context.getExternalCacheDir();
    }

	
	/**
	 * The framework calls this when the stored version is above DB_VERSION. It drops every
	 * registered table and rebuilds through onCreate, which also copies the asset unless an
	 * upgrade ran earlier on this instance, then sends onRecreate.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// downgrade -> recreate schema

		if (debugLog) {
			Logger.debug(TAG, "onDowngrade: oldVersion=" + oldVersion
					+ ", newVersion=" + newVersion);
		}

		// drop all tables
		String script = null;
		for (TableSchema entity : entities) {
			script = entity.getDropSql();
			db.execSQL(script);
			
			if (debugLog) {
				Logger.debug(TAG, "onDowngrade: drop, script= table=" + entity.getDropSql());
			}
		}
		// execute onCreate
		onCreate(db);
		if (listener != null) {
			listener.onRecreate();
		}
	}
	
	/**
	 * Does nothing if the file exists. Otherwise, opening it makes the framework create it and run
	 * onCreate, which already copies the asset; the asset is then copied over the path a second
	 * time, and any IOException is ignored.
	 */
	public void ensureDatabase() {
		if (!databaseExists()) {
			this.getReadableDatabase();
            try {
                copyAssetTo(context.getDatabasePath(DB_NAME).getAbsolutePath());
            } catch (IOException e) {
                // ignore
            }
		}
	}
	
	private boolean databaseExists() {
		return context.getDatabasePath(DB_NAME).exists();
	}

    /**
	 * Copy the database from assets to the given file path
	 */
	protected void copyAssetTo(String filePath) throws IOException {

        // The asset must carry exactly the DB_NAME file name; the FileOutputStream creates or
        // truncates the target before bytes are copied in 1 KB chunks until read returns 0 or -1.
        InputStream input = context.getAssets().open(DB_NAME);
        OutputStream output = new FileOutputStream(filePath);

        byte[] buffer = new byte[1024];
        int size;
        while ((size = input.read(buffer)) > 0) {
            output.write(buffer, 0, size);
        }
        output.flush();
        output.close();
        input.close();
	}

	/**
	 * Must be set before the first open to hear callbacks raised during an upgrade or downgrade in
	 * that open.
	 */
	public void setListener(DatabaseListener listener) {
		this.listener = listener;
	}
	
	
	/**
	 * onUpgradeStart fires before any upgrade statement, onUpgradeDone after an upgrade with no
	 * real error, and onRecreate after a downgrade or a failed upgrade has rebuilt the tables.
	 */
	public interface DatabaseListener {
		void onRecreate();

        void onUpgradeDone();

        void onUpgradeStart();
	}
}
