/*
 * Shows the lost layout as a plain screen, with no state or input handling.
 */
package com.dz.lost.alarm;

import android.app.Activity;
import android.os.Bundle;

public class Lost extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lost);
	}
}
