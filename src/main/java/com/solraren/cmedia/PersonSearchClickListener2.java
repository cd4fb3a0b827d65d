/*
 * On click, URL-encodes the keyword as UTF-8 and swaps it into the search link in place of the raw
 * keyword. It then opens ActivityPersonSearch with the link under PERSON_SEARCH_LINK.
 */
package com.solraren.cmedia;

import android.content.Intent;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class PersonSearchClickListener2 implements View.OnClickListener {
    String encodedKeyword = null;
    final ActivityItemDetail activity;
    String keyword = null;
    String link = null;

    public PersonSearchClickListener2(ActivityItemDetail activity, String title, String link) {
        this.activity = activity;
        this.keyword = title;
        this.link = link;
    }

    @Override
    public final void onClick(View v) {
        try {
            this.encodedKeyword = URLEncoder.encode(this.keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The replacement is stored back into link, so repeated clicks do not encode again:
        // keyword "a b" becomes "a+b", and the next click no longer finds "a b".
        if (this.link.contains(this.keyword)) {
            this.link = this.link.replace(this.keyword, this.encodedKeyword);
        }
        Intent intent = new Intent();
        ActivityPersonSearch ps = new ActivityPersonSearch();
        intent.putExtra("PERSON_SEARCH_LINK", this.link);
        intent.setClass(this.activity, ps.getClass());
        this.activity.startActivity(intent);
        ActivityItemDetail.markReturningFromLogin(this.activity);
    }
}
