/*
 * Pairs a home-page cover bitmap with a loaded flag, both starting empty; the byte constructor
 * ignores its argument and delegates.
 */
package com.solraren.tv;

import android.graphics.Bitmap;

final class CoverHolder {
    final ActivityHomePage page;
	boolean loaded;
    Bitmap bitmap;

    private CoverHolder(ActivityHomePage homepage) {
        super();
        page = homepage;
        loaded = false;
        bitmap = null;
    }

    CoverHolder(ActivityHomePage homepage, byte b) {
        this(homepage);
    }

}
