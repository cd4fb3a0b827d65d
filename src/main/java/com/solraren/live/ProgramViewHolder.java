/*
 * Caches the name, number and favourite views of one program-guide channel row for
 * ProgramGuideAdapter.
 */
package com.solraren.live;

import android.widget.ImageView;
import android.widget.TextView;

final class ProgramViewHolder {
	final ProgramGuideAdapter adapter;
	TextView name;
	TextView index;
	ImageView favorIcon;

	ProgramViewHolder(ProgramGuideAdapter r) {
		this.adapter = r;
	}
}
