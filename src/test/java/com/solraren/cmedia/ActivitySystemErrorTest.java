package com.solraren.cmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.solraren.stubs.StubServer;
import com.solraren.tv.R;
import com.solraren.tv.StartRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivitySystemErrorTest {

	/** A detail the server does not know, and one whose server does not answer, end on the error screen. */
	@Test
	public void failedDetailLoadsEndOnTheErrorScreen() throws Exception {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		String[][] loads = {
			{"http://media.example:8080/api/media_detail?mid=m999", app.getString(R.string.item_detail_parser_error)},
			{"http://media.example:8081/api/media_detail?mid=m100", app.getString(R.string.error_message_1)}};
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		for (String[] load : loads) {
			ActivityLauncher.startApp(from, "com.uniview.media.detail", load[0]);
			ActivityItemDetail detail = Robolectric.buildActivity(ActivityItemDetail.class, shadowOf(app).getNextStartedActivity()).setup().get();
			Intent error = null;
			for (int i = 0; i < 100 && error == null; i++) {
				StartRunner.idle(100);
				error = shadowOf(app).getNextStartedActivity();
			}
			assertTrue(detail.isFinishing());
			assertEquals(ActivitySystemError.class.getName(), error.getComponent().getClassName());
			ActivitySystemError screen = Robolectric.buildActivity(ActivitySystemError.class, error).setup().get();
			assertEquals(load[1], ((TextView) screen.findViewById(R.id.system_error_message)).getText().toString());
		}
	}

	/** A detail opened without a link ends on the error screen and is destroyed like any other. */
	@Test
	public void detailWithoutALinkEndsOnTheErrorScreenAndIsDestroyed() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<ActivityItemDetail> detail = Robolectric.buildActivity(ActivityItemDetail.class, new Intent()).setup();
		assertTrue(detail.get().isFinishing());
		assertEquals(ActivitySystemError.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		detail.pause().stop().destroy();
	}
}
