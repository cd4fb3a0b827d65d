package com.solraren.cmedia;

import android.util.Log;
import android.view.View;

import com.solraren.common.OnViewSelectedListener;

final class TopicMediaNextListener implements OnViewSelectedListener {
	final ActivityItemTopicMediaList l;

	private TopicMediaNextListener(ActivityItemTopicMediaList o) {
		l = o;
	}

	TopicMediaNextListener(ActivityItemTopicMediaList o, byte b) {
		this(o);
	}

	@Override
	public final void onViewSelected(View parent) {
	    Log.e("ActivityItemTopicMediaList", "nextGridChange---> start.....");
		// Hides the focus image and sets isLoaded before passing the grid change to
		// the focus frame, which goes to the same place on the new grid.
		l.focusHelper.setImageVisibility(View.INVISIBLE);
		l.isLoaded = true;
		l.setHorizontalViewFocusImage(parent);
	}
}
