/*
 * Lets the user build a list of drinks, each with a name, strength and volume, and then passes
 * that list with the body data from the incoming intent to TimeActivity. onCreate applies the
 * saved language, seeds the list with the first catalogue entry and wires a ListView whose rows
 * open a context menu for editing or deleting. The shared list backs every new ListAdapter, and
 * after each change the adapter is rebuilt and reattached. Meanwhile, background threads fetch a
 * banner mode flag and a link, then show either a Google Mobile Ads banner or a downloaded image
 * that opens that link.
 */
package im.dev.imalkotester;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DrinksActivity extends Activity {
	/**
	 * Backing store of drinks. Every ListAdapter created here wraps this same list, so edits made
	 * through adapter items change it too.
	 */
	private List<Model> list = new ArrayList<Model>();
	private Button btNext, btAdd;
	private ListView drinkList;
	private ArrayAdapter<Model> adapter;
	private EditText alcoholValue, alcoholAmount;
	/**
	 * Parallel arrays loaded from resources: index i of each describes the same drink (name,
	 * strength, default volume), so they must have equal lengths.
	 */
	private String[] alcohol_names, alcohol_values, alcohol_amounts;
	private View lay;
	private SharedPreferences sp;
	/**
	 * Image downloaded off the UI thread and read in onPostExecute. It stays null if the download
	 * or decoding fails.
	 */
	private Bitmap bmp;
	 /**
	  * Written by RequestTask on a background thread and read by the banner click handler on the
	  * UI thread; volatile makes the write visible there. While it is empty, clicks do nothing.
	  */
	 volatile String bannerLink="";
	ImageView banner;
	

	//Переопределение метода onCreate()
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The "lang" preference wins over the device language. The locale is applied before
		// setContentView so that the layout and the string arrays below load in that language.
		String languageToLoad  = sp.getString("lang", Locale.getDefault().getLanguage());
		Locale locale = new Locale(languageToLoad); 
		Locale.setDefault(locale); 
		Configuration config = new Configuration(); 
		config.locale = locale; 
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		
		setContentView(R.layout.activity_drinks);
		// Fetches the banner target link into bannerLink asynchronously. It may finish before or
		// after the banner appears.
		new RequestTask().execute("http://promo.example/dev/android/ads_cicle/IMAlkotester/screen2/2/link");
		loadBanner() ;
		
		//Работа с массивом в списке
		alcohol_names = getResources().getStringArray(R.array.alcohol_name);//Список наименований алкогольной продукции
		alcohol_values = getResources().getStringArray(R.array.alcohol_value);//Список их крепостей
		alcohol_amounts = getResources().getStringArray(R.array.alcohol_amount);//Список объема алкогольной продукции (по умолчанию)
		//Добавляем первый напиток в список
		
		list.add(get(alcohol_names[0], Double.valueOf(alcohol_values[0]), Integer.valueOf(alcohol_amounts[0])));
		
		drinkList = (ListView) findViewById(R.id.drinksList);
		// getModel returns the field itself, so the adapter and list share storage.
		adapter = new ListAdapter(this, getModel());
		drinkList.setAdapter(adapter);
		drinkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap opens the same context menu as a long press; the menu is registered at the
				// end of onCreate.
				view.showContextMenu();
			}
		});
		
		//При нажатии на кнопку добавить запускаем диалоговое окно
		btAdd = (Button) findViewById(R.id.btAdd);
		btAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 tells addDialog to create a new drink rather than edit one.
				addDialog(0);
			}
		});
		
		//При нажатии на кнопку дальше вызываем активити, в котором рассчитываем время
		btNext = (Button) findViewById(R.id.nextBt);
		btNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty list, a toast asks the user to complete the drinks instead of
				// moving to the next screen.
				if (adapter.getCount() != 0) {
					Intent i = new Intent(getApplicationContext(), TimeActivity.class);
					// Body data received by this activity is forwarded unchanged. The starting
					// intent must carry an extras bundle, and getInt reads a missing key as 0.
					i.putExtra("length", getIntent().getExtras().getInt("length"));
					i.putExtra("weight", getIntent().getExtras().getInt("weight"));
					i.putExtra("age", getIntent().getExtras().getInt("age"));
					i.putExtra("sex", getIntent().getExtras().getInt("sex"));
					// Drinks are sent as two parallel string arrays with strength and volume at
					// the same index. For example, a 40.0% drink of 50 ml becomes values[c]="40.0"
					// and amounts[c]="50".
					String[] values = new String [adapter.getCount()];
					String[] amounts = new String [adapter.getCount()];
					for (int c = 0; c < adapter.getCount(); c++) {
						values[c] = Double.toString(adapter.getItem(c).getAlcohol());
						amounts[c] = Integer.toString(adapter.getItem(c).getAmount());
					}
					i.putExtra("values", values);
					i.putExtra("amounts", amounts);
					startActivity(i);
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.drinksComplete), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//Тут мы регистрируем контекстное меню
		registerForContextMenu(drinkList);
	}
	
	
