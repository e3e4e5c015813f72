/*
 * Wraps one SharedPreferences file, opened in private mode, behind keys of type T, where each
 * key's getKey supplies the stored name. Reads go straight to the preferences, while writes go
 * through edit, which returns an inner Editor whose put calls chain and only take effect once
 * commit or apply is called on it. Arrays of longs are stored as a JSON array string, read back by
 * getLongArray and extended by appendLong. Whether a write blocks is decided in commitEditor,
 * based on the platform level and the commitNow flag.
 */
package yoga.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;

public class PrefStore<T extends PrefKey> {

	private final SharedPreferences prefs;
	
	public PrefStore(final Context context, final String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public final String getString(final T key, final String defValue) {
        return prefs.getString(key.getKey(), defValue);
	}
	
	/**
	 * Behaves exactly like getString.
	 */
	public final String getStringValue(final T key, final String defValue) {
		return prefs.getString(key.getKey(), defValue);
	}
	
	public final int getInt(final T key, final int defValue) {
		return prefs.getInt(key.getKey(), defValue);
	}
	
	public final long getLong(final T key, final long defValue) {
		return prefs.getLong(key.getKey(), defValue);
	}

	public final boolean getBoolean(final T key, final boolean defValue) {
		return prefs.getBoolean(key.getKey(), defValue);
	}
	
	public final long[] getLongArray(final T key, final long[] defaultValue) {
		// The default is returned as the same reference when the key is absent or the stored text
		// is not valid JSON array text; for a saved "[3,5]" the result is a new array {3, 5}.
		long[] result = defaultValue;
		// This unbraced if guards the whole try block, so nothing is parsed unless the key exists.
		if (prefs.contains(key.getKey()))
	    try {
	        final JSONArray json = new JSONArray(prefs.getString(key.getKey(), ""));
	        final int len = json.length();
	        result = new long[len];
	        for (int i = 0; i < len; i++) {
	        	// optLong gives 0 for an entry that is not a number, so a saved "[4,\"x\"]" reads
	        	// back as {4, 0} instead of failing.
	        	result[i] = json.optLong(i);
	        }
        } catch (final JSONException e) {}
		return result;
	}

    public void clear() {
        // Clearing is always written synchronously, so the file is empty once this returns.
        commitEditor(prefs.edit().clear(), /*commitNow*/true);
    }
	
	/** 
	 * Commit editor asynchronously on supported (API 9 and above) systems 
	 * For < API 9 calls {@link SharedPreferences.Editor#commit()} synchronously 
	 * @param editor editor to apply 
	 */
	protected void applyEditor(final SharedPreferences.Editor editor) {
		commitEditor(editor, /*commitNow*/false);
	}

	/** 
	 * Commit editor asynchronously or synchronously on supported (API 9 and above) systems 
	 * For < API 9 calls {@link SharedPreferences.Editor#commit()} synchronously
	 * or If commitNow is true calls {@link SharedPreferences.Editor#commit()} 
	 * @param editor editor to apply 
	 */
	protected void commitEditor(final SharedPreferences.Editor editor, final boolean commitNow) {
		// apply is only available from API 9, so older platforms always use commit; on newer ones
		// apply updates memory at once and writes to disk in the background, while commit blocks
		// until the write is done.
		if (commitNow || Build.VERSION.SDK_INT < 9) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
	
	public final class Editor {

		private final SharedPreferences.Editor editor;
		
		/**
		 * Private, so an Editor can only be obtained from edit and always wraps an editor of this
		 * store's preferences.
		 */
		private Editor(final SharedPreferences.Editor editor) {
			this.editor = editor;
		}
		
		public final PrefStore<T>.Editor putString(final T key, final String value) {
			editor.putString(key.getKey(), value);
			return this;
		}
		
		public final PrefStore<T>.Editor putInt(final T key, final int value) {
			editor.putInt(key.getKey(), value);
			return this;
		}
		
		public final PrefStore<T>.Editor putLong(final T key, final long value) {
			editor.putLong(key.getKey(), value);
			return this;
		}

		public final PrefStore<T>.Editor putBoolean(final T key, final boolean value) {
			editor.putBoolean(key.getKey(), value);
			return this;
		}
				
		public final PrefStore<T>.Editor put(final T key, final String value) {
			return putString(key, value);
		}

		public final PrefStore<T>.Editor put(final T key, final int value) {
			return putInt(key, value);
		}

		public final PrefStore<T>.Editor put(final T key, final long value) {
			return putLong(key, value);
		}

		public final PrefStore<T>.Editor put(final T key, final boolean value) {
			return putBoolean(key, value);
		}

		public final PrefStore<T>.Editor appendLong(final T key, final long value) {
			// Reads the array already saved, not values pending in this editor, so two appends to
			// one key before saving keep only the last; with [1,2] saved, appending 7 stores
			// "[1,2,7]".
			final long[] tmp = getLongArray(key, new long[] {});
			final JSONArray src = new JSONArray();
			try {
				if (tmp != null && tmp.length > 0)
					for (int i = 0; i < tmp.length; i++)
						src.put(i, tmp[i]);
				// Index tmp.length is one past the copied values, so the new value lands at the
				// end; for an absent key it becomes the only element.
				src.put(tmp.length, value);
			} catch (Exception e) {}
			editor.putString(key.getKey(), src.toString());		
			return this;
		}
		
		public final void commit() {
			// Both commit and apply route to applyEditor, which passes commitNow as false, so on
			// API 9 and above neither call waits for the disk write.
			applyEditor(editor);
		}

		public final void apply() {
			applyEditor(editor);
		}
	}
	
	/**
	 * Each call opens a new underlying editor; its changes are kept apart from those of other
	 * editors until that editor's commit or apply is called.
	 */
	public PrefStore<T>.Editor edit() {
		return new Editor(prefs.edit());
	}
}
