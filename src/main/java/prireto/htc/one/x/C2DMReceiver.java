/*
 * Records each reply twice, in the persisted Settings values read on later launches and in
 * splash's static fields used during this run, so both must change together.
 */
package prireto.htc.one.x;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the push service's answer to REGISTER and UNREGISTER.
 */
public class C2DMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context con, Intent intent) {
		String id = intent.getStringExtra("registration_id");
		// A reply that has neither extra, such as an error reply, changes nothing.
		if (id != null) {
			new Settings("C2DMRegistrationId").WriteSettings(con, id);
			new Settings("C2DMRetry").WriteSettings(con, "0");
			splash.C2DMRegistrationId = id;
			splash.C2DMRetry = false;
		} else if (intent.getStringExtra("unregistered") != null) {
			new Settings("C2DMRegistrationId").WriteSettings(con, "");
			splash.C2DMRegistrationId = null;
		}
	}
}
