/*
 * Caches the button of one menu grid cell so MenuAdapter can reuse it.
 */
package com.solraren.cmedia;

import android.widget.Button;

final class MenuHolder {
	final MenuAdapter owner;
	Button label;

	MenuHolder(MenuAdapter menuadapter) {
        this.owner=menuadapter;
	}
}
