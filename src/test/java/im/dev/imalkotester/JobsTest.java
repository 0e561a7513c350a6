/*
 * Robolectric tests that walk through each job of the app in the order the screens start one
 * another. Each screen is built from the intent the previous one started, using AppTest's helpers.
 * The tests check the views, the "imat" preferences, the alarms and the next intent.
 */
package im.dev.imalkotester;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One test for each job of the app, started as the app starts it. */
public class JobsTest extends AppTest {

	@Test
	public void startAppliesTheLanguageAndShowsTheBodyForm() {
		// The language is stored before MainActivity is built, since the screen reads it when
		// created; the Russian hint proves it was applied.
		settings().edit().putString("lang", "ru").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		EditText length = main.findViewById(R.id.lengthValue);
		assertEquals(View.VISIBLE, length.getVisibility());
		assertEquals("Рост, см", length.getHint().toString());
		// No toast may be shown on start; any toast fails the test with the analytics message.
		assertNull("the analytics hit failed", ShadowToast.getLatestToast());
	}

	@Test
	public void countryIsChosenInPrefListAndCheckedWhenReopened() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No country is saved here, and the first intent MainActivity starts is used to open
		// PrefList.
		Intent prefList = shadowOf(main).getNextStartedActivity();
		PrefList countries = Robolectric.buildActivity(PrefList.class, prefList).setup().get();
		ListView list = countries.findViewById(R.id.list);
		assertEquals(24, list.getAdapter().getCount());

		((EditText) countries.findViewById(R.id.search_box)).setText("ger");
		// The filter posts from another thread, so the test waits until both the adapter and the
		// drawn list hold the single match.
		idleUntil(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		ViewGroup germany = (ViewGroup) list.getChildAt(0);
		assertEquals("0.5 \u2030", ((TextView) germany.getChildAt(1)).getText().toString());
		// Child 1 of a row holds the limit in per mille and child 2 the radio button; tapping the
		// row stores index 9 under "country" and closes the list.
		germany.performClick();

		assertEquals(GERMANY, imat().getInt("country", -1));
		assertTrue(countries.isFinishing());
		PrefList reopened = Robolectric.buildActivity(PrefList.class, prefList).setup().get();
		ListView again = reopened.findViewById(R.id.list);
		// The row is built from the adapter at Germany's index, without scrolling the list.
		ViewGroup row = (ViewGroup) again.getAdapter().getView(GERMANY, null, again);
		assertTrue(((RadioButton) row.getChildAt(2)).isChecked());
	}

