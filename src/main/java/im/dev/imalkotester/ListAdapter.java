/*
 * Renders each Model as a row with its name, its strength followed by "%", its volume followed by
 * the ml string, and a glass icon chosen by volume. Rows are recycled through a ViewHolder stored
 * as the view's tag, and each subview is also tagged with its row's current Model.
 */
package im.dev.imalkotester;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ListAdapter extends ArrayAdapter<Model> {

	private final Activity context;
	private final List<Model> list;
	
	/**
	 * Caches a row's subviews so recycled rows skip findViewById.
	 */
	static class ViewHolder {
	    protected TextView caption;
	    protected TextView alcohol;
	    protected TextView amount;
	    protected ImageView image;
	}

	public ListAdapter(Activity context, List<Model> list){
		// getView inflates listitem itself and never calls super, so this layout id does not shape
		// the rows.
		super(context, R.layout.activity_drinks, list);
		this.context = context;
		this.list = list;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	  View view = null;
	  // A null convertView means there is no row to reuse, so one is inflated and given a holder.
	  // Otherwise the existing holder's views are retagged with this position's model.
	  if (convertView == null) {
	    LayoutInflater inflator = context.getLayoutInflater();
	    view = inflator.inflate(R.layout.listitem, null);
	    final ViewHolder viewHolder = new ViewHolder();
	    viewHolder.caption = (TextView) view.findViewById(R.id.alName);
	    viewHolder.alcohol = (TextView) view.findViewById(R.id.alAlcohol);
	    viewHolder.amount = (TextView) view.findViewById(R.id.alAmount);
	    viewHolder.image = (ImageView) view.findViewById(R.id.imageView1);
	    view.setTag(viewHolder);
	    viewHolder.caption.setTag(list.get(position));
	    viewHolder.alcohol.setTag(list.get(position));
	    viewHolder.amount.setTag(list.get(position));
	    viewHolder.image.setTag(list.get(position));
	  } else {
	    view = convertView;
	    ((ViewHolder) view.getTag()).caption.setTag(list.get(position));
	    ((ViewHolder) view.getTag()).alcohol.setTag(list.get(position));
	    ((ViewHolder) view.getTag()).amount.setTag(list.get(position));
	    ((ViewHolder) view.getTag()).image.setTag(list.get(position));
	  }
	  ViewHolder holder = (ViewHolder) view.getTag();
	  holder.caption.setText(list.get(position).getName());
	  // Zero or negative values show empty text instead of "0%".
	  if (list.get(position).getAlcohol() > 0)
		  holder.alcohol.setText(Double.toString(list.get(position).getAlcohol()) + "%");
	  else
		  holder.alcohol.setText("");
	  if (list.get(position).getAmount() > 0)
		  holder.amount.setText(Integer.toString(list.get(position).getAmount()) + " " +
				  context.getResources().getString(R.string.ml));
	  else
		  holder.amount.setText("");
	  // Icon thresholds: below 200 ml shows the first glass, 200 to 499 the second, and 500 and up
	  // the third. For example, 330 ml picks stakan_two.
	  if (list.get(position).getAmount() < 200)
		  holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.stakan));
	  if (list.get(position).getAmount() >= 200 && list.get(position).getAmount() < 500)
		  holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.stakan_two));
	  if (list.get(position).getAmount() >= 500)
		  holder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.stakan_three));
	  return view;
	}
}
