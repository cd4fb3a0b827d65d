/*
 * Holds one bitmap slot for a PageGridAdapter; it starts with no bitmap and with loaded set to
 * false.
 */
package com.solraren.cmedia;

import android.graphics.Bitmap;

final class BitmapEntry {
    Bitmap bitmap;
    boolean loaded;
    final PageGridAdapter owner;

    BitmapEntry(PageGridAdapter owner) {
        this.owner = owner;
        this.bitmap = null;
        this.loaded = false;
    }
}
