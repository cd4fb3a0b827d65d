package com.solraren.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class XKeyboardViewTest {

    static Button key(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = key(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void typesAWordIntoItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XKeyboardView keyboard = new XKeyboardView(activity);
        final List<String> texts = new ArrayList<>();
        keyboard.setKeyboardListener(new KeyboardInputListener() {
            public boolean onTextChanged(String text) {
                texts.add(text);
                return true;
            }

            public boolean onClear() {
                texts.add("cleared");
                return true;
            }
        });
        activity.setContentView(keyboard, new ViewGroup.LayoutParams(600, 500));
        shadowOf(Looper.getMainLooper()).idle();

        key(keyboard, "c").performClick();
        key(keyboard, "a").performClick();
        key(keyboard, "t").performClick();
        key(keyboard, activity.getString(com.solraren.tv.R.string.keyboard_delete)).performClick();
        key(keyboard, "r").performClick();

        assertEquals("[c_, ca_, cat_, ca_, car_]", texts.toString());
    }
}
