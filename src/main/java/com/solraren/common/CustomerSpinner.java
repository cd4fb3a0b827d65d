package com.solraren.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A button that shows the chosen item (icon and text) and opens the item list in a popup below
 * itself when clicked. Each item is a HashMap whose "pic" holds a drawable resource id in text form
 * and whose "text" holds the label.
 */
public class CustomerSpinner extends Button {

	// labels of the items, in order
	List entries = new ArrayList();
	ArrayList itemList = new ArrayList();
	PopupWindow popup = null;
	SelectListener selectListener = null;

	public CustomerSpinner(Context context) {
		super(context);
	}

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomerSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Closes the list and forgets the items.
	 */
	public final void reset() {
		if (popup != null) {
			popup.dismiss();
			popup = null;
		}
		entries.clear();
		itemList = new ArrayList();
		setText("");
		setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	}

	/**
	 * Takes the items and shows the one at selected.
	 */
	public final void setItems(ArrayList items, int selected) {
		itemList = items;
		entries.clear();
		for (int i = 0; i < items.size(); i++) {
			entries.add(((HashMap) items.get(i)).get("text").toString());
		}
		if (selected >= 0 && selected < items.size()) {
			HashMap item = (HashMap) items.get(selected);
			setCompoundDrawablesWithIntrinsicBounds(Integer.parseInt(item.get("pic").toString()), 0, 0, 0);
			setText(item.get("text").toString());
		}
	}

	public final void setOnItemSelectedListener(SelectListener listener) {
		selectListener = listener;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (itemList.size() > 0) {
			ListView list = new ListView(getContext());
			list.setAdapter(new SpinnerAdapter(this, getContext(), itemList));
			list.setOnItemClickListener(new SpinnerItemClickListener(this));
			popup = new PopupWindow(list, getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popup.setBackgroundDrawable(new ColorDrawable(0xFF263238));
			popup.showAsDropDown(this);
			handled = true;
		}
		return handled;
	}
}
