/*
 * Handles a click in CustomerSpinner's popup list. The clicked item's map supplies "pic", parsed
 * as a drawable resource id for the left icon, and "text" for the label. The popup then closes,
 * and selectListener receives the position.
 */
package com.solraren.common;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class SpinnerItemClickListener implements AdapterView.OnItemClickListener {
	  
	final CustomerSpinner spinner;
	
	SpinnerItemClickListener(CustomerSpinner spinner) {
		this.spinner = spinner;
	}
	
    @SuppressWarnings("unchecked")
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            this.spinner.setCompoundDrawablesWithIntrinsicBounds(Integer.parseInt(((HashMap) this.spinner.itemList.get(pos)).get("pic").toString()), 0, 0, 0);          
            this.spinner.setText(((HashMap) this.spinner.itemList.get(pos)).get("text").toString());
            if (this.spinner.popup != null)
                    this.spinner.popup.dismiss();
            if (this.spinner.selectListener != null)
                    this.spinner.selectListener.onSelect(pos);

    }

}
