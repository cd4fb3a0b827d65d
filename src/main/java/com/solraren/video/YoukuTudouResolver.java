/*
 * Resolves play addresses for a video page through a chain of fallbacks. The stages share the
 * fields iid, vcode, icode and cdn, along with the base class's mask, definition, urlList and
 * success. doRequest first tries the cache, then reads the page with extractIid, which fills those
 * ids. fetchLayoutUrls then queries a layout endpoint by vcode and, if that fails, a second
 * endpoint by icode. If neither produces a list, parseSegmentList reads a list of f elements for
 * iid, and each failed round also tries fetchPlayListByVid with vcode. When every stage fails, a
 * fixed m3u8 address at level 2 is returned without calling the base request.
 */
package com.solraren.video;

import android.util.Log;

import com.solraren.common.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 优酷视频app
 */
public final class YoukuTudouResolver extends UrlRequestBase {
    /**
     * Set from the return value of extractIid on each attempt. doRequest gives up when it is still
     * null after the last attempt.
     */
    private String iid = null;
    /**
     * Filled only when the page's JSON has a cdn key. It is appended as the sid parameter to the
     * segment-list address and to the fallback m3u8 address.
     */
    private String cdn = null;
    /**
     * Page id used by the layout request and by fetchPlayListByVid. Only the JSON branch of
     * extractIid sets it.
     */
    private String vcode = null;
    private int selectedDefinition = 0;
    /**
     * Id for the second request in fetchLayoutUrls. When it is null or empty, that request is
     * skipped.
     */
    private String icode = null;
    
    /**
     * parseSegmentList sends the second agent string when getSdkVersion returns 15 or more, and
     * this one otherwise.
     */
    private final String defaultUserAgent = "Mozilla/5.0 Lavf54.6.100";
    private final String iPadUserAgent = "AppleCoreMedia/1.0.0.7B367 (iPad; U; CPU OS 4_3_3 like Mac OS X)";
    
