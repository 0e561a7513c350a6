package im.dev.imalkotester;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the job and rule tests share: the app's preferences and the screens' intents. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	static final int GERMANY = 9; // limit 0.5 per mille

	SharedPreferences imat() {
		// The app's own store, opened in private mode: country, body data and the saved countdown.
		// settings() holds the preference screen's values.
		return RuntimeEnvironment.getApplication().getSharedPreferences("imat", 0);
	}

	SharedPreferences settings() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Male, 180 cm, 80 kg, 30 years saved and Germany chosen: MainActivity's Next gives DrinksActivity's intent. */
	Intent drinksIntent() {
		// commit, not apply, so the values are written before MainActivity reads them.
		imat().edit().putInt("country", GERMANY).putInt("length", 180).putInt("weight", 80)
				.putInt("age", 30).putInt("sex", 1).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.nextBt).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** The intent that TimeActivity sends for the given drinks of that male, had at the time picked. */
	Intent resultIntent(int hoursAgo, String[] values, String[] amounts) {
		imat().edit().putInt("country", GERMANY).commit();
		// TimeActivity is built directly from these extras, skipping MainActivity and
		// DrinksActivity.
		Intent drinks = new Intent(RuntimeEnvironment.getApplication(), TimeActivity.class)
				.putExtra("length", 180).putExtra("weight", 80).putExtra("age", 30).putExtra("sex", 1)
				.putExtra("values", values).putExtra("amounts", amounts);
		TimeActivity time = Robolectric.buildActivity(TimeActivity.class, drinks).setup().get();
		TimePicker picker = time.findViewById(R.id.timePicker);
		// Moves the picker back hoursAgo hours; the +24 keeps the sum from going negative. At
		// 01:xx with 3: (1 + 24 - 3) % 24 = 22, which lies ahead of now, so TimeActivity takes the
		// day before.
		picker.setCurrentHour((picker.getCurrentHour() + 24 - hoursAgo) % 24);
		time.findViewById(R.id.nextBt).performClick();
		return shadowOf(time).getNextStartedActivity();
	}

	static String[] times(int n, String value) {
		String[] values = new String[n];
		Arrays.fill(values, value);
		return values;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the filter's and the timers' threads to post to the main looper. */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 300 rounds of 10 ms, about 3 s. It never fails by itself, so callers assert
		// afterwards.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	static Set<Thread> timerThreads() {
		Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
		// java.util.Timer names its threads "Timer-" followed by a number.
		timers.removeIf(thread -> !thread.getName().startsWith("Timer-"));
		return timers;
	}

	/** Checks that the timer threads started since {@code before} end once their screen is destroyed. */
	static void assertTimersEnd(Set<Thread> before, Runnable destroy) throws InterruptedException {
		Set<Thread> started = timerThreads();
		started.removeAll(before);
		assertFalse("no timer started", started.isEmpty());
		destroy.run();
		for (Thread timer : started) {
			timer.join(3000);
			assertFalse("the timer outlives its screen", timer.isAlive());
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int image(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}
}
