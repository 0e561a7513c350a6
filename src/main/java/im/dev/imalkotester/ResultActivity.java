/*
 * Estimates blood alcohol from body data and drinks passed in the launch intent, compares it with
 * a per-country limit, and shows the level, a countdown until it falls to that limit and the local
 * time when it will. onCreate reads the extras, calls getX twice, derives the end time and the
 * per-hundredth step, then starts timers that refresh the level and countdown through UI-thread
 * Handlers. The save button and alarm checkbox store end, level and step in the "imat"
 * preferences. Ads load on background threads, gated by text fetched from a remote host.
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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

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

public class ResultActivity extends Activity {

	/**
	 * Body data from the intent extras; sex 1 and 2 select the two body-water formulas, and any
	 * other value gives zero body water.
	 */
	private int age;
	private int weight;
	private int length;
	private int sex;

	// ALCOHOL BLOOD DENSITY [g/ml]
	private static Double bloodDensity = 1.055;

	//elimination rate
	private static Double eliminationRate = 0.15;

	//calculated body water value
	private Double bodyWater;

	/**
	 * alcohol holds per-drink strength percentages and amount the matching volumes, paired by
	 * index; alcoholGrams and bloodAlcohol are recomputed on every getX call.
	 */
	private String[] alcohol;
	private String[] amount;
	private Double alcoholGrams;
	private Double bloodAlcohol;

	private TextView alcValue;
	private TextView dopValue;
	private ImageView imgColor;
	private TextView chronometers;
	private TextView endTimeView;
	private Button btSave;

	// to load the language setting
	private SharedPreferences sp;
	// to change settings
	private SharedPreferences spref;

	/**
	 * Hours for the level to fall to the country limit, from the second getX call.
	 */
	private Double hoursToZero;

	private InterstitialAd interstitial;
	
	/**
	 * end is the epoch time in ms when the limit is reached; seconds holds the same duration in
	 * milliseconds; step is the ms needed for a 0.01 per mille drop.
	 */
	private long end;
	private long seconds;
	private Calendar cal;
	/**
	 * Level re-derived from the time left until end, refreshed every step ms.
	 */
	private Double old_alc;
	private Long step;
	/**
	 * countriesV holds limit strings indexed by the "country" preference (0 by default);
	 * countriesN holds the matching names.
	 */
	private String[] countriesN;
	private String[] countriesV;

	// Alarm
	private CheckBox alarm;
	/**
	 * timer ticks the countdown each second, timerStep refreshes the level every step ms;
	 * onDestroy cancels both.
	 */
	private Timer timer, timerStep;
	
	/**
	 * Default-locale formatter; callers replace the first comma with a dot so the decimal mark is
	 * always a dot.
	 */
	private NumberFormat nf = NumberFormat.getInstance();
	
	/**
	 * Written by the banner AsyncTask in the background and read in its onPostExecute.
	 */
	private Bitmap bmp;
	ImageView banner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Language initiation
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The saved "lang" preference, or the device language, is applied before setContentView so
        // the layout inflates with that locale's strings.
        String languageToLoad = sp.getString("lang", Locale.getDefault().getLanguage());
        Locale locale = new Locale(languageToLoad); 
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        
        setContentView(R.layout.activity_result);
        // Fills bannerLink in the background for the image banner's click.
        new RequestTask().execute("http://ads-host.example/dev/android/ads_cicle/IMAlkotester/screen4/2/link");
		// FIRST ADVERTISING
		loadBanner();
		
		// SHOW AD WHEN APP IS LAUNCHED
		if (!((Analytics)getApplication()).adIsShown()) {
			// The application-level flag is set right after the first attempt, so later launches
			// of this screen skip the interstitial while that flag stays set.
			loadInterstitial();
			((Analytics)getApplication()).setIsShown(true);
		}

		// INITIALIZATION
		spref = getSharedPreferences("imat", MODE_PRIVATE);
        alcValue = (TextView)findViewById(R.id.alc_in_blood_value);
        dopValue = (TextView)findViewById(R.id.dop_alc_value);
        
        imgColor = (ImageView)findViewById(R.id.imgColor);
        
        chronometers = (TextView)findViewById(R.id.chronometr);
        endTimeView = (TextView)findViewById(R.id.endTime);
        
        btSave = (Button )findViewById(R.id.nextBt);
        btSave.setOnClickListener(new View.OnClickListener() {
			
			// Saves the same end, level and step as the alarm checkbox but leaves the "alarm" key
			// untouched; the level is stored as a string.
			public void onClick(View v) {
				SharedPreferences.Editor ed = spref.edit();
				ed.putLong("end", end);
				ed.putString("alcohol", Double.toString(bloodAlcohol));
				ed.putLong("step", step);
				ed.commit();
			}
		});
        
        // Alarm checkbox
        alarm = (CheckBox) findViewById(R.id.checkBox1);
        
        // GET FROM INTENT
        length = getIntent().getExtras().getInt("length");
        weight = getIntent().getExtras().getInt("weight");
        age = getIntent().getExtras().getInt("age");
        sex = getIntent().getExtras().getInt("sex");
        alcohol =  getIntent().getExtras().getStringArray("values");
        amount = getIntent().getExtras().getStringArray("amounts");
        
        
        countriesV = getResources().getStringArray(R.array.country_values);
        // Shows the limit for the saved country in per mille, then appends the country name.
        dopValue.setText(countriesV[spref.getInt("country", 0)] + "‰");
        countriesN = getResources().getStringArray(R.array.country_names);
        dopValue.setText(dopValue.getText()+" ("+countriesN[spref.getInt("country", 0)]+")");
        
        // The first call (num 1) sets bloodAlcohol, the level text, the colour and the alarm
        // visibility, and its result is dropped; the second call (num 2) returns hours to fall to
        // the limit.
        getX(0.0, 1);
        hoursToZero = getX(Double.valueOf(countriesV[spref.getInt("country", 0)]), 2);

        // Hours to milliseconds: 2.5 hours gives 9,000,000.
        seconds = (long)(hoursToZero*60*60*1000);

        // Reduces to seconds plus the "time" extra, so the countdown runs from when the drinks
        // were recorded; recorded 1 hour ago with 3 hours needed, end is 2 hours from now.
        end = (seconds + System.currentTimeMillis())-(System.currentTimeMillis()-getIntent().getExtras().getLong("time"));
        
        // Reading a duration as a GMT instant makes the calendar fields elapsed units: 90,061,000
        // ms gives day of year 2, so 1 whole day, then 01:01:01.
        cal = Calendar.getInstance();
        cal.setTimeInMillis(seconds);
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

        chronometers.setText(getZero(cal.get(Calendar.DAY_OF_YEAR)-1, 0) +
        					getZero(cal.get(Calendar.HOUR_OF_DAY), 1) + ":" +
        					getZero(cal.get(Calendar.MINUTE), 2) + ":" +
        					getZero(cal.get(Calendar.SECOND),3));
        
        // Back to the default zone so end shows as local date and clock time.
        cal.setTimeInMillis(end);
        cal.setTimeZone(TimeZone.getDefault());
        
        endTimeView.setText(cal.get(Calendar.DATE)+" "+getMonthName(cal.get(Calendar.MONTH)+1)+" "+
        		getZero(cal.get(Calendar.HOUR_OF_DAY),1)+":"+
        		getZero(cal.get(Calendar.MINUTE),2)+":"+
        		getZero(cal.get(Calendar.SECOND),3));
		
        // Live updates start only when a nonzero countdown was shown and end is still ahead;
        // otherwise the all-clear state is shown at once.
        if (!chronometers.getText().equals("00:00:00") && end>System.currentTimeMillis()) {
            // Level = limit + remaining ms / step / 100, one step per 0.01 per mille; limit 0.5,
            // step 60,000 and 30 minutes left give 30 steps, so 0.8. The ms division is integer,
            // so the level moves in whole 0.01 steps.
            old_alc = Double.valueOf(countriesV[spref.getInt("country", 0)]) + 
            		(end - System.currentTimeMillis()) / step / 100.0;
            
            timerStep = new Timer();
            final Handler stepHandler = new Handler();
            
            timerStep.schedule(new TimerTask() {
    			
    			@Override
    			public void run() {
    				// The Handler was created on the UI thread, so posting moves view updates off
    				// the timer thread.
    				stepHandler.post(new Runnable() {
    					public void run() {
    						old_alc = Double.valueOf(countriesV[spref.getInt("country", 0)]) + 
    		            		(end - System.currentTimeMillis()) / step / 100.0;
    						
    						// Values below the limit are not shown, so the level text stops at the
    						// limit once time runs out.
    						if (old_alc >= Double.valueOf(countriesV[spref.getInt("country", 0)])) {
    							alcValue.setText(nf.format(BigDecimal.valueOf(old_alc).setScale(2, BigDecimal.ROUND_HALF_DOWN)).replaceFirst(",", ".")+"‰");	
    						}
        				}
    				});
    			}
    		}, 0, step); 
            
            // Uses the level computed before the timers started; 3 up to 3.8 shows the emergency
            // texts, 3.8 and above the death texts, both hide the checkbox and textView3, and no
            // countdown timer starts.
            if (old_alc >= 3 && old_alc < 3.8) {
				imgColor.setImageDrawable(getResources().getDrawable(R.drawable.cross));
				chronometers.setText(getResources().getString(R.string.emergencyVal));
				endTimeView.setText(getResources().getString(R.string.emergencyCap));
				alarm.setVisibility(View.GONE);
				findViewById(R.id.textView3).setVisibility(View.GONE);
			} else if (old_alc >= 3.8) {
				imgColor.setImageDrawable(getResources().getDrawable(R.drawable.cross));
				chronometers.setText(getResources().getString(R.string.deathVal));
				endTimeView.setText(getResources().getString(R.string.deathCap));
				alarm.setVisibility(View.GONE);
				findViewById(R.id.textView3).setVisibility(View.GONE);
			} else {
            
            timer = new Timer();
            final Handler uiHandler = new Handler();
            
            timer.schedule(new TimerTask() {
    			
    			@Override
    			public void run() {
    				uiHandler.post(new Runnable() {
    					public void run() {
    						// Tests the shown text: once "00:00:00" is displayed, every later tick
    						// sets the green all-right state instead. Math.max keeps the remaining
    						// time from going negative, so the last value shown is 00:00:00.
    						if (!chronometers.getText().equals("00:00:00")) {
    	            			Long current = Math.max(0L, end-System.currentTimeMillis());
    	            			
    	            	        cal.setTimeInMillis(current);
    	            	        cal.setTimeZone(TimeZone.getTimeZone("GMT"));

    	            	        chronometers.setText(getZero(cal.get(Calendar.DAY_OF_YEAR)-1, 0) +
    	            	        					getZero(cal.get(Calendar.HOUR_OF_DAY), 1) + ":" +
    	            	        					getZero(cal.get(Calendar.MINUTE), 2) + ":" +
    	            	        					getZero(cal.get(Calendar.SECOND),3));
    	            		} else {
    	            				imgColor.setImageDrawable(getResources().getDrawable(R.drawable.green));
    	            				endTimeView.setText(getResources().getString(R.string.allRight));
    	            		}
    					}
    				});
    			}
    		}, 0, 1000);  
            }
        } else {
            			// Reached when the countdown is zero or end has already passed.
            			imgColor.setImageDrawable(getResources().getDrawable(R.drawable.green));
            			endTimeView.setText(getResources().getString(R.string.allRight));
            			chronometers.setText("00:00:00");
            			
            			// If time has run out but the computed level is still above the limit, the
            			// level text becomes "--‰".
            			if (end<System.currentTimeMillis() && bloodAlcohol > Double.valueOf(countriesV[spref.getInt("country", 0)])) {
            				alcValue.setText("--‰");
            			}
        }
        
        // Checking saves end, level, step and an "alarm" flag and sets one RTC_WAKEUP alarm at
        // end; unchecking cancels it and removes the flag. Both paths build an equal broadcast
        // PendingIntent (same target, request code 0), so cancel matches the alarm set earlier.
        alarm.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
            	
            	
            	Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
            	PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);


            	if (isChecked) {
            		SharedPreferences.Editor ed = spref.edit();
            		ed.putLong("end", end);
            		ed.putString("alcohol", Double.toString(bloodAlcohol));
            		ed.putBoolean("alarm", true);
            		ed.putLong("step", step);
            		ed.commit();
            		          
            		alarmMgr.set(AlarmManager.RTC_WAKEUP, end, pendingIntent);
            	} else {
            		alarmMgr.cancel(pendingIntent);
            		
            		SharedPreferences.Editor ed = spref.edit();
            		ed.remove("alarm");
            		ed.commit();
            	}
            }
        }); 
	}	
	
	/**
	 * Reads a remote text file on a plain thread, joining all lines without separators, then picks
	 * the banner on the UI thread. An IOException is printed and no banner is shown.
	 */
	private void loadBanner ()
    {
    	new Thread() {
    		@Override
    		public void run() {
    			try {
    				URL website = new URL("http://ads-host.example/dev/android/ads_cicle/IMAlkotester/screen4/ads_chek.txt");	
    				URLConnection connection = website.openConnection();
    				BufferedReader in = new BufferedReader(
    						new InputStreamReader(
    								connection.getInputStream()));
    				
    				final StringBuilder response = new StringBuilder();
    				String inputLine;
    				
    				while ((inputLine = in.readLine()) != null) 
    					response.append(inputLine);
    				
    				in.close();
    			
    				runOnUiThread(new Runnable() {

						public void run() {
							// The response selects the banner type. "1" defers to loadAdMobBanner's
							// check, and "2" loads a banner image from the host. Any other
							// response shows no banner.
							if(response.toString().equals("1")){
								loadAdMobBanner();
					 
			                  } else if (response.toString().equals("2")) { 
			     		       banner = (ImageView) findViewById(R.id.adsqwer);
			     		       
			     		       // Download and decode run in the background; any exception is
			     		       // swallowed and leaves bmp null, so onPostExecute sets no image.
			     		       new AsyncTask<Void, Void, Void>() {
			     		            @Override
			     		            protected Void doInBackground(Void... params) {
			     		                try {
			     		                    InputStream in = new java.net.URL("http://ads-host.example/dev/android/ads_cicle/IMAlkotester/screen4/2/App_banner_320x50.png").openStream();
			     		                    bmp = BitmapFactory.decodeStream(in);
			     		                    in.close();
			     		                } catch (Exception e) {
			     		                }
			     		                return null;
			     		            }
			     		 
			     		            @Override
			     		            protected void onPostExecute(Void result) {
			     		                if(bmp!=null){
			     		                    banner.setImageBitmap(bmp);
			     		                }
			     		            }
			     		        }.execute();
			     		       
			     		       // bannerLink is filled by RequestTask. Before that finishes, or if it
			     		       // fails, bannerLink is empty, and then the click does nothing.
			     		       banner.setOnClickListener(new View.OnClickListener() {
			     				
			     				@Override
			     				public void onClick(View v) {
			     					// Any scheme other than http or https returns here, so the
			     					// link text can only open a web page in a browsable activity.
			     					Uri target = Uri.parse(bannerLink);
			     					String scheme = target.getScheme();
			     					if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			     						return;
			     					}
			     					Intent intent = new Intent();
			     					intent.setAction(Intent.ACTION_VIEW);
			     					intent.addCategory(Intent.CATEGORY_BROWSABLE);
			     					intent.setData(target);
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
     * A second remote file must read exactly "1" before an ad request is built and loaded into the
     * layout's adView; any other text or a read failure leaves it empty.
     */
    private void loadAdMobBanner ()
    {
    	new Thread() {
    		@Override
    		public void run() {
    			try {
    				URL website = new URL("http://ads-host.example/dev/android/IMAlkotester/banner.txt");
    				URLConnection connection = website.openConnection();
    				BufferedReader in = new BufferedReader(
    						new InputStreamReader(
    								connection.getInputStream()));
    				
    				final StringBuilder response = new StringBuilder();
    				String inputLine;
    				
    				while ((inputLine = in.readLine()) != null) 
    					response.append(inputLine);
    				
    				in.close();
    			
    				runOnUiThread(new Runnable() {

						public void run() {
					        if(response.toString().equals("1")){
					     	AdView adView = (AdView)findViewById(R.id.adView);
					     	
					     	// Create an ad request.
					     		    	    AdRequest adRequest = new AdRequest.Builder()
					     		    	    	.build();
					     		     
					     		    	    // Start loading the ad in the background.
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
    /**
     * Needs the remote file to read "1" and the "isFirst" key in the "my_app" preferences to be
     * false. The key is set right after loading starts, so the interstitial is tried at most once
     * while that key stays; the listener shows it as soon as it loads.
     */
    public void loadInterstitial ()
    {
    	new Thread() {
    		@Override
    		public void run() {
    			try {
    				URL website = new URL("http://ads-host.example/dev/android/IMAlkotester/mejbanner.txt");
    				URLConnection connection = website.openConnection();
    				BufferedReader in = new BufferedReader(
    						new InputStreamReader(
    								connection.getInputStream()));
    				
    				final StringBuilder response = new StringBuilder();
    				String inputLine;
    				
    				while ((inputLine = in.readLine()) != null) 
    					response.append(inputLine);
    				
    				in.close();
    			
    				runOnUiThread(new Runnable() {
    					public void run() {
    						if(response.toString().equals("1")){
    							SharedPreferences sp = getSharedPreferences("my_app", MODE_PRIVATE);
    							//get shared preferences value isFirst Key
    							boolean isFirst=sp.getBoolean("isFirst", false);
    							if (!isFirst) {
    								interstitial = new InterstitialAd(getApplicationContext());
    				    		    interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
    				    		    AdRequest adRequest = new AdRequest.Builder()
    				    		        .build();
    				    		    interstitial.loadAd(adRequest);

    				    		    interstitial.setAdListener(new AdListener() {
    				         			@Override
    				         			public void onAdLoaded() {
    				         				if (interstitial.isLoaded()) {
    				         				    interstitial.show();
    				         				}
    				         			}
    				         			
    				         			@Override
    				                 public void onAdOpened() {
    				                 }

    				         			@Override
    				         			public void onAdFailedToLoad(int t) {
    				         			}
    				                 });
    				        	sp.edit().putBoolean("isFirst", true).commit();
    							}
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
     * With what 0 a positive day count gives "n <day word> " and zero gives an empty string; any
     * other what pads to two digits, so 5 gives "05" and 12 gives "12".
     */
    private String getZero(int val, int what) {
        String result = "";
        
        if (what==0 && val>0) result+=val+" "+getDay(val)+" ";
        if (val<10 && what != 0) result+="0"+val;
        if (val>=10 && what != 0) result+=val;
        
        
        return result;
	}
	
	/**
	 * Chooses one of three words from R.array.days by last digit: index 0 for a final 1 except 11,
	 * index 1 for a final 2 to 4 outside 11 to 14, else index 2. So 21 gives 0, 23 gives 1, 12 and
	 * 25 give 2.
	 */
	private String getDay(int val) {
		String result = Integer.toString(val);
	    int day = Integer.valueOf(result.substring(result.length()-1, result.length()));

	    if (day==1 && val != 11) result = getResources().getStringArray(R.array.days)[0];
	    else if (day>1 && day<5 && (val<11 || val>14)) result = getResources().getStringArray(R.array.days)[1];
	    else result = getResources().getStringArray(R.array.days)[2];

	    return result;	
	}

	/**
	 * Takes a 1-based month, so callers add 1 to Calendar.MONTH.
	 */
	private String getMonthName(int i) {
		return getResources().getStringArray(R.array.month)[i-1];
	}

	/**
	 * Each call recomputes grams, ratio and level and, as side effects, updates the level text,
	 * colour and alarm visibility. It sets step from its result every time, so the value from the
	 * last call is the one the timers use.
	 */
	private Double getX(Double cx, int num) {
		Double X, Ax;
		
		alcoholGrams = getA();
		Double r = getR();
		bloodAlcohol = getC();
		
		alcValue.setText(nf.format(BigDecimal.valueOf(bloodAlcohol).setScale(2, BigDecimal.ROUND_HALF_DOWN)).replaceFirst(",", ".")+"‰");

		// Above the limit shows red and the alarm checkbox; at or below it, green with the
		// checkbox hidden.
		if (Double.valueOf(countriesV[spref.getInt("country", 0)]) < bloodAlcohol) {
			imgColor.setImageDrawable(getResources().getDrawable(R.drawable.red));
			alarm.setVisibility(View.VISIBLE);
		} else{
			imgColor.setImageDrawable(getResources().getDrawable(R.drawable.green));
			alarm.setVisibility(View.GONE);
		}
		
		X = (alcoholGrams/(weight*r)+bloodAlcohol)/eliminationRate;
		
		if (num==2) {
			if ((bloodAlcohol-cx)>0.0) {
				// getAx(cx)/(weight*r) reduces to cx, so Ax is 2*cx/eliminationRate; limit 0.5
				// gives about 6.67, which is subtracted from X. At or below cx the result is 0.
				Ax = (getAx(cx)/(weight*r)+cx)/eliminationRate;
				
				X = X - Ax;
			} else X = 0.0;
		}
		
		step = getStep(X);
		
		return X;
		
	}

	/**
	 * Divides the duration in ms by the gap between level and limit in hundredths of per mille,
	 * giving ms per 0.01 drop; 3 hours with level 0.8 and limit 0.5 gives 10,800,000 / 30, about
	 * 360,000 ms.
	 */
	private Long getStep(Double X) {
		
        Double kof = (bloodAlcohol - Double.valueOf(countriesV[spref.getInt("country", 0)]))*100;

		return (long)(X*60*60*1000 / kof);
	}

	/**
	 * Uses the bodyWater left by getR, so getR must run first, as it does in getX.
	 */
	private Double getAx(Double cx) {
		return (bloodDensity * bodyWater * cx)/0.8;
	}

	/**
	 * Sums volume × percent/100 × 0.8 over the drinks: 500 at 5 gives 20. Each index is read from
	 * both arrays, so amount needs at least as many entries as alcohol.
	 */
	private Double getA() {
		
		Double A, V, e;
		A = 0.0;
		
		for (int i=0; i<alcohol.length; i++) {
			V = Double.valueOf(amount[i]);
			e = Double.valueOf(alcohol[i])/ 100;

			A += V*e*0.8;
		}
		return A;
	}

	/**
	 * Refreshes bodyWater as a side effect, which getAx reads later.
	 */
	private Double getR() {
		bodyWater = calculateBodyWater();
		
		return (bloodDensity * bodyWater) / (0.8 * weight);
	}

	private Double calculateBodyWater() {
		bodyWater = 0.0;
		
		if (sex == 1) bodyWater = 2.447 - 0.09516*age + 0.1074*length + 0.3362*weight;
		if (sex == 2) bodyWater = 0.203 - 0.07*age + 0.1069*length + 0.2466*weight;
		
		return bodyWater;
	}

	/**
	 * Depends only on grams and weight, not bodyWater: 20 grams and weight 70 give 16 / 73.85,
	 * about 0.22.
	 */
	private Double getC() {
		return (0.8*alcoholGrams) / (bloodDensity * weight);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.activity_main, menu);
			
			return true;
	}
		
	/**
	 * Returns true for every item, including ones it does not handle.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			// Open the settings screen
			if(item.getItemId() == R.id.menu_settings){
	            Intent settingsActivity = new Intent(getBaseContext(), PreferencesActivity.class);
	            startActivity(settingsActivity);
	    	}

			return true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Flurry sessions span the time between onStart and onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Stops both timers so no further updates are posted after destruction; either one is null
	 * when no countdown was started.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (timer != null)
			timer.cancel();
		if (timerStep != null)
			timerStep.cancel();
	}
	
	    /**
	     * This holds the last response from RequestTask, which is the target of the banner click.
	     * It is set once the read finishes.
	     */
	    volatile String bannerLink = "";

	    /**
	     * onPostExecute ignores the result; the value reaches the banner click only through
	     * bannerLink, which is volatile because it is written on a background thread and read on
	     * the UI thread.
	     */
	    class RequestTask extends AsyncTask<String, String, String>
	    {

	        @Override
	        protected String doInBackground(String... uri) {

	            // Five second connect and read timeouts stop the link request from hanging. Any
	            // failure leaves bannerLink empty.
	            int timeoutSocket = 5000;
	            int timeoutConnection = 5000;

	            HttpParams httpParameters = new BasicHttpParams();
	            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	            HttpClient client = new DefaultHttpClient(httpParameters);
	            
	            HttpGet httpget = new HttpGet(uri[0]);
	            
	            try {
	                HttpResponse getResponse = client.execute(httpget);

	                final int statusCode = getResponse.getStatusLine().getStatusCode();

	                // A non-200 status logs and returns null without touching bannerLink.
	                if (statusCode != HttpStatus.SC_OK) {
	                    Log.w("MyApp", "Download Error: " + statusCode +
	                            "| for URL: " + uri[0]);
	                    return null;
	                }
	                
	                StringBuilder total = new StringBuilder();

	                HttpEntity getResponseEntity = getResponse.getEntity();
	                BufferedReader reader = new BufferedReader(
	                        new InputStreamReader(getResponseEntity.getContent()));
	                String inputLine;
	                // Lines are joined without separators, so multi-line text becomes one string.
	                while ((inputLine = reader.readLine()) != null)
	                {
	                    total.append(inputLine);
	                }
	                reader.close();
	                bannerLink = total.toString();
	                return bannerLink;
	            }
	            catch (Exception e) {
	                Log.w("MyApp", "Download Exception : " + e.toString());
	            }
	            return null;
	        }

	        @Override
	        protected void onPostExecute(String result) {
	        }
	    }

}
