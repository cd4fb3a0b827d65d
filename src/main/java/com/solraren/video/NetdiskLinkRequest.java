/*
 * Downloads a share page and pulls the download link from the first embedded share-data JSON block
 * that has a nonempty file id. doRequest retries extraction, marks HD as the only supported
 * definition, stores the link in urlList and hands off to the base doRequest.
 */
package com.solraren.video;

import android.util.Log;

import org.json.JSONObject;

public final class NetdiskLinkRequest extends UrlRequestBase {

	private static String extractDlink(String url) {
		String value;
		try {
			value = fetchPage(url, 10000);
			
			int pos = 0;
			String key = "disk.util.ViewShareUtils.viewShareData=";
			
			// Scan every share data block until one with a file id is found
			while ((pos = value.indexOf(key)) >= 0) {
				// Cutting value past the key makes the next indexOf find the following block, so a
				// failing block never loops forever.
				pos += key.length();
				try {
					value = value.substring(pos);
					String json = extractJsonObject(value.substring(value.indexOf("\"") + 1));
					// Undoes the escaped quotes and slashes of the embedded JSON so JSONObject can
					// parse it.
					json = json.replace("\\\"", "\"").replace("\\\\/", "/").replace("\\\\\"", "\"");
					
					JSONObject obj = new JSONObject(json);
					String fs_id = obj.getString("fs_id").trim();
					if (fs_id != null && fs_id.length() != 0) {
						return obj.getString("dlink").trim();
					} 
				} catch (Exception e) {
					continue;
				}
			}
			
			Log.d("baidu", "unfinded");
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("baidu", e.toString());
			
		}
		
		return null;
	}
	
	@Override
	public final boolean doRequest(int netType) {
		supportedDefinitions = 0;
		reset();
		try {
			String downloadUrl = null;
			int index = 0;
			// The short-circuit check allows at most four extractDlink calls before giving up.
			while ((downloadUrl = extractDlink(url)) == null && index++ < 3) {
			}
			
			if (downloadUrl == null) {
				success = false;
				return success;
			}

			supportedDefinitions = DEFINITION_HD;
			adjustDefinition(netType);
			urlList.add(downloadUrl);
			success = true;
			return super.doRequest(netType);
			
		} catch (Exception ex) {
			Log.e("baidu", "[doRequest] connectUrl error url = " + url);
			Log.e("baidu", "[doRequest] connectUrl error : " + ex.toString());
			ex.printStackTrace();
			
		}
		return success;
	}
}
