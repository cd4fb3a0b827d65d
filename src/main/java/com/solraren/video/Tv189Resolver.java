/*
 * Resolves a play address for a channel page. It takes a program id from the page address or from
 * the page text, fetches a play-info document for that id, and keeps one address for each quality
 * level. Each address has its query rebuilt, and restoreUrl Base64-decodes its last path segment
 * before it is stored. The chosen level's address goes through resolveAllRedirects with fixed
 * User-Agent and Referer headers from params. It is then wrapped by prefixForSdk and added to
 * urlList for the base request. A cache hit from selectDefinition skips all of this.
 */
package com.solraren.video;

import android.util.Base64;
import android.util.Log;

import com.solraren.common.AppUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 天翼视讯频道
 */
public final class Tv189Resolver extends UrlRequestBase {
    /**
     * 将地址最后一段做Base64解码后拼回原路径, 失败时返回原地址
     */
    private static String restoreUrl(String url) {
        String ret = url;
        try {
            String realurl = url;
            String query = "";
            // The query is split off first, so only the last path segment is decoded and the query
            // is appended unchanged.
            if (url.contains("?")) {
                realurl = realurl.substring(0, realurl.indexOf("?"));
                query = url.substring(url.indexOf("?"));
            }
            
            String urlH = realurl.substring(realurl.lastIndexOf("/") + 1);
            // With no slash in the path, lastIndexOf returns -1 and substring(0, -1) throws, so
            // the original url is returned.
            String urlT = realurl.substring(0, realurl.lastIndexOf("/"));
            urlH = new String(Base64.decode(urlH, Base64.DEFAULT));
            ret = urlT + urlH + query;
        } catch (Exception e) {
        }
        
        return ret;
    }

    /**
     * @return 返回应用是否获取成功. true 获取成功, false 获取失败
     */
    @Override
    public boolean doRequest(final int needDefinition) {
        // Only a cache miss reaches the fetch path. A hit skips to the base request at the end.
        if (!selectDefinition(needDefinition)) {
            reset();
            // The bitmask is rebuilt from scratch, with 1 = 450P, 2 = 720P and 4 = 1080P. The
            // quality is chosen again after parsing.
            supportedDefinitions = 0;
            adjustDefinition(needDefinition);
            int retry = 0;
            // The loop repeats only after an exception. retry is tested before it is incremented,
            // so the counts 0, 1 and 2 pass and at most four attempts run. A missing pid, a
            // missing document or an unknown level returns at once without retrying.
            do {
                try {
                    String pid = null;
                    if (url.endsWith(".htm")) {
                        String temp = null;
                        try {
                            // For an address ending in /12345.htm, the text between the last slash
                            // and .htm, here 12345, becomes the pid. A blank result leaves pid
                            // null.
                            temp = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".htm")).trim();
                            if (temp.length() != 0) {
                                pid = temp;
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        
                    }
                    if (pid == null) {
                        String info = fetchPage(url, 15000);
                        String tempPid = null;
                        if (info != null && info.contains("pid =")) {
                            try {
                                // Captures word characters and hyphens after pid = and an optional
                                // quote, so the page text pid = 'ab-12' yields ab-12.
                                Matcher matcher = Pattern.compile("pid =\\s*[\"']?([\\w-]+)").matcher(info);
                                if (matcher.find()) {
                                    tempPid = matcher.group(1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        pid = tempPid;
                    }
                    
                    if (pid == null) {
                        success = false;
                        return success;
                    }
                    String getInfoUrl = "http://pgmsvr.tv189.cn/program/getVideoPlayInfo2?pid=" + pid;
    
                    Log.i("tv189", "getInfoUrl=" + getInfoUrl);
                    
                    Document root = requestWithRetry(getInfoUrl, 3);
                    if (root == null) {
                        success = false;
                        return success;
                    }
    
                    String m450 = null;
                    String m720 = null;
                    String m1080 = null;
                    // Each url node holds its level in the cr attribute and a time value in the tm
                    // attribute. A later node of the same level replaces an earlier one.
                    Elements nodes = root.select("url");
                    for (Element node : nodes) {
                        try {
                            String cr = node.attr("cr").trim();
                            String tm = node.attr("tm").trim();
                            
                            String address = node.text().trim();
                            // The query is rebuilt from only the sign, tm, vw and ver parameters
                            // of the original, plus end set to the node's tm attribute. Every
                            // other parameter is dropped, and an address without a query is kept
                            // as it is.
                            if (address.contains("?")) {
                                String sign = AppUtils.getUrlParam(address, "sign");
                                String tm2 = AppUtils.getUrlParam(address, "tm");
                                String vw = AppUtils.getUrlParam(address, "vw");
                                String ver = AppUtils.getUrlParam(address, "ver");
                                String temp = address.substring(0, address.indexOf("?"));
                                temp = AppUtils.setUrlParam(temp, "sign", sign);
                                temp = AppUtils.setUrlParam(temp, "tm", tm2);
                                temp = AppUtils.setUrlParam(temp, "vw", vw);
                                temp = AppUtils.setUrlParam(temp, "ver", ver);
                                address = AppUtils.setUrlParam(temp, "end", tm);
                            }
                            
                            if (cr.equalsIgnoreCase("450P")) {
                                m450 = restoreUrl(address);
                                supportedDefinitions |= 1;
                            } else if (cr.equalsIgnoreCase("720P")) {
                                m720 = restoreUrl(address);
                                supportedDefinitions |= 2;
                            } else if (cr.equalsIgnoreCase("1080P")) {
                                m1080 = restoreUrl(address);
                                supportedDefinitions |= 4;
                            } else {
                                // Any cr value other than 450P, 720P or 1080P fills the 450P slot
                                // and sets bit 1.
                                m450 = restoreUrl(address);
                                supportedDefinitions |= 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The mask now reflects what the document offered, so the level is picked
                    // against it.
                    adjustDefinition(needDefinition);
                    Log.d("tv189", "mDefinitionType = " + definition);
                    // The headers are placed in params before the redirect calls, which receive
                    // params.
                    params.put("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)");
                    params.put("Referer", "http://js.tv189.cn/player.swf");
                    if (definition == 4) {
                        m1080 = resolveAllRedirects(m1080, params);
                        urlList.add(prefixForSdk(m1080));
                    } else if (definition == 2) {
                        m720 = resolveAllRedirects(m720, params);
                        urlList.add(prefixForSdk(m720));
                    } else if (definition == 1) {
                        m450 = resolveAllRedirects(m450, params);
                        urlList.add(prefixForSdk(m450));
                    } else {
                        return false;
                    }
                    // If super.doRequest throws, the catch clears success and the whole fetch is
                    // tried again.
                    success = true;
                    return super.doRequest(needDefinition);
                } catch (Exception e) {
                    Log.e("tv189", "[doRequest] connectUrl error url = " + url);
                    e.printStackTrace();
                    success = false;
                }
            } while((!success) && ((retry++) < 3));
            
            // The loop exits here only after a failed attempt, so this returns false.
            return success;
        }
        
        Log.i("tv189", "cache supported.");
        return super.doRequest(needDefinition);
    }
}
