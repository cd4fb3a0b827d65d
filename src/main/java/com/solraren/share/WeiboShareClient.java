/*
 * Sends one share request as a UTF-8 form POST to a fixed endpoint and returns the response. It
 * returns null when encoding or I/O fails. The form carries the caller's ids, comment, score and
 * share type, plus AppSettings.getStbId(). A new client is made per call, its connection manager
 * is shut down in finally on every path, and execute blocks until the server answers.
 */
package com.solraren.share;

import android.util.Log;

import com.solraren.common.AppUtils;
import com.solraren.common.AppSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public final class WeiboShareClient {

	public static HttpResponse shareWeibo(String weiboId, String ID,
			String mediaId, String comment, String rating,String shareType) {

		HttpPost httpPost = new HttpPost(
				"http://v.tvportal.example:8080/uvs/weibo/share");
		HttpResponse httpResponse = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Form names differ from the parameters: weiboId goes to wid, mediaId to mid, ID to uid,
		// rating to score and shareType to wtype.
		params.add(new BasicNameValuePair("wid", weiboId));
		params.add(new BasicNameValuePair("mid", mediaId));
		params.add(new BasicNameValuePair("uid", ID));
		params.add(new BasicNameValuePair("comment", comment));
		params.add(new BasicNameValuePair("score", rating));
		params.add(new BasicNameValuePair("wtype", shareType));
		params.add(new BasicNameValuePair("stbid", AppSettings.getStbId()));
		
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpResponse = httpClient.execute(httpPost);
			Log.d("----share---request----", params.toString());
			// Reading the body here for the log consumes the entity. The returned response is
			// therefore useful for its status and headers rather than its content.
			Log.d("----share---response----",
					EntityUtils.toString(httpResponse.getEntity()));

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			httpResponse = null;
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			httpResponse = null;
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return httpResponse;
	}
}
