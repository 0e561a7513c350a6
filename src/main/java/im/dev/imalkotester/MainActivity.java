/*
 * Collects the user's sex, height, weight and age on one screen and passes them to DrinksActivity
 * once all three numbers are positive. onCreate applies the saved language and sends an analytics
 * screen view. It also starts two network fetches: RequestTask loads a link into bannerLink, and
 * loadBanner reads a remote flag that picks which banner to show. It then opens PrefList when no
 * country is stored, or CurrentActivity when a stored end time lies in the future. Each numeric
 * field pairs an EditText with a SeekBar and an icon, and bar movement writes its value back into
 * the text.
 */
package im.dev.imalkotester;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MainActivity extends Activity implements View.OnClickListener,
		View.OnFocusChangeListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Banner image view, looked up only when the remote flag reads "2".
	 */
	ImageView banner;
	private EditText lengthValue, weightValue, ageValue;
	private ImageView lengthBt, weightBt, ageBt, menActive, womanActive,
			menInActive, womanInActive;
	private SeekBar lengthSeek, weightSeek, ageSeek;
	private Button nextBt;
	/**
	 * sex holds 1 or 2 as set by checkSex. length, weight and age are rewritten from the text
	 * fields by validate, saveData and startDrinks.
	 */
	private int sex, length, weight, age;
	/**
	 * Mirror of the "saveData" switch in the default preferences, reread in onCreate and onResume.
	 * When it is false, saveData stores zeros for the three numbers.
	 */
	private Boolean saveData;
	/**
	 * spref is the private "imat" store holding body values, country and end time. sp is the
	 * default store holding the language and the saveData switch.
	 */
	private SharedPreferences spref, sp;
	/**
	 * Written by the banner download on a background thread and read in onPostExecute on the UI
	 * thread.
	 */
	private Bitmap bmp;
	/**
	 * Written by RequestTask's background thread and read by the banner click handler on the UI
	 * thread. It is volatile, so that thread sees the latest write. It stays empty until a fetch
	 * succeeds, and clicks do nothing meanwhile.
	 */
	volatile String bannerLink = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The language code comes from settings and falls back to the device language. Updating
		// the resource configuration before setContentView makes the layout inflate with strings
		// for that locale.
		String languageToLoad = sp.getString("lang", Locale.getDefault().getLanguage());
		Locale locale = new Locale(languageToLoad);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		setContentView(R.layout.activity_main);
		// A failure to get or send the tracker is shown as a toast instead of stopping onCreate.
		try {
			Tracker t = ((Analytics) getApplication())
					.getTracker(Analytics.TrackerName.APP_TRACKER);
			t.setScreenName("MyScreenName");
			t.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(),
					"Error" + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		// The fetched text is stored in bannerLink by the task itself; its onPostExecute does
		// nothing with the result.
		new RequestTask()
				.execute("http://ads.example/dev/android/ads_cicle/IMAlkotester/screen1/2/link");
		loadBanner();
		saveData = sp.getBoolean("saveData", true);
		spref = getSharedPreferences("imat", MODE_PRIVATE);
		// -1 marks that no country has been chosen yet, so the country list opens on top of this
		// screen.
		if (spref.getInt("country", -1) == -1) {
			Intent intent = new Intent(getApplicationContext(),
					PrefList.class);
			startActivity(intent);
		}
		// if have not end tracing go here !!!
		long currentTime = System.currentTimeMillis();
		long endTime = spref.getLong("end", 0);
		// "end" defaults to 0, so with nothing stored this check fails. A stored timestamp later
		// than now sends the user straight to CurrentActivity.
		if (endTime > currentTime) {
			Intent intent = new Intent(getApplicationContext(),
					CurrentActivity.class);
			startActivity(intent);
		}
		menActive = (ImageView) findViewById(R.id.men_active);
		menInActive = (ImageView) findViewById(R.id.men_inactive);
		womanActive = (ImageView) findViewById(R.id.woman_active);
		womanInActive = (ImageView) findViewById(R.id.woman_inactive);
		menActive.setOnClickListener(this);
		menInActive.setOnClickListener(this);
		womanActive.setOnClickListener(this);
		womanInActive.setOnClickListener(this);
		lengthValue = (EditText) findViewById(R.id.lengthValue);
		weightValue = (EditText) findViewById(R.id.weightValue);
		ageValue = (EditText) findViewById(R.id.ageValue);
		lengthBt = (ImageView) findViewById(R.id.lengthBt);
		weightBt = (ImageView) findViewById(R.id.weightBt);
		ageBt = (ImageView) findViewById(R.id.ageBt);
		lengthSeek = (SeekBar) findViewById(R.id.lengthSeek);
		weightSeek = (SeekBar) findViewById(R.id.weightSeek);
		ageSeek = (SeekBar) findViewById(R.id.ageSeek);
		lengthBt.setOnClickListener(this);
		weightBt.setOnClickListener(this);
		ageBt.setOnClickListener(this);
		lengthValue.setOnClickListener(this);
		weightValue.setOnClickListener(this);
		ageValue.setOnClickListener(this);
		lengthValue.setOnFocusChangeListener(this);
		weightValue.setOnFocusChangeListener(this);
		ageValue.setOnFocusChangeListener(this);
		// Typed values are limited to the same ranges as the matching seek bar maxima set below:
		// 0-300, 0-500 and 0-150.
		lengthValue.setFilters(new InputFilter[] { new InputFilterMinMax("0",
				"300") });
		weightValue.setFilters(new InputFilter[] { new InputFilterMinMax("0",
				"500") });
		ageValue.setFilters(new InputFilter[] { new InputFilterMinMax("0",
				"150") });
		lengthSeek.setMax(300);
		weightSeek.setMax(500);
		ageSeek.setMax(150);
		lengthSeek.setOnSeekBarChangeListener(this);
		weightSeek.setOnSeekBarChangeListener(this);
		ageSeek.setOnSeekBarChangeListener(this);
		nextBt = (Button) findViewById(R.id.nextBt);
		nextBt.setOnClickListener(this);
	}


	/**
	 * Reads a remote flag file on a plain thread, then branches on the UI thread. "1" hands off to
	 * loadAdMobBanner. "2" downloads an image into the banner view and makes a click open
	 * bannerLink in a browser. Any other text does nothing. Network errors are printed and
	 * dropped.
	 */
	private void loadBanner() {
		new Thread() {
			public void run() {
				try {
					URL website = new URL("http://ads.example/dev/android/ads_cicle/IMAlkotester/screen1/ads_chek.txt");
					URLConnection connection = website.openConnection();
					BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
					StringBuilder response = new StringBuilder();
					String inputLine;
					// Lines are joined without separators, so a file containing "1" followed by a
					// newline still equals "1".
					while ((inputLine = in.readLine()) != null)
						response.append(inputLine);
					in.close();

					// View lookups and starting the nested AsyncTask must happen on the UI thread,
					// so the branch is posted there.
					MainActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							if (response.toString().equals("1")) {
								loadAdMobBanner();

							} else if (response.toString().equals("2")) {

								banner = (ImageView) findViewById(R.id.adsqwer);
								new AsyncTask<Void, Void, Void>() {
									@Override
									protected Void doInBackground(Void... params) {
										try {
											InputStream in = new java.net.URL(
													"http://ads.example/dev/android/ads_cicle/IMAlkotester/screen1/2/App_banner_320x50.png"
											).openStream();
											// decodeStream returns null for data it cannot decode,
											// and onPostExecute checks for that before setting the
											// image. Exceptions are swallowed, leaving bmp as it
											// was.
											bmp = BitmapFactory.decodeStream(in);
											in.close();
										} catch (Exception e) {
										}
										return null;
									}

									@Override
									protected void onPostExecute(Void result) {
										if (bmp != null) {
											banner.setImageBitmap(bmp);
										}
									}
								}.execute();

								// The click handler is attached right away, before the image
								// arrives.
								banner.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Empty while RequestTask has not finished or has failed.
										if (bannerLink.isEmpty())
											return;
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.addCategory(Intent.CATEGORY_BROWSABLE);
										intent.setData(Uri.parse(bannerLink));
										startActivity(intent);
									}
								});

							}
						}
					});

				} catch (ProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	/**
	 * A second remote flag gates the AdMob view. Only the exact text "1" triggers an ad request on
	 * the layout's adView. Any other text or a network error leaves the view without a request.
	 */
	private void loadAdMobBanner() {
		new Thread() {
		public void run() {
			try {
				URL website = new URL("http://ads.example/dev/android/IMAlkotester/banner.txt");
				URLConnection connection = website.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder response = new StringBuilder();
				String inputLine;
				while ((inputLine = in.readLine()) != null)
					response.append(inputLine);
				in.close();

				MainActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (response.toString().equals("1")) {
							AdView adView = (AdView) findViewById(R.id.adView);
							AdRequest adRequest = new AdRequest.Builder()
									.build();
							adView.loadAd(adRequest);
						}
					}
				});
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reread here so a change made on the settings screen takes effect on return.
		saveData = sp.getBoolean("saveData", true);
		// Overwrites the fields with stored values every time the screen returns, including after
		// DrinksActivity.
		loadData();
	}

	@Override
	public void onClick(View v) {
		// Only the inactive sex icons are handled, so tapping the active one does nothing. Type 1
		// shows the seek bar, and type 2 gives the text field the full row.
		switch (v.getId()) {
		case R.id.men_inactive:
			checkSex(1);
			break;
		case R.id.woman_inactive:
			checkSex(2);
			break;
		case R.id.lengthBt:
			seekBar(lengthSeek, lengthValue, lengthBt, 1);
			break;
		case R.id.weightBt:
			seekBar(weightSeek, weightValue, weightBt, 1);
			break;
		case R.id.ageBt:
			seekBar(ageSeek, ageValue, ageBt, 1);
			break;
		case R.id.lengthValue:
			seekBar(lengthSeek, lengthValue, lengthBt, 2);
			break;
		case R.id.weightValue:
			seekBar(weightSeek, weightValue, weightBt, 2);
			break;
		case R.id.ageValue:
			seekBar(ageSeek, ageValue, ageBt, 2);
			break;
		case R.id.nextBt:
			// Values are stored only after validation passes. Stored numbers are therefore
			// positive, or zero when the saveData switch is off.
			if (validate()) {
				saveData();
				startDrinks();
			} else {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.mainComplete),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Parses the fields again. This is called only after validate has accepted them, so none is
	 * empty here.
	 */
	private void startDrinks() {
		length = Integer.valueOf(lengthValue.getText().toString());
		weight = Integer.valueOf(weightValue.getText().toString());
		age = Integer.valueOf(ageValue.getText().toString());
		Intent i = new Intent(this, DrinksActivity.class);
		i.putExtra("length", length);
		i.putExtra("weight", weight);
		i.putExtra("age", age);
		i.putExtra("sex", sex);
		startActivity(i);
	}

	private void saveData() {
		// Zeros are written whenever the saveData switch is off, so loadData later shows 0 in
		// every field. Sex is stored either way.
		length = 0;
		weight = 0;
		age = 0;
		if (saveData) {
			if (!lengthValue.getText().toString().trim().equals("")) {
				length = Integer.valueOf(lengthValue.getText().toString());
			}
			if (!weightValue.getText().toString().trim().equals("")) {
				weight = Integer.valueOf(weightValue.getText().toString());
			}
			if (!ageValue.getText().toString().trim().equals("")) {
				age = Integer.valueOf(ageValue.getText().toString());
			}
		}

		SharedPreferences.Editor editor = spref.edit();
		editor.putInt("length", length);
		editor.putInt("weight", weight);
		editor.putInt("age", age);
		editor.putInt("sex", sex);
		// commit writes synchronously, so the values are saved before startDrinks runs.
		editor.commit();
	}

	/**
	 * Returns true only when all three fields parse to positive numbers; an empty field counts as
	 * 0. For example, height 180, weight 75 and an empty age gives false. It also overwrites the
	 * length, weight and age fields as a side effect.
	 */
	private boolean validate() {
		length = 0;
		weight = 0;
		age = 0;
		if (!lengthValue.getText().toString().trim().equals("")) {
			length = Integer.valueOf(lengthValue.getText().toString());
		}
		if (!weightValue.getText().toString().trim().equals("")) {
			weight = Integer.valueOf(weightValue.getText().toString());
		}
		if (!ageValue.getText().toString().trim().equals("")) {
			age = Integer.valueOf(ageValue.getText().toString());
		}
		if (length > 0 && weight > 0 && age > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Missing keys read as 0, and sex reads as 1, so a first launch shows zeros with male
	 * selected. Each setProgress fires onProgressChanged, which writes the same number back into
	 * its text field.
	 */
	private void loadData() {
		lengthValue.setText(Integer.toString(spref.getInt("length", 0)));
		weightValue.setText(Integer.toString(spref.getInt("weight", 0)));
		ageValue.setText(Integer.toString(spref.getInt("age", 0)));
		lengthSeek.setProgress(spref.getInt("length", 0));
		weightSeek.setProgress(spref.getInt("weight", 0));
		ageSeek.setProgress(spref.getInt("age", 0));
		checkSex(spref.getInt("sex", 1));
	}

	/**
	 * Swaps the active and inactive image of each sex by visibility and plays show/hide animations
	 * on the swapped views. A value other than 1 or 2 is stored in sex but changes no views.
	 */
	private void checkSex(int selectedSex) {
		Animation select_hide = AnimationUtils.loadAnimation(MainActivity.this, R.anim.select_hide);
		Animation select_show = AnimationUtils.loadAnimation(MainActivity.this, R.anim.select_show);

		sex = selectedSex;
		if (selectedSex == 1) {
			menActive.setVisibility(View.VISIBLE);
			menInActive.setVisibility(View.INVISIBLE);
			menActive.startAnimation(select_show);
			menInActive.startAnimation(select_hide);
			womanActive.startAnimation(select_hide);
			womanActive.setVisibility(View.INVISIBLE);
			womanInActive.setVisibility(View.VISIBLE);
			womanInActive.startAnimation(select_show);
		}
		if (selectedSex == 2) {
			womanActive.setVisibility(View.VISIBLE);
			womanInActive.setVisibility(View.INVISIBLE);
			menActive.startAnimation(select_hide);
			menInActive.setVisibility(View.VISIBLE);
			menActive.setVisibility(View.INVISIBLE);
			menInActive.startAnimation(select_show);
			womanActive.startAnimation(select_show);
			womanInActive.startAnimation(select_hide);
		}
	}

	/**
	 * type 1 hides the icon, shows the bar, narrows the text to 75 px and sets the bar from the
	 * text, with empty text giving 0. Any other type restores the icon, hides the bar and lets the
	 * text fill the row with weight 1.
	 */
	private void seekBar(SeekBar seekBar, EditText editText, ImageView button,
			int type) {
		if (type == 1) {
			button.setVisibility(View.GONE);
			seekBar.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(75,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(10, 0, 0, 0);
			editText.setLayoutParams(param);
			if (!editText.getText().toString().equals("")) {
				seekBar.setProgress(Integer.valueOf(editText.getText()
						.toString()));
			} else {
				seekBar.setProgress(0);
			}
		} else {
			button.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.GONE);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(10, 0, 0, 0);
			param.weight = 1;
			editText.setLayoutParams(param);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Every item returns true, but only the settings item does anything.
		if (item.getItemId() == R.id.menu_settings) {
			Intent settingsActivity = new Intent(getBaseContext(),
					PreferencesActivity.class);
			startActivity(settingsActivity);
		}
		return true;
	}

	/**
	 * Only gaining focus switches back to the text field; losing focus leaves the layout as it is.
	 */
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			switch (view.getId()) {
			case R.id.lengthValue:
				seekBar(lengthSeek, lengthValue, lengthBt, 2);
				break;
			case R.id.weightValue:
				seekBar(weightSeek, weightValue, weightBt, 2);
				break;
			case R.id.ageValue:
				seekBar(ageSeek, ageValue, ageBt, 2);
				break;
			}
		}
	}

	private void setText(EditText editText, int value) {
		editText.setText(Integer.toString(value));
	}

	/**
	 * Fires for user drags and for programmatic setProgress calls, such as those in loadData and
	 * seekBar. Both paths write the progress into the text field.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.lengthSeek:
			setText(lengthValue, progress);
			break;
		case R.id.weightSeek:
			setText(weightValue, progress);
			break;
		case R.id.ageSeek:
			setText(ageValue, progress);
			break;
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Writes the final position once more when a drag ends.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		switch (seekBar.getId()) {
		case R.id.lengthSeek:
			setText(lengthValue, seekBar.getProgress());
			break;
		case R.id.weightSeek:
			setText(weightValue, seekBar.getProgress());
			break;
		case R.id.ageSeek:
			setText(ageValue, seekBar.getProgress());
			break;
		}

	}

	/**
	 * Analytics and Flurry sessions open here and close in onStop, so both follow the screen's
	 * visibility.
	 */
	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Fetches the URL's body as a single string, with 5-second connect and read timeouts, and
	 * stores it in bannerLink. A non-200 status or any exception is logged and returns null,
	 * leaving bannerLink unchanged.
	 */
	class RequestTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... url) {
			int timeoutSocket = 5000;
			int timeoutConnection = 5000;
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpGet httpget = new HttpGet(url[0]);

			try {
				HttpResponse getResponse = client.execute(httpget);
				final int statusCode = getResponse.getStatusLine()
						.getStatusCode();

				if (statusCode != 200) {
					Log.w("MyApp", "Download Error: " + statusCode
							+ "| for URL: " + url[0]);
					return null;
				}

				HttpEntity getResponseEntity = getResponse.getEntity();

				StringBuilder total = new StringBuilder();

				BufferedReader reader = new BufferedReader(new InputStreamReader(
						getResponseEntity.getContent()));

				String inputLine;
				// Lines are joined without newlines, so a one-line link with a trailing newline
				// comes out as just the link.
				while ((inputLine = reader.readLine()) != null) {
					total.append(inputLine);
				}
				reader.close();
				bannerLink = total.toString();
				return bannerLink;
			} catch (Exception e) {
				Log.w("MyApp", "Download Exception : " + e.toString());
				return null;
			}
		}
		@Override
		protected void onPostExecute(String result) {
		}
	}
}
