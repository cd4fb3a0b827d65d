package com.solraren.supportservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solraren.tv.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Booking list screen: shows the bookings of BookingEventManager sorted by time; picking one asks
 * whether to remove it.
 */
public class ActivityBookingManager extends Activity implements AdapterView.OnItemClickListener {
	List bookingItems = new ArrayList();
	BookingEventManager eventManager = null;
	/**
	 * 256 waits for the BookingEventManager and loads the list, 257 reloads it.
	 */
	BookingManagerHandler handler = new BookingManagerHandler(this);
	private Map records = new HashMap();
	private BookingListAdapter adapter = null;
	private int selected = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.book_event_manager);
		this.handler.sendEmptyMessage(256);
	}

	@Override
	protected void onDestroy() {
		this.handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	final void initViews() {
		ListView listView = (ListView)this.findViewById(R.id.bookList);
		this.adapter = new BookingListAdapter(this);
		listView.setAdapter(this.adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Reads the bookings from the manager's JSON, so the list is a copy taken under its lock.
	 */
	final void loadBookings() {
		this.bookingItems.clear();
		this.records.clear();
		try {
			JSONArray ary = new JSONArray(this.eventManager.getEventsJson());
			for (int i = 0; i < ary.length(); i++) {
				BookingRecord record = new BookingRecord();
				record.fromJson(ary.getString(i));
				BookingItem item = new BookingItem(this);
				item.title = record.title;
				item.subtitle = record.subTitle;
				item.time = record.time;
				item.info = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(record.time));
				this.bookingItems.add(item);
				this.records.put(item, record);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(this.bookingItems, new BookingItemComparator(this));
	}

	final void refreshBookings() {
		this.loadBookings();
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		this.selected = position;
		new AlertDialog.Builder(this)
				.setTitle(((BookingItem)this.bookingItems.get(position)).title)
				.setMessage(R.string.booking_remove_tip)
				.setPositiveButton(R.string.ok, new ConfirmClickListener(this))
				.setNegativeButton(R.string.cancel, new NoOpClickListener(this))
				.show();
	}

	/**
	 * Removes the picked booking; the list is reloaded even when it was already gone.
	 */
	final void confirm() {
		if (this.selected < 0 || this.selected >= this.bookingItems.size()) {
			return;
		}
		BookingRecord record = (BookingRecord)this.records.get(this.bookingItems.get(this.selected));
		this.eventManager.removeEvent(record.time, record.packageName, record.className);
		this.handler.sendEmptyMessage(257);
	}
}
