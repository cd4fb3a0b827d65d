/*
 * Shows a grid of topics parsed from the JSON string passed in the "topic" intent extra. onCreate
 * parses it into topicList. On failure it shows a toast and queues a delayed MSG_EXIT_DELAY;
 * otherwise it starts the loader and wires the grid to a TopicGridAdapter. On both paths it then
 * posts MSG_LOAD_DONE to the TopicListHandler. A grid click opens ActivityItemTopicMediaList with
 * fields of the clicked topic plus the unchanged JSON, and onDestroy releases the loader and
 * recycles the adapter's bitmaps.
 */
package com.solraren.cmedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.common.AccountHelper;
import com.solraren.common.AppUtils;
import com.solraren.common.CustomToast;
import com.solraren.model.AccountInfo;
import com.solraren.model.JsonParser;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityItemTopicList extends Activity implements AdapterView.OnItemClickListener {
	private final String tag = "ActivityItemTopicList";
	private final int MSG_EXIT_DELAY = 0x1001;
	/**
	 * Equals 0x1002; both codes are dispatched by TopicListHandler.
	 */
	private final int MSG_LOAD_DONE = MSG_EXIT_DELAY + 1;

	private AccountHelper loader = new AccountHelper();
	List<AccountInfo> topicList = new ArrayList<AccountInfo>();

	TextView timeView = null;
	private LinearLayout waitInfo = null;

	private GridView gridView = null;
	TopicGridAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.item_topic_list_layout);

		String jsonString = getIntent().getStringExtra("topic");
		if (JsonParser.parseTopicList(jsonString, topicList)==false) { //解析数据错误
			CustomToast.makeInformationToast(this, "数据错误，5秒后自动退出！", 300);
			// The toast says the screen closes after five seconds, which matches the 5000 ms delay
			// before MSG_EXIT_DELAY reaches the handler.
			handler.sendEmptyMessageDelayed(MSG_EXIT_DELAY, 5000);
		} else {
			AppUtils.initActivity(this);

			loader.start();

			TextView title = (TextView)findViewById(R.id.item_topic_list_title);
			title.setText(getString(R.string.item_topic_list_title));
			ImageView tag = (ImageView)findViewById(R.id.item_topic_list_tag_img);
			tag.setImageResource(R.drawable.item_record_history_icon);

			timeView = (TextView)findViewById(R.id.item_topic_list_time);

			waitInfo = (LinearLayout)findViewById(R.id.item_topic_list_wait_info);

			gridView = (GridView)findViewById(R.id.item_topic_list_gridView);
			gridView.setOnItemClickListener(this);
			gridView.setSelector(getResources().getDrawable(R.drawable.home_page_focus_img));
			adapter = new TopicGridAdapter(this);

			waitInfo.setVisibility(View.INVISIBLE);
			gridView.setAdapter(adapter);
		}

		// Sent on the failure path too, so the handler receives MSG_LOAD_DONE even while adapter
		// and the views are still null.
		handler.sendEmptyMessage(MSG_LOAD_DONE);
	}

	@Override
	protected void onDestroy() {
		loader.release();

		super.onDestroy();

		// adapter stays null when parsing failed, hence the check.
		if (adapter!=null) {
			adapter.recycleBitmaps();
		}
	}

	@Override
	public void onBackPressed() {
		ActivityItemTopicList.this.finish();
		ActivityItemTopicList.this.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}

	/**
	 * Field initializers run when the object is built, before onCreate, so handler is already set
	 * when onCreate posts to it even though it is declared further down.
	 */
	Handler handler = new TopicListHandler(this);

	protected final void startDownload(String url, int requestType) {
		// Results come back as messages on handler, tagged with requestType.
		loader.request(handler, url, requestType, 2);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// position indexes topicList directly, relying on the adapter showing topics in list
		// order.
		intent.putExtra("tid",topicList.get(position).getAvatar());
		intent.putExtra("bgUrl", topicList.get(position).getToken());
		intent.putExtra("topicName",topicList.get(position).getNickname());
		// ActivityItemTopicMediaList reads the whole topic list, as the home page hands it over.
		intent.putExtra("topic", getIntent().getStringExtra("topic"));
		intent.setClass(ActivityItemTopicList.this, ActivityItemTopicMediaList.class);
		ActivityItemTopicList.this.startActivity(intent);
	}
}
