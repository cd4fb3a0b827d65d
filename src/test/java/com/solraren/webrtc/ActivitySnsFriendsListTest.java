package com.solraren.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solraren.sns.FriendInfo;
import com.solraren.sns.SnsController;
import com.solraren.sns.file.service.SNSFileTransServiceTest;
import com.solraren.stubs.StubServer;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivitySnsFriendsListTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Test
	public void showsTheFriendsThatSnsControllerReportsAndCallsAnOnlineOne() throws Exception {
		ActivitySnsFriendsList activity = Robolectric.buildActivity(ActivitySnsFriendsList.class).setup().get();
		for (int i = 0; i < 100 && activity.friendGallery.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List friends = new ArrayList();
		SnsController.getInstance().getFriends(friends);
		assertEquals(3, friends.size());
		assertEquals(3, activity.friendGallery.getAdapter().getCount());
		for (int i = 0; i < friends.size(); i++) {
			View item = activity.friendGallery.getAdapter().getView(i, null, activity.friendGallery);
			assertEquals(((FriendInfo) friends.get(i)).name,
					((TextView) item.findViewById(R.id.item_topic_list_item_name)).getText().toString());
		}
		assertEquals(View.INVISIBLE, activity.waitLayout.getVisibility());

		// The first friend is online: confirm the call, then hang up in the calling dialog.
		SNSFileTransServiceTest.friendEvents(1001);
		activity.onItemClick(activity.friendGallery, null, 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.comm_alert_button_layout);
		buttons.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.sns_calling),
				((TextView) dialog.findViewById(R.id.comm_alert_dialog_message_tv)).getText().toString());
		String callId = activity.callTargetId;
		buttons.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!dialog.isShowing());
		String events = "";
		for (int i = 0; i < 50 && !events.contains("closed"); i++) {
			Thread.sleep(50);
			events += SNSFileTransServiceTest.friendEvents(1001);
		}
		assertTrue(events, events.contains("{\"type\":\"call\",\"id\":\"" + callId + "\",\"uid\":1000}"));
		assertTrue(events, events.contains("{\"type\":\"closed\",\"id\":\"" + callId + "\"}"));
	}
}
