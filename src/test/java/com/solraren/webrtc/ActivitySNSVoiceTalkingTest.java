package com.solraren.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solraren.sns.SnsController;
import com.solraren.sns.file.service.SNSFileTransServiceTest;
import com.solraren.stubs.StubServer;
import com.solraren.tv.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitySNSVoiceTalkingTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	private static String waitForFriendEvent(String wanted) throws Exception {
		String events = "";
		for (int i = 0; i < 60 && !events.contains(wanted); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			events += SNSFileTransServiceTest.friendEvents(1001);
		}
		return events;
	}

	@Test
	public void startsACallMutesAndHangsUp() throws Exception {
		SnsController sns = SnsController.getInstance();
		sns.requestFriends();
		for (int i = 0; i < 100 && !sns.isFriendListLoaded(); i++) {
			Thread.sleep(50);
		}
		String id = sns.call(1001);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySNSVoiceTalking.class)
				.putExtra("initiator", true).putExtra("udpp2p_id", id).putExtra("friendid", 1001);
		ActivityController<ActivitySNSVoiceTalking> call = Robolectric.buildActivity(ActivitySNSVoiceTalking.class, intent).setup();
		ActivitySNSVoiceTalking activity = call.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.sns_voice_talking_info, "Wang Lin"),
				((TextView) activity.findViewById(R.id.sns_voice_body_friend_info_tv)).getText().toString());

		// A voice-only call offers to receive no video.
		assertFalse(activity.peerConnection.getLocalDescription().description.contains("m=video"));
		// The screen is left and returned to; the offer goes to the friend, and his answer still
		// comes back as the remote description.
		call.pause().stop().restart().start().resume();
		SNSFileTransServiceTest.answer(1001, id, "v=0\r\nm=audio 1 RTP/SAVPF 111\r\n");
		for (int i = 0; i < 60 && activity.peerConnection.getRemoteDescription() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(activity.peerConnection.getRemoteDescription());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		ImageButton mute = (ImageButton) activity.findViewById(R.id.sns_voice_body_soundoff_img);
		mute.performClick();
		assertTrue(audio.isMicrophoneMute());
		assertEquals(R.drawable.sns_voice_soundoff_selected, shadowOf(mute.getDrawable()).getCreatedFromResId());

		activity.findViewById(R.id.sns_voice_body_hangup_img).performClick();
		assertTrue(activity.isFinishing());
		String events = waitForFriendEvent("closed");
		assertTrue(events, events.contains("{\\\"type\\\": \\\"bye\\\"}"));
		assertTrue(events, events.contains("{\"type\":\"closed\",\"id\":\"" + id + "\"}"));
	}
}
