/*
 * Records a home-grid button's index, grid column and line, the app and class it opens, and the
 * button itself.
 */
package com.solraren.tv;

import android.widget.ImageButton;

final class ButtonTag {

	int position = 0;

	int column = 0;

	int line = 0;

	String appName;

	String className;

	ImageButton button;

	ButtonTag(int _position, String _appName, String _className, int _column,
			int _line) {

		position = _position;
		appName = _appName;
		className = _className;
		column = _column;
		line = _line;
	}
}
