/*
 * Runs the code-entry screen that the alarm broadcast opens: a startup sound plays, then a looping
 * alarm keeps sounding until the right number sequence is entered. Digit and space buttons append
 * to one text view, reset empties it, and execute compares its whole text with two fixed strings.
 * The full sequence releases the sounds, plays the reset sound and finishes the screen. "815"
 * toggles music that pauses the alarms, and any other text swaps in a second looping alarm and
 * shows "Error". Completion listeners restart the main alarm once the startup sound or the music
 * ends, and the back key never closes the screen.
 */
package com.dz.lost.alarm;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class LostPC extends Activity {

	/** The alarm and music players, released when the screen is destroyed, as on a rotation. */
	private MediaPlayer[] players;

	/**
	 * Every player and the code view are locals captured by the listeners below, so all sound and
	 * entry state lives in these closures; the players field only keeps references for onDestroy.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code);

		MediaPlayer mpAlarm = MediaPlayer.create(this, R.raw.alarmtype1);
		MediaPlayer mpAlarm2 = MediaPlayer.create(this, R.raw.alarmtype2);
		MediaPlayer mpButton = MediaPlayer.create(this, R.raw.button);
		MediaPlayer mpExe = MediaPlayer.create(this, R.raw.execute);
		MediaPlayer mpReset = MediaPlayer.create(this, R.raw.reset);
		MediaPlayer mpMusic = MediaPlayer.create(this, R.raw.makeyourownkindofmusic);
		MediaPlayer mpLost = MediaPlayer.create(this, R.raw.lost);
		MediaPlayer mpTerminal = MediaPlayer.create(this, R.raw.terminalstartup);
		players = new MediaPlayer[] { mpAlarm, mpAlarm2, mpExe, mpMusic, mpLost, mpTerminal };
		
		// Holds the typed code; every button below either appends to its text, replaces it, or
		// reads it whole.
		final TextView code = (TextView) findViewById(R.id.codetxt);		

		Toast.makeText(LostPC.this, "System Failure!", Toast.LENGTH_SHORT).show();
		// The startup sound plays first, and its completion listener starts the main alarm, so
		// mpAlarm only begins after this sound ends.
		mpTerminal.start();
				
		// Main alarm loops once started
		mpAlarm.setLooping(true);		
		
		// Each completion listener resumes the main looping alarm. The startup and lost sounds
		// release their own player; the music is kept for the next "815".
		mpTerminal.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// The parameter shadows the outer mpTerminal but is the player that just finished, so
			// releasing it frees the startup sound.
			public void onCompletion(MediaPlayer mpTerminal) {
				mpTerminal.release();
				mpAlarm.start();
			}
		});
		
		mpMusic.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mpMusic) {
				mpAlarm.start();
			}
		});
		
		mpLost.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mpLost) {
				mpLost.release();
				mpAlarm.start();
			}
		});
		
		
		
		ImageButton execute = (ImageButton) findViewById(R.id.ImageButtonExe);
		execute.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the click and the execute sound start on every press, before the text is
				// checked.
				mpButton.start();
				mpExe.start();
				
				// The match is exact. Pressing 4, space, 8, space, 1, 5, space, 1, 6, space, 2, 3,
				// space, 4, 2 builds this string, since the space button adds three spaces; a
				// trailing space or any other spacing falls through to the error branch.
				if (code.getText().toString().equals("4   8   15   16   23   42")) {
					
					// mpReset is started only after these are released, so the reset sound is what
					// plays as the screen finishes.
					mpAlarm.release();				
					mpAlarm2.release();
					mpMusic.release();
					mpLost.release();
					mpExe.release();
					mpTerminal.release();
					mpReset.start();
					
					// Terminate LostPC Activity
					LostPC.this.finish();
					
				} else if (code.getText().toString().equals("815")) {
					
					// The entry is not cleared, so pressing execute again with this code toggles.
					// A second press stops the music and rewinds it, and the first press pauses
					// both alarms and plays it.
					if (mpMusic.isPlaying()) {
						// Pausing does not fire the music's completion listener, so the alarms
						// stay paused after this second press.
						mpMusic.pause();
						mpMusic.seekTo(0);
					} else {
						mpAlarm.pause();
						// mpAlarm2 only plays after a wrong code. Pausing it before it has started
						// would leave it unable to start.
						if (mpAlarm2.isPlaying()) {
							mpAlarm2.pause();
						}
						mpMusic.start();
					}			
					
					
				} else {
					
					// The main alarm is paused on every wrong code, so the second alarm replaces
					// it rather than sounding alongside it.
					mpAlarm.pause();
					
					// Both branches set the text to "Error", so digits typed next are appended to
					// "Error" and can never match until reset clears it.
					if (!mpAlarm2.isPlaying()) {
						code.setText("Error");
						mpAlarm2.start();
						// Looping keeps the second alarm sounding until "815" pauses it or the
						// correct code releases it.
						mpAlarm2.setLooping(true);
					} else {
						code.setText("Error");
						Toast.makeText(LostPC.this, "System Failure!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		ImageButton btn0 = (ImageButton) findViewById(R.id.ImageButton10);
		btn0.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each digit button appends its digit to whatever text is there, with no length
				// limit, and plays the click.
				code.setText(code.getText().toString() + "0");
				mpButton.start();
			}
		});

		ImageButton btn1 = (ImageButton) findViewById(R.id.imageButton1);
		btn1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				code.setText(code.getText().toString() + "1");
				mpButton.start();
			}
		});

		ImageButton btn2 = (ImageButton) findViewById(R.id.ImageButton01);
		btn2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				code.setText(code.getText().toString() + "2");
				mpButton.start();
			}
		});

		ImageButton btn3 = (ImageButton) findViewById(R.id.ImageButton02);
		btn3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				code.setText(code.getText().toString() + "3");
				mpButton.start();
			}
		});

		ImageButton btn4 = (ImageButton) findViewById(R.id.ImageButton03);
		btn4.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				code.setText(code.getText().toString() + "4");
				mpButton.start();
			}
		});

		ImageButton btn5 = (ImageButton) findViewById(R.id.ImageButton04);
		btn5.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				code.setText(code.getText().toString() + "5");
				mpButton.start();
			}
		});

		ImageButton btn6 = (ImageButton) findViewById(R.id.ImageButton05);
		btn6.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				code.setText(code.getText().toString() + "6");
				mpButton.start();
			}
		});

		ImageButton btn7 = (ImageButton) findViewById(R.id.ImageButton06);
		btn7.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				code.setText(code.getText().toString() + "7");
				mpButton.start();
			}
		});

		ImageButton btn8 = (ImageButton) findViewById(R.id.ImageButton07);
		btn8.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				code.setText(code.getText().toString() + "8");
				mpButton.start();
			}
		});

		ImageButton btn9 = (ImageButton) findViewById(R.id.ImageButton08);
		btn9.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				code.setText(code.getText().toString() + "9");
				mpButton.start();
			}
		});

		ImageButton btnSpace = (ImageButton) findViewById(R.id.ImageButtonSpace);
		btnSpace.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Three spaces, the separator used in the sequence that execute compares against.
				code.setText(code.getText().toString() + "   ");
				mpButton.start();
			}
		});

		ImageButton btnReset = (ImageButton) findViewById(R.id.ImageButtonReset);
		btnReset.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clears the entry, including a leftover "Error", and changes no sound except the
				// click.
				code.setText("");
				mpButton.start();
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (MediaPlayer player : players) {
			player.release();
		}
	}

	/**
	 * Not calling super keeps the back key from closing this screen; it only shows the failure
	 * toast.
	 */
	@Override
	public void onBackPressed() {
		Toast.makeText(LostPC.this, "System Failure!", Toast.LENGTH_SHORT)
				.show();
	}
}
