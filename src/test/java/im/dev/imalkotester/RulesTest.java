/*
 * Robolectric tests of the rules the screens rely on. They cover range filters on the body fields,
 * refusal of empty or zero data and the saveData switch. They also cover the country search,
 * editing and deleting drinks, result states outside a countdown, and cancelling the alarm.
 */
package im.dev.imalkotester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules that the jobs rest on. */
public class RulesTest extends AppTest {

	@Test
	public void fieldsKeepWholeNumbersWithinTheirRange() {
		imat().edit().putInt("country", GERMANY).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText weight = main.findViewById(R.id.weightValue);

		weight.setText("80");
		assertEquals("80", weight.getText().toString());
		// Appending 0 gives 800, above the field's maximum of 500. The filter then returns the
		// replaced span, empty for an append, so the text stays 80. Clearing passes because an
		// empty result is accepted.
		weight.getText().append("0");
		assertEquals("above 500", "80", weight.getText().toString());
		weight.getText().clear();
		assertEquals("", weight.getText().toString());
	}

	@Test
	public void emptyOrZeroBodyDataIsRefused() {
		imat().edit().putInt("country", GERMANY).putInt("length", 180).putInt("weight", 80).putInt("age", 30).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		((EditText) main.findViewById(R.id.weightValue)).setText("");
		// An empty weight and a zero age are both refused with the same toast; the toast is reset
		// between them so the second check sees a new one.
		main.findViewById(R.id.nextBt).performClick();
		assertEquals("Fill in height, weight and age", ShadowToast.getTextOfLatestToast());
		((EditText) main.findViewById(R.id.weightValue)).setText("80");
		((EditText) main.findViewById(R.id.ageValue)).setText("0");
		ShadowToast.reset();
		main.findViewById(R.id.nextBt).performClick();
		assertEquals("Fill in height, weight and age", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void bodyDataIsNotKeptWithSaveDataOff() {
		settings().edit().putBoolean("saveData", false).commit();
		Intent drinks = drinksIntent();

		assertEquals(180, drinks.getIntExtra("length", 0));
		// drinksIntent saved 180 and 80 beforehand. With saveData off, Next overwrites them with 0
		// rather than removing them, since removal would return the default -1.
		assertEquals(0, imat().getInt("length", -1));
		assertEquals(0, imat().getInt("weight", -1));
	}

	@Test
	public void countryFilterMatchesTheStartOfNamesAndKeepsTheirIndexes() throws Exception {
		PrefList countries = Robolectric.buildActivity(PrefList.class).setup().get();
		EditText search = countries.findViewById(R.id.search_box);
		Adapter adapter = ((ListView) countries.findViewById(R.id.list)).getAdapter();

		// Matching ignores case: "UNI" finds two names, and the second keeps 23, its index in the
		// full 24-country list.
		search.setText("UNI");
		idleUntil(() -> adapter.getCount() == 2);
		assertEquals(2, adapter.getCount());
		assertEquals("United States", ((CountriesModel) adapter.getItem(1)).getName());
		assertEquals(23, ((CountriesModel) adapter.getItem(1)).getPos());
		// "kingdom" begins no name, so nothing matches; clearing the box brings back all 24.
		search.setText("kingdom");
		idleUntil(() -> adapter.getCount() == 0);
		assertEquals(0, adapter.getCount());
		search.setText("");
		idleUntil(() -> adapter.getCount() == 24);
		assertEquals(24, adapter.getCount());
	}

	@Test
	public void drinksAreEditedAndDeletedFromTheirMenu() {
		DrinksActivity drinks = Robolectric.buildActivity(DrinksActivity.class, drinksIntent()).setup().get();
		ListView list = drinks.findViewById(R.id.drinksList);

		// A tap on a row opens a menu whose item 0 edits and item 1 deletes; the edit dialog
		// reuses the add button, relabelled Save.
		shadowOf(list).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Dialog edit = ShadowDialog.getLatestDialog();
		idle();
		Button save = edit.findViewById(R.id.btAdd);
		assertEquals("Save", save.getText().toString());
		EditText amount = edit.findViewById(R.id.alcoholAmount);
		assertEquals("500", amount.getText().toString());
		amount.setText("");
		save.performClick();
		// An empty amount leaves the dialog open; 250 ml then replaces the beer's 500 and selects
		// the stakan_two image.
		assertTrue("an empty amount is not saved", edit.isShowing());
		amount.setText("250");
		save.performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("250 ml", text(drinks, R.id.alAmount));
		assertEquals(R.drawable.stakan_two, image(drinks.findViewById(R.id.imageView1)));
		// The beer row is kept to be passed back as a recycled view below.
		View beerRow = list.getAdapter().getView(0, null, list);

		shadowOf(list).performItemClick(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(0, list.getAdapter().getCount());
		drinks.findViewById(R.id.nextBt).performClick();
		// With no drinks left, Next only shows a toast.
		assertEquals("Add at least one drink", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(drinks).getNextStartedActivity());

		drinks.findViewById(R.id.btAdd).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		idle();
		((EditText) add.findViewById(R.id.alcoholValue)).setText("0");
		((EditText) add.findViewById(R.id.alcoholAmount)).setText("0");
		add.findViewById(R.id.btAdd).performClick();
		// A drink of 0 % and 0 ml, drawn into the recycled beer row, must show empty strength and
		// amount texts rather than the beer's old ones.
		View zeroRow = list.getAdapter().getView(0, beerRow, list);
		assertEquals("", ((TextView) zeroRow.findViewById(R.id.alAlcohol)).getText().toString());
		assertEquals("", ((TextView) zeroRow.findViewById(R.id.alAmount)).getText().toString());
	}

	@Test
	public void resultOutsideTheCountdownShowsItsState() {
		// 50 ml at 5 % had just now stays under Germany's 0.5 ‰, giving the green image, a zero
		// countdown and no alarm box.
		ResultActivity under = Robolectric.buildActivity(ResultActivity.class,
				resultIntent(0, new String[] { "5" }, new String[] { "50" })).create().get();
		assertEquals(R.drawable.green, image(under.findViewById(R.id.imgColor)));
		assertEquals("The level is now under the limit", text(under, R.id.endTime));
		assertEquals("00:00:00", text(under, R.id.chronometr));
		assertEquals(View.GONE, under.findViewById(R.id.checkBox1).getVisibility());

		ResultActivity emergency = Robolectric.buildActivity(ResultActivity.class,
				resultIntent(0, new String[] { "40" }, new String[] { "1050" })).create().get();
		// 1050 ml at 40 % gives 3.18 ‰ and the poisoning state, without an alarm box; 1300 ml
		// reaches the lethal state.
		assertEquals("3.18\u2030", text(emergency, R.id.alc_in_blood_value));
		assertEquals(R.drawable.cross, image(emergency.findViewById(R.id.imgColor)));
		assertEquals("Alcohol poisoning", text(emergency, R.id.chronometr));
		assertEquals("Get medical help", text(emergency, R.id.endTime));
		assertEquals(View.GONE, emergency.findViewById(R.id.checkBox1).getVisibility());

		ResultActivity death = Robolectric.buildActivity(ResultActivity.class,
				resultIntent(0, new String[] { "40" }, new String[] { "1300" })).create().get();
		assertEquals(R.drawable.cross, image(death.findViewById(R.id.imgColor)));
		assertEquals("Lethal level", text(death, R.id.chronometr));
		assertEquals("Call an ambulance at once", text(death, R.id.endTime));
	}

	@Test
	public void untickedAlarmIsCancelled() {
		ResultActivity result = Robolectric.buildActivity(ResultActivity.class,
				resultIntent(0, times(5, "40.0"), times(5, "50"))).setup().get();
		CheckBox alarm = result.findViewById(R.id.checkBox1);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) result.getSystemService(Context.ALARM_SERVICE));

		// Ticking schedules one alarm and stores "alarm" as true; unticking cancels it and removes
		// the key rather than storing false.
		alarm.setChecked(true);
		assertEquals(1, alarms.getScheduledAlarms().size());
		assertTrue(imat().getBoolean("alarm", false));
		alarm.setChecked(false);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(imat().contains("alarm"));
	}
}