/**
 * On a new thread, reads a mode flag, joining all lines without separators, then chooses on the UI
 * thread. "1" starts the second check in loadAdMobBanner, "2" shows the image banner, and anything
 * else shows nothing. Network errors are only printed, which leaves no banner.
 */
private void loadBanner() {
		
new Thread() {
	
	@Override
	public void run() {
		
		
		try {

			URL website = new URL("http://promo.example/dev/android/ads_cicle/IMAlkotester/screen2/ads_chek.txt");
			URLConnection connection = website.openConnection();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));

			StringBuilder response = new StringBuilder();
			String inputLine;

			while ((inputLine = in.readLine()) != null)
				
				response.append(inputLine);

			in.close();
			
			
			
		// View changes must run on the main thread, so the decision is posted there.
		runOnUiThread(new Runnable() {
		
		@Override
		
		 public void run() {
			
	    	 if(response.toString().equals("1")){
    
	    		loadAdMobBanner(); // если получим 1 запускаем баннер команды AdMob
	    			
	    	}
			else if (response.toString().equals("2")) {
				
   				banner = (ImageView) findViewById(R.id.adsqwer);

   				// The image download must stay off the UI thread. onPostExecute sets the image
   				// only when decoding produced a bitmap, and any exception is swallowed.
   				new AsyncTask<Void, Void, Void>() {

   					@Override
   					protected Void doInBackground(Void... params) {

   						try {

   							InputStream in = new java.net.URL(
   									"http://promo.example/dev/android/ads_cicle/IMAlkotester/screen2/2/App_banner_320x50.png")
   									.openStream();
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
   				
   				// The listener is attached right away, whether or not the image has loaded yet.
   				banner.setOnClickListener(new View.OnClickListener() {
   				    public void onClick(View v) {
   				    	Intent intent = new Intent();
   				    	intent.setAction(Intent.ACTION_VIEW);
   				    	intent.addCategory(Intent.CATEGORY_BROWSABLE);
   				    	String href =bannerLink;
   				    	// bannerLink stays empty until RequestTask stores a response body.
   				    	if (href.isEmpty())
   				    		return;
   				    	intent.setData(Uri.parse(href));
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
 * Runs a second flag check with the same read pattern. Only the exact response "1" makes the
 * AdView load an ad request; any other content leaves it empty.
 */
private void loadAdMobBanner() {

	new Thread() {
		@Override
		public void run() {
			try {
	    		
				URL website = new URL("http://promo.example/dev/android/IMAlkotester/banner.txt");
				URLConnection connection = website.openConnection();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						connection.getInputStream()));

				StringBuilder response = new StringBuilder();
				String inputLine;

				while ((inputLine = in.readLine()) != null)
					
					response.append(inputLine);

				in.close();
				
				
			runOnUiThread(new Runnable() {
			
			@Override
			
			 public void run() {
				
		    	 if(response.toString().equals("1")){
	    
		    	    AdView adView = (AdView)findViewById(R.id.adView);
		    	    AdRequest adRequest = new AdRequest.Builder().build();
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

	
	private List<Model> getModel() {
		return list;
	}
	//Получить напиток
	private Model get(String name, Double alcohol, int amount) {
		return new Model(name, alcohol, amount);
	}
	//Собтно генерируем контекстное меню
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids equal their index in the contextMenuItems array, and onContextItemSelected
		// relies on that: id 0 edits and id 1 deletes, so the array order matters.
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.contextMenuTitle));
		String[] menuItems = getResources().getStringArray(R.array.contextMenuItems);
		for (int i = 0; i < menuItems.length; i++) {
			menu.add(Menu.NONE, i, i, menuItems[i]);
		}
	}
	//Собтно обработчик выбора конкретного пункта контекстного меню
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean isOk = false;
		// info.position is the tapped row. It also indexes list, because the adapter wraps that
		// list.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (item.getItemId() == 1) {
			list.remove(info.position);
			// A fresh adapter over the same list is attached so the view redraws after the
			// removal.
			adapter = new ListAdapter(DrinksActivity.this, list);
			drinkList.setAdapter(adapter);
			isOk = true;
		} 
		
		if (item.getItemId() == 0) {
			// Position plus one keeps 0 free to mean "new drink". For example, editing row 2
			// passes 3, and the dialog reads item 3-1 = 2.
			addDialog(info.position + 1);
			isOk = true;
		}
		
		// Any other id returns false.
		return isOk;
	}
	
	//Перемнная, которая особым образом организует работу диалогового окна, в котором пользователь редактирует контент списка
	//   0 - значит в списке создаётся новый объект
	//   1..* - значит создаётся или его индекс (больше нуля на 1)
	private void addDialog(int type) {
		// Builds a new dialog on each call: type 0 adds a drink, otherwise row type-1 is edited.
		// The fields lay, alcoholValue and alcoholAmount are reassigned for each dialog.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		lay = inflater.inflate(R.layout.adddrink, null);
		Spinner select = (Spinner) lay.findViewById(R.id.selectAlcoholName);
		alcoholValue = (EditText) lay.findViewById(R.id.alcoholValue);
		alcoholAmount = (EditText) lay.findViewById(R.id.alcoholAmount);
		select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// In edit mode the spinner's preselection also fires this listener. Defaults are
				// filled in only when the chosen name differs from the edited item's name, so the
				// item's own values set below survive.
				if (type != 0) {
					Model item = adapter.getItem(type-1);
					if (alcohol_names[position] != item.getName()) {
						alcoholValue.setText(alcohol_values[position]);
						alcoholAmount.setText(alcohol_amounts[position]);
						// Volume input is bounded by an InputFilterMinMax built from "0" and
						// "10000".
						alcoholAmount.setFilters(new InputFilter[] { new InputFilterMinMax("0", "10000")});
					}
				}
				if (type == 0) {
					alcoholValue.setText(alcohol_values[position]);
					alcoholAmount.setText(alcohol_amounts[position]);
					alcoholAmount.setFilters(new InputFilter[] { new InputFilterMinMax("0", "10000")});
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		if (type != 0) {
			// Finds the edited drink's name in the catalogue and preselects it with the stored
			// strength and volume. If no name matches, the fields stay empty.
			for (int i=0; i < alcohol_names.length; i++) {
				Model item = adapter.getItem(type-1);
				if (alcohol_names[i].equals(item.getName())) {
					select.setSelection(i);
					alcoholValue.setText(Double.toString(item.getAlcohol()));
					alcoholAmount.setText(Integer.toString(item.getAmount()));
					alcoholAmount.setFilters(new InputFilter[] { new InputFilterMinMax("0", "10000")});
				}
			}
		}
		
		//При нажатии на кнопку отмена мы просто закрываем диалоговое окно
		Button btCancel = (Button) lay.findViewById(R.id.btCancel);
		btCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		Button btAdd = (Button) lay.findViewById(R.id.btAdd);
		if (type != 0) {
			btAdd.setText(getResources().getString(R.string.btSave));
		} else {
			btAdd.setText(getResources().getString(R.string.btAdd));
		}
		btAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty fields abort the save without closing the dialog. Non-numeric text would
				// throw from valueOf.
				if (alcoholValue.length() == 0 || alcoholAmount.length() == 0)
					return;
				if (type == 0) {
					list.add(get(alcohol_names[select.getSelectedItemPosition()], Double.valueOf(alcoholValue.getText().toString()), Integer.valueOf(alcoholAmount.getText().toString())));
				} else {
					// Editing mutates the Model in place, and because the adapter wraps list, the
					// change is already in list.
					Model item = adapter.getItem(type-1);
					item.setAlcohol(Double.valueOf(alcoholValue.getText().toString()));
					item.setAmount(Integer.valueOf(alcoholAmount.getText().toString()));
					item.setName(alcohol_names[select.getSelectedItemPosition()]);
				}
				// Rebuilding the adapter makes the ListView redraw with the new or changed row.
				adapter = new ListAdapter(DrinksActivity.this, list);
				drinkList.setAdapter(adapter);
				dialog.dismiss();
			}
		});
		// requestWindowFeature has to come before setContentView, or Android throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(lay);
		dialog.setCancelable(true);
		dialog.show();
		return;
	}
	
	//Создание главного меню на активити
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	//Обработчик событий главного меню активити
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item returns true, but only the settings item opens PreferencesActivity.
		if (item.getItemId() == R.id.menu_settings) {
			Intent settingsActivity = new Intent(getBaseContext(), PreferencesActivity.class);
			startActivity(settingsActivity);
		}
		return true;
	}
	
	public void onStart()
	{
		super.onStart();

		// Pairing this call with onEndSession in onStop brackets each visible period as one
		// analytics session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	public void onStop()
	{
		super.onStop();

		FlurryAgent.onEndSession(this);
	}
	
/**
 * Sends a GET with 5-second connect and read timeouts. On HTTP 200 the body lines are concatenated
 * into bannerLink and returned; other statuses or exceptions are logged and return null, leaving
 * bannerLink unchanged. The result is used only through that field, since onPostExecute is empty.
 */
class RequestTask extends AsyncTask<String, String, String>{
    
    @Override
    protected String doInBackground(String... uri) {
        
    	int timeoutConnection = 5000;
    	   HttpParams httpParameters = new BasicHttpParams();
    	   HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    	  	int timeoutSocket = 5000;
    	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        HttpClient httpclient = new DefaultHttpClient(httpParameters);
        HttpResponse getResponse;

        try {
            HttpGet httpget = new HttpGet(uri[0]);

            getResponse = httpclient.execute(httpget);

            int statusCode = getResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                StringBuilder total = new StringBuilder();
                HttpEntity getResponseEntity = getResponse.getEntity();
                BufferedReader reader = new BufferedReader(new InputStreamReader(getResponseEntity.getContent()));
             
                
                
                String inputLine;
                while((inputLine = reader.readLine()) != null) {
                    total.append(inputLine);
                  
                    
                }
                reader.close();
                bannerLink = total.toString();
                return bannerLink;
            } else{
                Log.w("MyApp", "Download Error: "+statusCode +"| for URL: " + uri[0]);
                return null;
            }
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
