/*
 * Turns a list of maps into spinner rows, each an icon and a label, for a CustomerSpinner. Each
 * map supplies a "pic" entry that is parsed as a drawable resource id and a "text" entry for the
 * label. Rows are reused through a holder stored as the view's tag.
 */
package com.solraren.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.HashMap;

final class SpinnerAdapter extends BaseAdapter
{
  private Context context;
  
  private ArrayList items;
  final CustomerSpinner owner;
  
  public SpinnerAdapter(CustomerSpinner spinner, Context context, ArrayList items)
  {
	  this.owner = spinner;
	  
    this.context = context;
    this.items = items;
  }

  public final int getCount() {
    return this.items.size();
  }

  /**
   * The item is its position boxed as an Integer, not the map.
   */
  public final Object getItem(int position) {
    return Integer.valueOf(position);
  }

  public final long getItemId(int position) {
    return position;
  }

  public final View getView(int index, View convertView, ViewGroup parent) {
    RowHolder holder = null;

    // A new row is inflated only while the owner's entries list is not empty. Otherwise the given
    // convertView is reused through its tag.
    if ((convertView == null) && (this.owner.entries.size() != 0)) {
      holder = new RowHolder(this);
      convertView = LayoutInflater.from(this.context).inflate(R.layout.spinner_resource, null);
      holder.icon = ((ImageView)convertView.findViewById(R.id.spinner_image));
      holder.label = ((TextView)convertView.findViewById(R.id.spinner_txtvew));
      convertView.setTag(holder);
    } else {
      holder = (RowHolder)convertView.getTag();
    }

    // The "pic" value goes through toString and Integer.parseInt, so a value that is not a decimal
    // integer throws NumberFormatException.
    holder.icon.setImageResource(Integer.parseInt(((HashMap)this.items.get(index)).get("pic").toString()));
    holder.label.setText(((HashMap)this.items.get(index)).get("text").toString());

    return convertView;
  }
}
