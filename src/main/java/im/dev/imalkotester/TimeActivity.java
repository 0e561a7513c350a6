/*
 * Lets the user pick the hour and minute of the drinks, then starts ResultActivity. It passes on
 * every extra received from DrinksActivity, plus the chosen moment in milliseconds as "time". The
 * screen is first switched to the saved "lang" locale.
 */
package im.dev.imalkotester;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Asks when the drinks were had and hands that moment on to ResultActivity as "time".
 */
public class TimeActivity extends Activity {

	private TimePicker timePicker;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		String languageToLoad = sp.getString("lang", Locale.getDefault().getLanguage());
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.activity_time);

		Calendar now = Calendar.getInstance();
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		// The picker starts at the present hour and minute, which getTime reads as today.
		timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(now.get(Calendar.MINUTE));

		Button btNext = (Button) findViewById(R.id.nextBt);
		btNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), ResultActivity.class);
				// Copying the incoming extras passes the body data, "values" and "amounts" on
				// unchanged.
				i.putExtras(getIntent());
				i.putExtra("time", getTime());
				startActivity(i);
			}
		});
	}

	// Today at the picked hour and minute, or the day before when that lies ahead of now.
	private long getTime() {
		Calendar now = Calendar.getInstance();
		Calendar cal = (Calendar) now.clone();
		cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
		cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// A picked time later than now must be yesterday: at 10:30, picking 23:00 gives 23:00 of
		// the day before. Picking 10:30 stays today, since the zeroed seconds keep it at or before
		// now.
		if (cal.after(now)) {
			cal.add(Calendar.DATE, -1);
		}
		return cal.getTimeInMillis();
	}
}