    /**
     * Reads the f elements of the document at url, one element per stream, with the brt attribute
     * giving its level. The first address seen for each level is kept, and the chosen one, wrapped
     * by prefixForLevel, is added to urlList. The outcome is reported through success instead of a
     * return value, and doRequest checks success after each call.
     */
    private void parseSegmentList(String url, int needDefinition) {
        try {
            final int sdkVersion = getSdkVersion();
            
            Connection con = HttpConnection.connect(url);
            if (sdkVersion >= 15) {
                con.userAgent(iPadUserAgent);
            } else {
                con.userAgent(defaultUserAgent);
            }
            con.timeout(10 * 1000);
            Document doc = con.get();
    
            String temp_sd = null;
            String temp_hd = null;
            String temp_shd = null;
            String temp = null;
            
            
            Elements f_set = doc.select("f");
            
            // The mask is rebuilt from this document alone, which drops bits set by earlier
            // stages.
            supportedDefinitions = 0;
            for (Element f_elem : f_set) {
                Log.d("tudou", "f_elem = " + f_elem.toString());
                
                String brt = f_elem.attr("brt");
                // A brt value that is not an integer throws here, and the outer catch fails the
                // whole parse even if the other elements were valid.
                int ibrt = Integer.parseInt(brt);
                // Escaped ampersands in the element text are turned back into plain & separators.
                String f_url = f_elem.text().trim().replace("&amp;", "&");
                Log.d("tudou", "brt = " + brt + "  f_url = " + f_url);
                
                switch (ibrt) {
                // brt 4 and brt 5 both count as the top level. The null checks keep only the first
                // address for each level.
                case 5:
                case 4://SHD
                    supportedDefinitions |= 4;
                    if (temp_shd == null) {
                        temp_shd = f_url;
                        Log.i("tudou", "SHD : " + temp_shd);
                    }
                    break;
                case 3: //HD
                    supportedDefinitions |= 2;
                    if (temp_hd == null) {
                        temp_hd = f_url;
                        Log.i("tudou", "HD : " + temp_hd);
                        break;
                    }
                    break;
                case 2:
                    supportedDefinitions |= 1;
                    if (temp_sd == null) {
                        temp_sd = f_url;
                        Log.i("tudou", "SD : " + temp_sd);
                        break;
                    }

                    break;
                // Any other brt value, such as 1 or 9, sets bit 1 but fills the separate fallback
                // slot temp, not temp_sd.
                default:
                    supportedDefinitions |= 1;
                    if (temp == null) {
                        temp = f_url;                      
                    }                         
                    break;
                     
                }
            }
            
            adjustDefinition(needDefinition);
            Log.i("tudou", "mDefinitionType : " + definition);
            // If the chosen level has no address, the fallback slot is used. For example, with brt
            // values 3 and 9 and definition 1, temp_sd is null, so the brt 9 address is added.
            if ((definition == 4) && temp_shd != null) {
                urlList.add(prefixForLevel(sdkVersion, temp_shd));
                Log.i("tudou", "SHD : " + temp_shd);
            } else if ((definition == 2) && temp_hd != null) {
                urlList.add(prefixForLevel(sdkVersion, temp_hd));
                Log.i("tudou", "HD : " + temp_hd);
            } else if ((definition == 1) && temp_sd != null) {
                urlList.add(prefixForLevel(sdkVersion, temp_sd));
                Log.i("tudou", "SD : " + temp_sd);
            } else if(temp != null){
                urlList.add(prefixForLevel(sdkVersion, temp));
                Log.i("tudou", "Other : " + temp);
            }else{
                // With no usable address, success is cleared and urlList is left unchanged.
                success = false;
                return;
            }
    
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
    }
    
    /**
     * Collects addresses from up to two JSON endpoints into videos, keyed by a format rank, while
     * keys records each distinct rank once. It then maps the lowest three ranks to the three
     * levels, stores each level in UrlCache, and adds the chosen address to urlList. It returns
     * true only when one of the levels 1, 2 or 4 was picked.
     */
    private boolean fetchLayoutUrls(final int needDefinition) {
        boolean ret = false;
        List<Integer> keys = new ArrayList<Integer>();
        Map<Integer,String> videos = new HashMap<Integer, String>();        
        int retry = 0;
        // The layout request runs only with a non-empty vcode. Otherwise ret stays false and the
        // icode request is tried next.
        if(vcode!=null && !"".equals(vcode)){         
            String layout_url = "http://api.3g.youku.com/layout/ipad2_2/play?pid=YOUKU_PID&guid=YOUKU_GUID&id="+vcode+"&format=6&point=1";
             do
            {
                try {
                    String response = fetchPage(layout_url, 8000);
                    // A null response is fetched again while retry is below 3 before it is
                    // incremented, so at most four fetches run. The fourth null response reaches
                    // the JSON parser, and any exception there ends the loop with ret false.
                    if(response == null && retry++ < 3){
                        continue;
                    }
                    JSONObject json = new JSONObject(response);
                    // getJSONObject throws when results is missing, and the catch turns that into
                    // ret false.
                    JSONObject results = json.getJSONObject("results");
                    if(results == null || results.length() <= 0){
                        ret = false;
                        break;
                    }
                    
                    Iterator<?> it = results.keys();
                    while(it.hasNext()){
                        int key = 0;
                        String no = (String)it.next();
                        JSONArray ja = results.getJSONArray(no);
                        // Only the first entry of each array is read. This loop-local url hides
                        // the url field until the loop ends.
                        String url = ja.getJSONObject(0).getString("url");
                        //http://v.youku.com/player/getRealM3U8/vid/xxx/type/yyy/v.m3u8
                        String vid = AppUtils.getUrlParam(url, "vid");
                        String type = AppUtils.getUrlParam(url,"type");
                        
                        // When the address has non-empty vid and type parameters, it is rewritten
                        // into the path form shown above.
                        if(vid!=null && vid.length()>0 && type!=null && type.length()>0){
                            url = "http://v.youku.com/player/getRealM3U8/vid/"+vid+"/type/"+type+"/v.m3u8";
                        }
                        
                        // Order matters: "flv" is tested first, so a URL holding both "flv" and
                        // "mp4" gets key 0. Each key is added to keys once. videos keeps only the
                        // last URL per key.
                        if(url.contains("flv")){
                            key = 0;
                            videos.put(key, url);
                            if(!keys.contains(key)){
                                keys.add(key);
                            }
                        }else if(url.contains("mp4")){
                            key = 1;
                            videos.put(key, url);
                            if(!keys.contains(key)){
                                keys.add(key);
                            }
                        }else if(url.contains("hd2")){
                            key = 2;
                            videos.put(key, url);
                            if(!keys.contains(key)){
                                keys.add(key);
                            }
                        }else if(url.contains("3gphd")){
                            key = 3;
                            videos.put(key, url);
                            if(!keys.contains(key)){
                                keys.add(key);
                            }
                        }else{
                            key = 4;
                            videos.put(key, url);
                            if(!keys.contains(key)){
                                keys.add(key);
                            }
                        }                                            
                    }
                    ret = true;
                    break;
                } catch (Exception e) {                  
                    Log.e("tudou", "解析 : " + layout_url + "出错"+e.getMessage()+e.toString());
                    e.printStackTrace();
                    ret = false;
                    break;
                }
            }while(true);                
        }  
           
        // Runs when the layout request produced nothing or was skipped, and only with a non-empty
        // icode. Entries from the first request are cleared, so the two sources never mix.
        if(ret == false && icode!=null && !"".equals(icode)){
            keys.clear();
            videos.clear();
            String mv_url = "http://play.api.3g.tudou.com/v3_1/play?id=" + icode + "&audiolang=0&guid=TUDOU_GUID&pid=TUDOU_PID&point=1&tudou_format=m3u8&youku_format=6";
            retry = 0;
            do
            {
                try {
                    String response = fetchPage(mv_url, 8000);
                    if(response == null && retry++ < 3){
                        continue;
                    }
                    JSONObject json = new JSONObject(response);
                    JSONObject results = json.getJSONObject("results");
                    if(results == null || results.length() <= 0){
                        ret = false;
                        break;
                    }
                    Iterator<?> it = results.keys();
                    while(it.hasNext()){
                        int key = 0;
                        String no = (String)it.next();
                        JSONArray ja = results.getJSONArray(no);
                        String url = ja.getJSONObject(0).getString("url");
                        // Addresses on this host are ranked by format text as in the first
                        // request, except that rank 0 needs flvhd rather than flv.
                        if(url.contains("v.youku.com")){
                            if(url.contains("flvhd")){
                                key = 0;
                                videos.put(key, url);
                                if(!keys.contains(key)){
                                    keys.add(key);
                                }
                            }else if(url.contains("mp4")){
                                key = 1;
                                videos.put(key, url);
                                if(!keys.contains(key)){
                                    keys.add(key);
                                }
                            }else if(url.contains("hd2")){
                                key = 2;
                                videos.put(key, url);
                                if(!keys.contains(key)){
                                    keys.add(key);
                                }
                            }else if(url.contains("3gphd")){
                                key = 3;
                                videos.put(key, url);
                                if(!keys.contains(key)){
                                    keys.add(key);
                                }
                            }else{
                                key = 4;
                                videos.put(key, url);
                                if(!keys.contains(key)){
                                    keys.add(key);
                                }
                            }                                                       
                        }else{
                            // 取键名中第三段作为清晰度
                            String brt = no.split("_")[2];
                            // A key such as a_b_3 gives rank 3. A key with fewer than three parts,
                            // or a non-numeric third part, throws, and the catch returns false at
                            // once instead of breaking.
                            int ibrt = Integer.parseInt(brt);
                            // These parsed ranks share the keys list with the ranks 0 to 4 above,
                            // so both kinds sort together.
                            videos.put(ibrt, url);
                            if(!keys.contains(ibrt)){
                                keys.add(ibrt);
                            }
                        }
                    }
                    
                     ret = true;
                     break;                 
                } catch (Exception e) {
                    Log.e("tudou", "解析 : " + mv_url + "出错"+e.getMessage()+e.toString());
                    e.printStackTrace();
                    return false;
                }
            }while(true);
        }
        
        if(keys.size() <= 0){
            ret = false;
        }else{
            // The position in the sorted list, not the key value, decides the level: index 0 is
            // SD, 1 is HD and 2 is SHD. Keys [1,0,4,1] sort to [0,1,1,4], so SD=key 0, HD=key 1,
            // SHD=key 1 again, and key 4 is left out.
            Collections.sort(keys);
            ret = false;
            // urlList is cleared so that only the chosen level's address is added below.
            urlList.clear();
            String temp_sd = null;
            String temp_hd = null;
            String temp_shd = null;          
            for(int i = 0; i < keys.size(); i++){
                int key = keys.get(i);
                if(i == 2){
                    try{
                        // Each level's try only guards its own slot. A blank address leaves that
                        // level's bit unset, and an exception skips only that level.
                        temp_shd = videos.get(key).trim();              
                        if(temp_shd.length() > 0){
                            supportedDefinitions |= 4;
                            // The cache key is the url field, which is the page address. The mask
                            // grows from the value cleared in doRequest, so with all three present
                            // SD is stored with 1, HD with 3 and SHD with 7.
                            UrlCache.put(url, supportedDefinitions, 4, temp_shd);
                        }
                    }catch (Exception e) {
                        
                    }                   
                }else if(i == 1){
                    try{
                        temp_hd = videos.get(key).trim();
                        if(temp_hd.length() > 0){
                            supportedDefinitions |= 2;
                            UrlCache.put(url, supportedDefinitions, 2, temp_hd);
                        }
                        
                    }catch(Exception e){
                        
                    }                   
                }else if(i == 0){                   
                    try {                       
                        temp_sd = videos.get(key).trim();
                        if(temp_sd.length() > 0){
                            supportedDefinitions |= 1;
                            UrlCache.put(url, supportedDefinitions, 1, temp_sd);
                        }                       
                    } catch (Exception e) {                     
                    }                   
                }else{
                    // URLs past index 2 are no level and stay out of urlList.
                }
            }
            // A definition outside 1, 2 and 4 returns false.
            int need = adjustDefinition(needDefinition);
            if(definition == 4){
                urlList.add(temp_shd);
            }else if(definition == 2){
                urlList.add(temp_hd);
            }else if(definition == 1){
                urlList.add(temp_sd);
            }else{
                return false;
            }
            selectedDefinition = need;              
            ret = true;
        }
        
        return ret;
    }
    
    /**
     * 通过VID获取真实地址
     */
    private boolean fetchPlayListByVid(String vid, int needDefinition) {
        String path = "http://v.youku.com/player/getPlayList/VideoIDS/" + vid + "/timezone/+08/version/5/source/out/Sc/2";
        boolean result = false;
        
        try {
            // A 20 second timeout is used, and a null response leaves result false.
            String response = fetchPage(path, 20000);
            if (response != null) {
                YoukuVideoInfo info = new YoukuVideoInfo();
                YoukuRequest.parseVideoInfo(response, info);
                if (info.streams.size() != 0) {
                    // The mask comes from the stream count alone: one stream gives 1, two give 3,
                    // three give 7, and four or more fall back to 1.
                    switch (info.streams.size()) {
                    case 1:
                        supportedDefinitions = 1;
                        break;
                    case 2:
                        supportedDefinitions = 3;
                        break;
                    case 3:
                        supportedDefinitions = 7;
                        break;
                    default:
                        supportedDefinitions = 1;
                        break;
                    }
                    int ftype = adjustDefinition(needDefinition);
                    selectedDefinition = ftype;
                    // The level returned by adjustDefinition picks the format name: 2 gives mp4, 4
                    // gives hd2, and any other value keeps flv.
                    String format = "flv";
                    if (ftype == 2) {
                        format = "mp4";
                    } else if (ftype == 4) {
                        format = "hd2";
                    }
                    // buildSegmentUrls fills urlList, and its return value becomes the result. Any
                    // exception above leaves the result false.
                    result = YoukuRequest.buildSegmentUrls(format, info, urlList);
                }
            }
        } catch (Exception e) {
            
        }
        return result;
    }    
    
    /**
     * 到youku播放页去解析所需的iid和cdn
     */
    private String extractIid(String webPage) {
        // This local iid hides the field, and doRequest stores the return value into the field.
        String iid = null;
        try {
            // The page is fetched with the GBK charset.
            String response = fetchWithCharset(webPage, "GBK");
            if (response != null) {
                // Four markers are tried in order: pageConfig with and without a space before =,
                // then itemData the same two ways. The first marker found is where the JSON object
                // starts.
                int index_pageConfig = response.indexOf("pageConfig =");
                
                if(index_pageConfig < 0){
                    index_pageConfig = response.indexOf("pageConfig=");
                }
                
                if(index_pageConfig < 0){
                    index_pageConfig = response.indexOf("itemData =");
                }
                
                if(index_pageConfig < 0){
                    index_pageConfig = response.indexOf("itemData=");
                }
                
                if(index_pageConfig < 0){
                    // With no marker found, the text after iid = up to the first comma is taken
                    // and trimmed, so iid = 123, x gives 123. vcode, icode and cdn are not changed
                    // on this path.
                    String tmp = "iid =";
                    if (response.contains(tmp)) {
                        int index = response.indexOf(tmp);
                        String data = response.substring(index + tmp.length());
                        if (data.contains(",")) {
                            int e = data.indexOf(",");
                            data = data.substring(0, e);
                        }
                        iid = data.trim();
                    }
                }else{
                    String sub = response.substring(index_pageConfig);
                    sub = extractJsonObject(sub);
                    if (sub != null) {
                        // Each key is read in its own try, so a missing iid does not stop vcode,
                        // icode and cdn from being read.
                        JSONObject root = new JSONObject(sub);
                        
                        try
                        {
                            iid = root.getString("iid");
                        }
                        catch (Exception e)
                        {
                            iid = null;
                        }
                        
                        try
                        {
                            vcode = root.getString("vcode");
                        }
                        catch (Exception e)
                        {
                            vcode = null;
                        }

                        try
                        {
                            icode = root.getString("icode");
                        }
                        catch (Exception e) {
                            icode = null;
                        }
                        
                        String cdnValue = null;
                        try
                        {
                            cdnValue = root.getString("cdn");
                        }
                        catch (Exception e)
                        {
                            cdnValue = null;
                        }
                        // The JSON cdn value only decides whether to scan. The stored cdn comes
                        // from the raw page, after the first cdn= and the colon that follows it,
                        // up to whichever of a comma or a closing brace comes first at a positive
                        // index. For cdn=x:ab,c} the stored value is ab.
                        if(cdnValue != null){
                            int cdn_index = response.indexOf("cdn=");
                            if(cdn_index>=0){
                                String cdn_splitor = response.substring(cdn_index);
                                int cdn_1 = cdn_splitor.indexOf(":");
                                if(cdn_1>=0){
                                    String xx = cdn_splitor.substring(cdn_1 + 1);
                                    int cdn_split_comma = xx.indexOf(",");
                                    int cdn_split_close = xx.indexOf("}");
                                    if(cdn_split_comma>0&&(cdn_split_comma<cdn_split_close||cdn_split_close<=0)){
                                        cdn = xx.substring(0,cdn_split_comma).trim();
                                    }
                                    else if(cdn_split_close>0&&(cdn_split_close<cdn_split_comma||cdn_split_comma<=0)){
                                        cdn = xx.substring(0,cdn_split_close).trim();
                                    }
                                }
                            }
                            
                        }
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return iid;
    }
    
    /**
     * @return 返回应用是否获取成功. true 获取成功, false 获取失败
     */
    @Override
    public boolean doRequest(final int needDefinition) {
        // An exception from selectDefinition counts as a cache miss.
        try{
            if(selectDefinition(needDefinition)){
                Log.i("tudou", "cache supported.");
                return super.doRequest(needDefinition);
            }
        }catch(Exception e){
            
        }
        // All per-request state is cleared, so ids from an earlier page cannot feed the requests
        // below.
        supportedDefinitions = 0;
        reset();
        iid = null;
        cdn = null;
        vcode = null;
        icode = null;
        
        Log.i("tudou", "[doRequest] mSourceUrl : [" + url + "]");
        
        int retry = 0;
        boolean result = false;
        try {
            // extractIid runs at most four times, with retry going from 0 to 3 before the loop
            // test fails.
            do
            {
                iid = extractIid(url);
                if(iid != null)
                {
                    break;
                }
                retry++;
            }while(retry <= 3);

            if(iid == null){
                Log.e("tudou", "No iid");
                success = false;
                return success;
            }
            
            Log.i("tudou", "[doRequest] iid : [" + iid + "]");
            
            // fetchLayoutUrls caches its own levels, so this path calls the base request without a
            // putList.
            if(fetchLayoutUrls(needDefinition)){
                success = true;
                return super.doRequest(needDefinition);             
            }
            
            String play_url = "http://v2.tudou.com/v.action?st=1%2C2%2C3%2C5%2C99&hd=100&it=" + iid;
            
            if (cdn != null) {
                play_url += "&sid=" + cdn;
            }
            
            Log.i("tudou", "[doRequest] getplayUrl : [" + play_url + "]");
            
            retry = 0;
            // Up to four rounds run. In each round, a failed parse with a known vcode also tries
            // fetchPlayListByVid, and that list is cached under the page address before the base
            // request.
            do
            {
                parseSegmentList(play_url, needDefinition);
                if(success == false && vcode != null){
                    boolean gotUrl = fetchPlayListByVid(vcode, needDefinition);
                    if(gotUrl){
                        success = true;
                        UrlCache.putList(url, supportedDefinitions, definition, urlList, false);
                        return super.doRequest(needDefinition); 
                    }
                }
                if(success) break;
                retry++;
            }while(retry <= 3);
           
            // Final fallback: a fixed m3u8 address with both the mask and the level set to 2. It
            // returns true directly, without caching or calling the base request.
            if(!success){
                String m3u8_url = "http://vr.tudou.com/v2proxy/v2.m3u8?it="+iid+"&st=99&pw=";
                if (cdn != null) {
                    m3u8_url += "&sid=" + cdn;
                }
                
                Log.d("tudou", "m3u8 url : " + m3u8_url);
                supportedDefinitions = 2;
                definition = 2;
                urlList.add(m3u8_url);
                success = true;
                return success;
            }
            result = success;
            if(result == false){
                return result;
            }
            
            // Reached only after parseSegmentList succeeded, so the list is cached with the mask
            // and level that call set.
            UrlCache.putList(url, supportedDefinitions, definition, urlList, false);
            return super.doRequest(needDefinition);
        } catch (Exception e) {
            Log.e("tudou", "[doRequest] connectUrl error url = " + url);
            Log.e("tudou", "[doRequest] connectUrl error : " + e.toString());
            e.printStackTrace();
            // An exception returns whatever success held when it was thrown.
            result = success;
        }
        return result;
    }
}
