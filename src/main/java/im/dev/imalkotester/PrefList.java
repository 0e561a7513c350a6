/*
 * Shows a searchable, single-choice list of countries built from two parallel string-array
 * resources, names and numeric values paired by index. Each row is a CountriesModel holding name,
 * value and position, and CountriesAdapter also receives the "imat" preferences. Typing in the
 * search box filters the adapter on each change, and the watcher is removed in onDestroy.
 */
package im.dev.imalkotester;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class PrefList extends Activity {

	private EditText filterText = null;

	private ArrayAdapter<CountriesModel> adapter = null;



	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Each keystroke reruns the adapter's filter with the whole current text.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			adapter.getFilter().filter(s);
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_items_main_valute);

		SharedPreferences sPref = getSharedPreferences("imat", MODE_PRIVATE);

		adapter = new CountriesAdapter(this, sPref, getCountriesModel());

		ListView list = (ListView) findViewById(R.id.list);
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(adapter);

		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the soft keyboard hidden whenever the screen resumes, even though the search box
		// is present.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		filterText.removeTextChangedListener(filterTextWatcher);
	}


	private List<CountriesModel> getCountriesModel() {
		CountriesModel cm = null;
		List<CountriesModel> list = new ArrayList<CountriesModel>();
		// The two arrays must match in length and order. A longer names array throws an index
		// error, and a value that is not a number throws in Double.valueOf.
		String[] countries = getResources().getStringArray(R.array.country_names);
		String[] countriesValute = getResources().getStringArray(R.array.country_values);

		for (int i = 0; i < countries.length; ++i) {
			cm = getCountry(countries[i], Double.valueOf(countriesValute[i]), i);
			list.add(cm);
		}
		return list;
	}

	private CountriesModel getCountry(String name, Double value, int position) {
		CountriesModel cm = new CountriesModel(name, value, position);
		return cm;
	}


}
