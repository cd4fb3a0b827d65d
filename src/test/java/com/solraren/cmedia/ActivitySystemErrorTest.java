package com.solraren.cmedia;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.solraren.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitySystemErrorTest {

	@Test
	public void showsTheMessageExtra() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySystemError.class);
		intent.putExtra("MESSAGE", "server down");
		ActivitySystemError activity = Robolectric.buildActivity(ActivitySystemError.class, intent).setup().get();
		assertEquals("server down",
				((TextView) activity.findViewById(R.id.system_error_message)).getText().toString());
	}
}
