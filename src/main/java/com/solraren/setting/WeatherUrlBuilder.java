/*
 * Builds the forecast request URL for the manager's current area code, stamped with the current
 * time to the minute and signed with HMAC-SHA1.
 */
package com.solraren.setting;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class WeatherUrlBuilder {

	private static final ByteEncoder encoder = new ByteEncoder(new NullOutputStream());

	public static String build() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		Date date = new Date();
		String datestr = sdf.format(date);
		// getInstance creates and starts the manager if none exists yet.
		String areacode = WeatherManager.getInstance().getAreaCode();
		String result;
		try {
			result = "http://webapi.weather.com.cn/data/?areaid=" + areacode
					+ "&type=forecast3d" + "&date=" + datestr + "&appid=";
			String appid = "YOUR_APP_ID";
			// The signature covers the query plus the full appid, while only appid's first six
			// characters go into the URL.
			String sign = result + appid;
			byte[] keyBytes = "YOUR_PRIVATE_KEY".getBytes(
					"UTF-8");
			SecretKeySpec signingKey = new SecretKeySpec(keyBytes,
					"HmacSHA1");
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(signingKey);
			// Signs the UTF-8 bytes; the encoded result is URL-encoded before being sent as key.
			byte[] rawHmac = mac.doFinal(sign.getBytes("UTF-8"));
			String b64code = ByteEncoder.encode(rawHmac);
			String keys = URLEncoder.encode(b64code, "UTF-8");
			String pid = appid.substring(0, 6);
			result = result + pid + "&key=" + keys;
		} catch (Exception e) {
			// Any failure, including an appid under six characters, yields an empty string.
			result = "";
			e.printStackTrace();
		}
		return result;
	}
}
