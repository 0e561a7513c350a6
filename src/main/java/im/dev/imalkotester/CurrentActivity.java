/*
 * Shows the countdown to the time stored under "end" in the "imat" preferences, the estimated
 * current alcohol level and the selected country's limit. It turns the status image green once the
 * countdown ends. Two Timers post to main-thread Handlers: one redraws the countdown each second,
 * and one recalculates the level every "step" milliseconds. Both are cancelled in onDestroy. A
 * checkbox schedules or cancels an AlarmManager broadcast to AlarmReceiver at the end time. The
 * close button clears the stored session and finishes. Remote flag files decide whether an AdMob
 * banner or a downloaded image banner is shown, and a separately fetched link serves as the image
 * banner's click target.
 */
package im.dev.imalkotester;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CurrentActivity extends Activity {
    private NumberFormat nf = NumberFormat.getInstance();
    private Calendar cal;
    private SharedPreferences spref;
    private TextView dopValue, alcValue, chronometers, endTimeView;
    private String[] countriesN, countriesV;
    private ImageView imgColor;
    private CheckBox alarm;
    private long end, step;
    private Button btSave;
    private SharedPreferences sp;
    private Bitmap bmp;
    private Timer timer, timerStep;

    ImageView banner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preference
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The locale is applied before setContentView, so the layout and all later getString calls
        // resolve in the saved language. The default is the device language.
        String languageToLoad = sp.getString("lang", Locale.getDefault().getLanguage());
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // content
        setContentView(R.layout.activity_result);
        // Fetches the banner's click link in the background. Until it arrives, bannerLink stays
        // empty and banner clicks are ignored.
        new RequestTask().execute("http://adserver.example/dev/android/ads_cicle/IMAlkotester/screen1/2/link");
        loadBanner();

        // Preference
        spref = getSharedPreferences("imat", Context.MODE_PRIVATE);
        // tv's
        alcValue = (TextView) findViewById(R.id.alc_in_blood_value);
        dopValue = (TextView) findViewById(R.id.dop_alc_value);
        imgColor = (ImageView) findViewById(R.id.imgColor);
        chronometers = (TextView) findViewById(R.id.chronometr);
        endTimeView = (TextView) findViewById(R.id.endTime);

        // Bt save result
        btSave = (Button) findViewById(R.id.nextBt);
        btSave.setText(getResources().getString(R.string.closeCurrent));
        btSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removes only the session keys. "country" stays, so the next session keeps the
                // chosen country.
                SharedPreferences.Editor ed = spref.edit();
                ed.remove("end");
                ed.remove("alcohol");
                ed.remove("alarm");
                ed.remove("step");
                ed.commit();
                finish();
            }
        });
        // Alarm
        alarm = (CheckBox) findViewById(R.id.checkBox1);
        alarm.setChecked(spref.getBoolean("alarm", false));
        countriesV = getResources().getStringArray(R.array.country_values);
        // The same stored index is used for both country_values and country_names, so the two
        // arrays must stay parallel. Index 0 is the fallback.
        dopValue.setText(countriesV[spref.getInt("country", 0)] + "\u2030");
        countriesN = getResources().getStringArray(R.array.country_names);
        dopValue.setText(dopValue.getText() + " (" + countriesN[spref.getInt("country", 0)] + ")");
        // The remaining milliseconds are treated as an instant after the epoch and read in GMT, so
        // the calendar fields act as a duration. For example, 90061000 ms gives DAY_OF_YEAR 2,
        // which minus 1 is 1 day, then 01:01:01.
        Long seconds = spref.getLong("end", 0) - System.currentTimeMillis();
        end = spref.getLong("end", 0);
        cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds);
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        // With zero whole days, the day part is empty, so a finished countdown reads exactly
        // "00:00:00", the text checked below.
        chronometers.setText(getZero(cal.get(Calendar.DAY_OF_YEAR) - 1, 0) + getZero(cal.get(Calendar.HOUR_OF_DAY), 1) + ":" + getZero(cal.get(Calendar.MINUTE), 2) + ":" + getZero(cal.get(Calendar.SECOND), 3));

        // end time view
        cal.setTimeInMillis(end);
        // The end time itself is shown in the device's own time zone, unlike the duration above.
        cal.setTimeZone(TimeZone.getDefault());

        endTimeView.setText(cal.get(Calendar.DAY_OF_MONTH) + " " + getMonthName(cal.get(Calendar.MONTH) + 1) + " "
                + getZero(cal.get(Calendar.HOUR_OF_DAY), 1) + ":"
                + getZero(cal.get(Calendar.MINUTE), 2) + ":" + getZero(cal.get(Calendar.SECOND), 3));
        // timer not yet depleted
        if (!chronometers.getText().equals("00:00:00")) {
            // java.util.Timer runs on a background thread, so each tick posts to a Handler created
            // here on the main thread before touching views.
            timer = new Timer();
            final Handler uiHandler = new Handler();
            timer.schedule(new TimerTask() { // Define the task
                @Override
                public void run() {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!chronometers.getText().equals("00:00:00")) {
                                // Clamped at 0 so the display lands exactly on "00:00:00". The
                                // next tick then takes the else branch and shows the green state.
                                Long current = Math.max(0L, end - System.currentTimeMillis());
                                cal.setTimeInMillis(current);
                                cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                                chronometers.setText(getZero(cal.get(Calendar.DAY_OF_YEAR) - 1, 0) + getZero(cal.get(Calendar.HOUR_OF_DAY), 1) + ":" + getZero(cal.get(Calendar.MINUTE), 2) + ":" + getZero(cal.get(Calendar.SECOND), 3));
                            } else {
                                // end!
                                imgColor.setImageDrawable(getResources().getDrawable(R.drawable.green));
                                endTimeView.setText(getResources().getString(R.string.allRight));
                            }
                        }
                    });
                }
            }, 0L, 1000);

            // alcohol recalc
            if (spref.getLong("step", 0) != 0) {
                // The default of 1 cannot be reached, because the check above already ensured a
                // nonzero value is stored.
                step = spref.getLong("step", 1);
                // The level is the country limit plus one hundredth per full step left: the
                // remaining milliseconds are integer-divided by step before the cast. For example,
                // a limit of 0.5, 3600000 ms left and a step of 36000 give 100 steps, so 0.5 +
                // 1.00 = 1.5‰.
                Double old_alc = Double.valueOf(countriesV[spref.getInt("country", 0)]) + (double) ((end - System.currentTimeMillis()) / (step)) / 100;
                // Levels from 3 up to but not including 3.8 show the emergency texts. At 3.8 or
                // more the next block shows the other texts instead. Both blocks hide the alarm
                // checkbox and textView3. This check runs only once, when the screen opens.
                if (old_alc >= 3 && old_alc < 3.8) {
                    imgColor.setImageDrawable(getResources().getDrawable(R.drawable.cross));
                    chronometers.setText(getResources().getString(R.string.emergencyVal));
                    endTimeView.setText(getResources().getString(R.string.emergencyCap));
                    alarm.setVisibility(View.GONE);
                    findViewById(R.id.textView3).setVisibility(View.GONE);
                }
                if (old_alc >= 3.8) {
                    imgColor.setImageDrawable(getResources().getDrawable(R.drawable.cross));
                    chronometers.setText(getResources().getString(R.string.deathVal));
                    endTimeView.setText(getResources().getString(R.string.deathCap));
                    alarm.setVisibility(View.GONE);
                    findViewById(R.id.textView3).setVisibility(View.GONE);
                }

                // Ticks every step milliseconds, so the displayed level changes about once per
                // 0.01‰.
                timerStep = new Timer();
                final Handler stepHandler = new Handler();
                timerStep.schedule(new TimerTask() { // Define the task
                    @Override
                    public void run() {
                        stepHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Double old_alc = Double.valueOf(countriesV[spref.getInt("country", 0)])
                                        + (double) ((end - System.currentTimeMillis()) / (step)) / 100;

                                // Updates only while the estimate is at least the limit. Once the
                                // end time passes, the estimate drops below the limit and the last
                                // shown value stays.
                                if (old_alc >= Double.valueOf(countriesV[spref.getInt("country", 0)])) {
                                    // Rounded to two decimals, formatted with the default locale,
                                    // and then the first comma is replaced so a decimal comma
                                    // shows as a point.
                                    alcValue.setText(nf.format(BigDecimal.valueOf(old_alc).setScale(2,
                                            BigDecimal.ROUND_HALF_DOWN)).replaceFirst(",", ".") + "\u2030");
                                }
                            }
                        });
                    }
                }, 0L, step);
            }
        } else {
            // end!
            imgColor.setImageDrawable(getResources().getDrawable(R.drawable.green));
            endTimeView.setText(getResources().getString(R.string.allRight));
        }
        // Registered after setChecked restored the saved state, so that restoring does not fire
        // this listener and reschedule or cancel the alarm.
        alarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
                // The same request code and Intent are used in both branches, so cancel in the
                // else branch matches the alarm that set scheduled.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
                if (isChecked) {
                    spref = getSharedPreferences("imat", Context.MODE_PRIVATE);
                    SharedPreferences.Editor ed = spref.edit();
                    ed.putBoolean("alarm", true);
                    ed.commit();

                    // RTC_WAKEUP fires at the wall-clock end time even if the device is asleep.
                    alarmMgr.set(AlarmManager.RTC_WAKEUP,
                            end, pendingIntent);
                } else {
                    SharedPreferences.Editor ed = spref.edit();
                    ed.remove("alarm");
                    ed.commit();

                    alarmMgr.cancel(pendingIntent);
                }
            }
        });
    }
    /**
     * Runs on a plain thread because network reads are not allowed on the main thread. The joined
     * lines of the flag file select the banner: "1" goes on to the AdMob check, "2" shows the
     * downloaded image banner, and any other value shows nothing. View changes go through
     * runOnUiThread.
     */
    private void loadBanner() {
        new Thread() {
            public void run() {
                try {
                    String			 inputLine;
                    final StringBuilder response = new StringBuilder();
                    URL website = new URL("http://adserver.example/dev/android/ads_cicle/IMAlkotester/screen1/ads_chek.txt");
                    URLConnection connection 	= website.openConnection();
                    BufferedReader in 			= new BufferedReader(
                            new InputStreamReader(
                                    connection.getInputStream()));

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.toString().equals("1")) {
                                loadAdMobBanner();
                            } else if (response.toString().equals("2")) {
                                banner = (ImageView)findViewById(R.id.adsqwer);
                                new AsyncTask<Void, Void, Void>() {
                                    @Override
                                    protected Void doInBackground(Void... params) {
                                        try {
                                            // A download or decode failure is swallowed and leaves
                                            // bmp null, so onPostExecute leaves the banner as it
                                            // was.
                                            InputStream in = new URL("http://adserver.example/dev/android/ads_cicle/IMAlkotester/screen1/2/App_banner_320x50.png").openStream();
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

                                banner.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Ignores clicks until RequestTask has stored a link. If
                                        // that request failed, clicks stay ignored.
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
     * Marked volatile because RequestTask writes it on a background thread while the banner click
     * reads it on the main thread.
     */
    volatile String bannerLink = "";
    class RequestTask extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... url) {

            // Both connecting and waiting for data give up after 5 seconds, so a slow server only
            // leaves bannerLink unset.
            int timeoutSocket = 5000;
            int timeoutConnection = 5000;

            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpGet httpget = new HttpGet(url[0]);
            try {
                HttpResponse getResponse = httpClient.execute(httpget);
                final int statusCode = getResponse.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    StringBuilder total = new StringBuilder();
                    HttpEntity getResponseEntity = getResponse.getEntity();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(getResponseEntity.getContent()));
                    String inputLine;
                    while ((inputLine = reader.readLine()) != null) {
                        total.append(inputLine);
                    }
                    reader.close();
                    // The body is stored with its line breaks dropped, because readLine strips
                    // them and the lines are appended directly. Only a 200 response gets here.
                    bannerLink = total.toString();
                    return bannerLink;
                } else {
                    Log.w("MyApp", "Download Error: " + statusCode + "| for URL: " + url[0]);
                    return null;
                }
            } catch (Exception e) {
                Log.w("MyApp", "Download Exception : " + e.toString());
            }
            return null;
        }

        /**
         * The result is already stored in bannerLink by doInBackground, so nothing is left to do
         * here.
         */
        protected void onPostExecute(String result){

        }
    }

    /**
     * A second remote flag decides whether the AdMob view in the layout loads an ad. Any value
     * other than "1" leaves it empty.
     */
    private void loadAdMobBanner() {
        new Thread() {
            public void run() {
                try {
                    String			 inputLine;
                    final StringBuilder response = new StringBuilder();
                    URL website = new URL("http://adserver.example/dev/android/IMAlkotester/banner.txt");
                    URLConnection connection 	= website.openConnection();
                    BufferedReader in 			= new BufferedReader(
                            new InputStreamReader(
                                    connection.getInputStream()));

                    while ((inputLine = in.readLine()) != null) {
                        response.append(inputLine);
                    }
                    in.close();

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (response.toString().equals("1")) {
                                AdView	adView			= (AdView) findViewById(R.id.adView);
                                AdRequest adRequest 	= new AdRequest.Builder().build();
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

    // type 0 gives "N days " (empty for zero), other types a two-digit field
    private String getZero(int value, int type) {
        // For example, getZero(5, 1) gives "05", getZero(12, 2) gives "12", and getZero(0, 0)
        // gives "". For type 0 with a value of 2, the word comes from getDay.
        String result = "";
        if (type == 0 && value > 0) {
            result += value + " " + getDay(value) + " ";
        }
        if (value < 10 && type != 0) {
            result += "0" + value;
        }
        if (value >= 10 && type != 0) {
            result += value;
        }
        return result;
    }

    /**
     * Chooses one of the three "days" word forms by the last digit: 1 (except 11) uses index 0; 2
     * to 4, outside 11 to 14, uses index 1; everything else uses index 2. For example, 21 gives 0,
     * 22 gives 1, and 12 and 25 give 2.
     */
    private String getDay(int num) {
        String numStr = Integer.toString(num);
        String aso = numStr.substring(numStr.length() - 1, numStr.length());
        Integer agg = Integer.valueOf(aso);
        String day = "";

        if (agg == 1 && num != 11) {
            day = getResources().getStringArray(R.array.days)[0];
        } else if (agg > 1 && agg < 5 && (num < 11 || num > 14)) {
            day = getResources().getStringArray(R.array.days)[1];
        } else {
            day = getResources().getStringArray(R.array.days)[2];
        }
        return day;
    }

    private String getMonthName(int month) {
        // Takes a 1-based month, which is why callers add 1 to Calendar.MONTH, itself 0-based.
        return getResources().getStringArray(R.array.month)[month - 1];
    }

    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the settings item opens anything, but every item reports itself as handled.
        if (id == R.id.menu_settings) {
            Intent settingsActivity = new Intent(getBaseContext(), PreferencesActivity.class);
            startActivity(settingsActivity);
        }
        return true;
    }

    // flurry
    @Override
    public void onStart() {
        super.onStart();
        // The analytics session is tied to the visible lifetime, opened here and closed in onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both timers are created only when a countdown is running, so either may be null.
        // Cancelling them stops ticks from touching views after the Activity is gone.
        if (timer != null)
            timer.cancel();
        if (timerStep != null)
            timerStep.cancel();
    }
}
