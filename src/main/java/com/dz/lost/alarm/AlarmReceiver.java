/*
 * Receives the scheduled alarm broadcast and opens the LostPC code screen in a new task; if
 * starting it throws, shows an error toast and prints the trace.
 */
package com.dz.lost.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			
			Intent newIntent = new Intent(context, LostPC.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(newIntent);

		} catch (Exception e) {
			Toast.makeText(context, "Error.", Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}
	}
}
