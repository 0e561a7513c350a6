/*
 * Builds the settings screen from R.xml.preferences in the language saved under "lang", or in the
 * device's language when none is saved, and gives the share entry its click action.
 */
package im.dev.imalkotester;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Settings: language, keeping the body data, the country and sharing the app.
 */
public class PreferencesActivity extends PreferenceActivity {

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
		// The locale is applied before the preferences are inflated, so their titles load in that
		// language.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		addPreferencesFromResource(R.xml.preferences);
		new ShareButton().setShareButton(this, findPreference("share"));
	}
}
