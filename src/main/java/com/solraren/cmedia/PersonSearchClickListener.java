/*
 * Opens the person search screen for a name shown on the detail screen. On click it URL-encodes
 * keyword as UTF-8 and swaps each raw occurrence in link for the encoded form. It then marks the
 * detail activity as returning and starts ActivityPersonSearch with the link in the
 * PERSON_SEARCH_LINK extra.
 */
package com.solraren.cmedia;

import android.content.Intent;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class PersonSearchClickListener implements View.OnClickListener {
    final ActivityItemDetailList activity;
    String keyword;
    String encodedKeyword;
    String link;
    
    public PersonSearchClickListener(ActivityItemDetailList activity, String keyword,
            String link) {
        super();
        this.activity = activity;
        this.keyword = null;
        this.encodedKeyword = null;
        this.link = null;
        this.keyword = keyword;
        this.link = link;
    }

    @Override
    public final void onClick(View v) {
        try {
            encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Example: keyword "a b" becomes "a+b". Because link is rewritten in place, a later click
        // no longer finds "a b" and leaves link as it is.
        if (link.contains(keyword)) {
            link = link.replace(keyword, encodedKeyword);
        }
        ActivityItemDetailList.markReturning(activity);
        Intent intent = new Intent();
        ActivityPersonSearch personSearchActivity = new ActivityPersonSearch();
        
        intent.putExtra("PERSON_SEARCH_LINK", link);
        intent.setClass(activity, personSearchActivity.getClass());
        activity.startActivity(intent);
    }

}
