/*
 * Each instance wraps one key of the private "Settings" preferences file, with values stored as
 * strings, and opens that file by name on every call.
 */
package prireto.htc.one.x;

import android.content.Context;

/**
 * One named value kept in the app's private preferences.
 */
public class Settings {
	private final String name;

	public Settings(String name) {
		this.name = name;
	}

	/** Answers the stored value, or "" when none is stored. */
	public String ReadSettings(Context con) {
		return con.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString(name, "");
	}

	public void WriteSettings(Context con, String value) {
		// commit writes synchronously, so another Settings with the same name reads the new value
		// at once.
		con.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString(name, value).commit();
	}
}
