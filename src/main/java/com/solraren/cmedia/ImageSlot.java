/*
 * Per-position image state for GuessGridAdapter: the fetched bitmap, if any, and whether a load
 * was already requested.
 */
package com.solraren.cmedia;

import android.graphics.Bitmap;

final class ImageSlot {
    final GuessGridAdapter adapter;
    Bitmap bitmap;
    boolean loaded;

    ImageSlot(GuessGridAdapter adapter) {
        this.adapter = adapter;
        bitmap = null;
        loaded = false;
    }
}
