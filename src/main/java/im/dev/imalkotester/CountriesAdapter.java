/*
 * Shows a list of countries, each with its name, a per-mille value and a radio button, and lets
 * the user pick one. Tapping a row clears the other visible radios, saves the row's getPos() under
 * "country" in the given SharedPreferences and closes the hosting Activity. The stored value is
 * read back while binding, so the saved choice shows as checked. A prefix filter builds a new list
 * from the full list passed to the constructor and swaps it in as the displayed list.
 */
package im.dev.imalkotester;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CountriesAdapter extends ArrayAdapter<CountriesModel> {

    static class ViewHolder {
        protected TextView name;
        protected TextView value;
        protected RadioButton radio;
    }

    private Activity context;

    private List<CountriesModel> list;
    /**
     * Full, unfiltered list kept from the constructor; filtering always starts from it, so
     * widening a query after narrowing it brings items back.
     */
    private List<CountriesModel> fList;
    private SharedPreferences sp;

    public CountriesAdapter(Activity context, SharedPreferences sp, List<CountriesModel> list) {
        super(context, R.layout.set_items_main_valute, list);
        this.context = context;
        this.list = list;
        this.fList = list;
        this.sp = sp;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.set_item_main_valute, null);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.radio = (RadioButton) view.findViewById(R.id.check);
            viewHolder.name = (TextView) view.findViewById(R.id.country_name);
            viewHolder.value = (TextView) view.findViewById(R.id.country_value);
            view.setTag(viewHolder);
            // Each view also carries its row's model as a tag, so the click handler reads
            // whichever item the row currently shows rather than the one it was built for.
            viewHolder.radio.setTag(list.get(position));
            viewHolder.name.setTag(list.get(position));
            viewHolder.value.setTag(list.get(position));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the old selection first, so at most one visible radio ends up
                    // checked.
                    deselectAll();
                    CountriesModel element = (CountriesModel) viewHolder.radio.getTag();
                    element.setSelected(true);
                    viewHolder.radio.setChecked(true);
                    SharedPreferences.Editor ed = sp.edit();
                    ed.putInt("country", element.getPos());
                    ed.commit();
                    // Closing the Activity right after saving ends the picker; the choice persists
                    // only through the "country" key.
                    context.finish();
                }

                private void deselectAll() {
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        // Assumes every visible child of the list is a LinearLayout whose third
                        // child (index 2) is the radio button; changing the row layout breaks this
                        // cast.
                        RadioButton rad = (RadioButton) ((LinearLayout) parent.getChildAt(i)).getChildAt(2);
                        rad.setChecked(false);
                        CountriesModel element = (CountriesModel) rad.getTag();
                        element.setSelected(false);
                    }
                }
            });
        } else {
            view = convertView;
            ((ViewHolder) view.getTag()).radio.setTag(list.get(position));
            ((ViewHolder) view.getTag()).name.setTag(list.get(position));
            ((ViewHolder) view.getTag()).value.setTag(list.get(position));
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.radio.setId(position);
        // Resets the checked state from the model first, because a recycled view may still be
        // showing the previous item's state.
        holder.radio.setChecked(list.get(position).isSelected());
        holder.name.setId(position);
        holder.name.setText(list.get(position).getName());
        holder.value.setId(position);
        holder.value.setText(Double.toString(list.get(position).getAlcohol()) + " \u2030");
        // The saved choice overrides the model flag, so the stored country shows as checked even
        // after models are rebuilt by filtering.
        if (sp.getInt("country", -1) == list.get(position).getPos()) {
            CountriesModel element = (CountriesModel) holder.radio.getTag();
            element.setSelected(true);
            holder.radio.setChecked(true);
        }
        return view;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CountriesModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list.get(position).getPosition();
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The filter's result becomes the list that getCount, getItem and getView read;
                // fList is left untouched.
                list = (List<CountriesModel>) results.values; // has the filtered values
                notifyDataSetChanged(); // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<CountriesModel> filteredResults = getFilteredResults(constraint);
                FilterResults results = new FilterResults();
                results.values = filteredResults;
                return results;
            }

            private List<CountriesModel> getFilteredResults(CharSequence constraint) {
                List<CountriesModel> teams = fList;
                List<CountriesModel> filteredTeams = new ArrayList<>();
                for (int i = 0; i < teams.size(); i++) {
                    // Case-insensitive prefix match, for example "ge" matches "Germany". An empty
                    // query matches every name, since any string starts with "". The constraint
                    // must be non-null, or toString() throws.
                    if (teams.get(i).getName().toLowerCase().startsWith(constraint.toString().toLowerCase())||(constraint.toString() == "")) {
                        // Builds a fresh model from the name, value and index i in the full list,
                        // instead of reusing the original object.
                        filteredTeams.add(get(teams.get(i).getName(), teams.get(i).getAlcohol(), i));
                    }
                }
                return filteredTeams;
            }
            private CountriesModel get(String s, Double d, int i) {
                return new CountriesModel(s, d, i);
            }
        };
        return filter;
    }
}
