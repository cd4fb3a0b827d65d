/*
 * Caches the date and program-count views of one date row, so recycled rows skip findViewById.
 */
package com.solraren.live;

import android.widget.TextView;

final class EpgDateViewHolder {
	final EpgDateAdapter2 owner;
	
	TextView dateView;		//日期内容
	TextView countView;		//节目个数
	
	EpgDateViewHolder(EpgDateAdapter2 owner) {
		this.owner = owner;
	}
}
