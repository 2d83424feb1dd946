/*
 * Detects a locale change across launches: with en_US stored and fr_FR current it writes fr_FR and
 * answers true; on the first run "" never matches, so the answer is true.
 */
package prireto.htc.one.x;

import android.content.Context;

import java.util.Locale;

public class UserUtils {

	/** Stores the current locale; answers true when it differs from the one stored before. */
	public static boolean saveLocale(Context con) {
		Settings localeSett = new Settings("Locale");
		String locale = Locale.getDefault().toString();
		if (locale.equals(localeSett.ReadSettings(con)))
			return false;
		localeSett.WriteSettings(con, locale);
		return true;
	}
}