	@Test
	public void bodyDataIsSavedAndHandedToDrinks() {
		imat().edit().putInt("country", GERMANY).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Tapping the inactive woman icon shows the active one; the intent then carries sex 2.
		main.findViewById(R.id.woman_inactive).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.woman_active).getVisibility());

		main.findViewById(R.id.lengthBt).performClick();
		SeekBar seek = main.findViewById(R.id.lengthSeek);
		assertEquals(View.VISIBLE, seek.getVisibility());
		// The seek bar writes its progress into the length field, and tapping that field hides the
		// bar again.
		seek.setProgress(180);
		assertEquals("180", text(main, R.id.lengthValue));
		main.findViewById(R.id.lengthValue).performClick();
		assertEquals(View.GONE, seek.getVisibility());
		((EditText) main.findViewById(R.id.weightValue)).setText("80");
		((EditText) main.findViewById(R.id.ageValue)).setText("30");
		main.findViewById(R.id.nextBt).performClick();

		Intent drinks = shadowOf(main).getNextStartedActivity();
		assertEquals(DrinksActivity.class.getName(), drinks.getComponent().getClassName());
		assertEquals(180, drinks.getIntExtra("length", 0));
		assertEquals(80, drinks.getIntExtra("weight", 0));
		assertEquals(30, drinks.getIntExtra("age", 0));
		assertEquals(2, drinks.getIntExtra("sex", 0));
		// A new MainActivity shows the saved weight and sex, proving that Next stored them.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("80", text(again, R.id.weightValue));
		assertEquals(View.VISIBLE, again.findViewById(R.id.woman_active).getVisibility());
	}

	@Test
	public void drinksAreAddedAndHandedToTime() {
		DrinksActivity drinks = Robolectric.buildActivity(DrinksActivity.class, drinksIntent()).setup().get();
		ListView list = drinks.findViewById(R.id.drinksList);
		// The list starts with one beer row of 500 ml, drawn with the stakan_three image.
		assertEquals(1, list.getChildCount());
		assertEquals("Beer", text(drinks, R.id.alName));
		assertEquals(R.drawable.stakan_three, image(list.getChildAt(0).findViewById(R.id.imageView1)));

		drinks.findViewById(R.id.btAdd).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(R.id.selectAlcoholName)).setSelection(4);
		// Spinner entry 4 fills in 40 % and 50 ml; idling lets the selection callback run first.
		idle();
		assertEquals("40", ((EditText) dialog.findViewById(R.id.alcoholValue)).getText().toString());
		assertEquals("50", ((EditText) dialog.findViewById(R.id.alcoholAmount)).getText().toString());
		TypedValue background = new TypedValue();
		dialog.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		int textColor = ((EditText) dialog.findViewById(R.id.alcoholValue)).getCurrentTextColor();
		// The text must be more than 0.5 lower in luminance than the dialog background, so entries
		// stay readable.
		assertTrue("dark text on a dark dialog", Color.luminance(background.data) - Color.luminance(textColor) > 0.5f);
		dialog.findViewById(R.id.btAdd).performClick();
		idle();
		assertEquals(2, list.getChildCount());
		assertEquals(R.drawable.stakan, image(list.getChildAt(1).findViewById(R.id.imageView1)));

		drinks.findViewById(R.id.nextBt).performClick();
		Intent time = shadowOf(drinks).getNextStartedActivity();
		assertEquals(TimeActivity.class.getName(), time.getComponent().getClassName());
		// Strengths travel as decimal strings and amounts as whole-number strings, in list order.
		assertArrayEquals(new String[] { "5.0", "40.0" }, time.getStringArrayExtra("values"));
		assertArrayEquals(new String[] { "500", "50" }, time.getStringArrayExtra("amounts"));
		assertEquals(180, time.getIntExtra("length", 0));
	}

	@Test
	public void timePickedIsHandedToResultWithTheDrinks() {
		long now = System.currentTimeMillis();
		// With 23 hours ago, the helper sets the picker an hour ahead of the clock. At 14:20:35
		// the picker shows 15:20 and "time" becomes yesterday at 15:20:00. That is 23 h 35 s
		// before now, inside the one-minute tolerance.
		Intent result = resultIntent(23, new String[] { "40.0" }, new String[] { "50" });

		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		assertArrayEquals(new String[] { "50" }, result.getStringArrayExtra("amounts"));
		assertEquals(80, result.getIntExtra("weight", 0));
		// an hour ahead of now on the clock: the day before
		assertTrue(Math.abs(now - 23 * 3600000L - result.getLongExtra("time", 0)) < 60000);
	}

	@Test
	public void resultShowsTheLevelAndItsCountdown() throws Exception {
		// Five drinks of 50 ml at 40 %, had an hour ago by the 80 kg man. The screen is only
		// created, and the timer threads that appear are compared with those running before.
		Intent intent = resultIntent(1, times(5, "40.0"), times(5, "50"));
		Set<Thread> timers = timerThreads();
		ActivityController<ResultActivity> screen = Robolectric.buildActivity(ResultActivity.class, intent).create();
		ResultActivity result = screen.get();

		// The level is shown at two decimals, 0.7582938388625593 giving 0.76 ‰, while Next saves
		// the full value as "alcohol".
		assertEquals("0.76\u2030", text(result, R.id.alc_in_blood_value));
		assertEquals(R.drawable.red, image(result.findViewById(R.id.imgColor)));
		assertEquals("0.5\u2030 (Germany)", text(result, R.id.dop_alc_value));
		// The countdown reads 07:12 in hours and minutes, while the saved "end" lies 6 h 12 min
		// from now, within a minute.
		assertTrue(text(result, R.id.chronometr), text(result, R.id.chronometr).startsWith("07:12:"));
		result.findViewById(R.id.nextBt).performClick();
		assertEquals("0.7582938388625593", imat().getString("alcohol", ""));
		long end = imat().getLong("end", 0);
		assertTrue(Math.abs(System.currentTimeMillis() + (6 * 60 + 12) * 60000L - end) < 60000);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(end);
		// The end time begins with the day of the month and that month's name from R.array.month.
		assertTrue(text(result, R.id.endTime).startsWith(cal.get(Calendar.DATE) + " "
				+ result.getResources().getStringArray(R.array.month)[cal.get(Calendar.MONTH)]));

		// The test waits until a timer tick changes the level, then expects 0.72 ‰.
		idleUntil(() -> !text(result, R.id.alc_in_blood_value).equals("0.76\u2030"));
		assertEquals("an hour later", "0.72\u2030", text(result, R.id.alc_in_blood_value));
		assertTimersEnd(timers, screen::destroy);
	}

	@Test
	public void alarmTellsWhenTheLevelIsUnderTheLimit() throws Exception {
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
				resultIntent(0, times(5, "40.0"), times(5, "50"))).setup().get();
		((CheckBox) result.findViewById(R.id.checkBox1)).setChecked(true);

		// Ticking the alarm box schedules one alarm at the saved "end". Firing its PendingIntent
		// runs AlarmReceiver, whose notification text is checked.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) result.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(imat().getLong("end", 0), alarm.triggerAtTime);
		alarm.operation.send();
		idle();
		NotificationManager notifications = (NotificationManager) result.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("The level is now under the limit", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void savedCountdownOpensCurrentAndIsCleared() throws Exception {
		// A countdown saved 2 h 30 s ahead, with its level and the alarm on, makes MainActivity
		// open CurrentActivity. The extra 30 s keeps the readout at 02:00 for the seconds the test
		// takes.
		imat().edit().putInt("country", GERMANY).putLong("end", System.currentTimeMillis() + 2 * 3600000L + 30000)
				.putLong("step", 360000).putString("alcohol", "0.7").putBoolean("alarm", true).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CurrentActivity.class.getName(), next.getComponent().getClassName());

		Set<Thread> timers = timerThreads();
		ActivityController<CurrentActivity> screen = Robolectric.buildActivity(CurrentActivity.class, next).create();
		CurrentActivity current = screen.get();
		assertTrue(text(current, R.id.chronometr), text(current, R.id.chronometr).startsWith("02:00:"));
		assertTrue(((CheckBox) current.findViewById(R.id.checkBox1)).isChecked());
		// The level appears only after a timer posts it, hence the wait.
		idleUntil(() -> !text(current, R.id.alc_in_blood_value).isEmpty());
		assertEquals("0.7\u2030", text(current, R.id.alc_in_blood_value));
		current.findViewById(R.id.nextBt).performClick();
		assertFalse(imat().contains("end"));
		assertTrue(current.isFinishing());
		assertTimersEnd(timers, screen::destroy);

		// A countdown ending 1.5 s ahead, with its ticks handled only after the end, must stop at
		// 00:00:00 with the green image and the under-limit text.
		imat().edit().putInt("country", GERMANY).putLong("end", System.currentTimeMillis() + 1500).commit();
		CurrentActivity ending = Robolectric.buildActivity(CurrentActivity.class, next).create().get();
		Thread.sleep(1600); // the ticks are handled late, after the end
		idleUntil(() -> image(ending.findViewById(R.id.imgColor)) == R.drawable.green);
		assertEquals("00:00:00", text(ending, R.id.chronometr));
		assertEquals("The level is now under the limit", text(ending, R.id.endTime));
	}

	@Test
	public void settingsChangeTheLanguageAndShare() {
		imat().edit().putInt("country", GERMANY).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Intent settings = shadowOf(main).getNextStartedActivity();
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, settings).setup().get();

		((ListPreference) prefs.findPreference("lang")).setValue("ru");
		// Setting the ListPreference stores "ru", so the DrinksActivity built at the end shows the
		// beer's name in Russian. The countries entry must open PrefList.
		assertEquals(PrefList.class.getName(), prefs.findPreference("countries").getIntent().getComponent().getClassName());
		prefs.findPreference("share").getOnPreferenceClickListener().onPreferenceClick(prefs.findPreference("share"));
		// Share starts a chooser around the share intent, whose subject is checked.
		Intent chooser = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Alcohol tester", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
				.getStringExtra(Intent.EXTRA_SUBJECT));
		DrinksActivity drinks = Robolectric.buildActivity(DrinksActivity.class, drinksIntent()).setup().get();
		assertEquals("Пиво", text(drinks, R.id.alName));
	}
}
