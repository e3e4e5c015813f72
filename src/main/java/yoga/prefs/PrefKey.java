/*
 * Gives each preference entry the string name under which it is stored.
 */
package yoga.prefs;

public interface PrefKey {
	public String getKey();
}
