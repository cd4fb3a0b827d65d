/*
 * Runs the startup screen. It restores saved device settings and drives a chain of network steps
 * through adLoader: config, version, market, login, token check, registration, upgrade and notice.
 * Each step passes handler and its own message id. Every step keeps an attempt counter, gives up
 * after a fixed number of tries, and reports failures as codes through sendStatus. Location
 * lookup, looper program search and hot news run alongside and report back through listener
 * callbacks that post to the same handler. The home page opens only when seven readiness
 * conditions all hold, and onDestroy detaches listeners and drops queued messages.
 */
package com.solraren.tv;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.solraren.cmedia.ActivityDownload;
import com.solraren.common.AppSettings;
import com.solraren.common.AppUtils;
import com.solraren.common.CommAlertDialog;
import com.solraren.common.CryptoUtils;
import com.solraren.common.AccountHelper;
import com.solraren.common.IpLocator;
import com.solraren.common.NetUtils;
import com.solraren.common.ResultCallback2;
import com.solraren.live.HotNewsTask;
import com.solraren.live.PlaylistParser;
import com.solraren.live.LooperListener;
import com.solraren.live.LooperListener2;
import com.solraren.live.LooperProgramSearch;
import com.solraren.model.DeviceConfig;
import com.solraren.model.DeviceInfo;
import com.solraren.model.UpgradeInfo;
import com.solraren.model.XmlParser;
import com.solraren.server.MyWaService;
import com.solraren.setting.WeatherManager;
import com.solraren.supportservice.LocalService;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ActivityStartup extends Activity implements ResultCallback2, LooperListener, LooperListener2 {
    /**
     * Created and started in onCreate; every network step calls its request or requestDelayed with
     * handler and a message id. It stays null when onCreate goes straight to the home page.
     */
    AccountHelper adLoader;
    /**
     * Request message ids, assigned consecutively from 256 in the constructor: config 256, version
     * 257, market 258, retry login 259, check token 260, register 261, upgrade 262, notice 263.
     */
    private final int msgLoadConfig, msgCheckVersion, msgFetchMarket, msgRetryLogin, msgCheckToken, msgRegisterDevice, msgCheckUpgrade, msgFetchNotice;
    /**
     * Per-step attempt counters; each step method refuses once its counter is greater than 5.
     */
    int configAttempts, versionAttempts, askAttempts, noticeAttempts, upgradeAttempts;
    private int spareCounter;
    /**
     * Registration attempt count; handleRetryLoginResponse resets it to 0 before starting a new
     * round.
     */
    int deviceAttempts;
    private int loginRetries;
    int tokenAttempts;
    /**
     * Decrypted check code from the register reply; null when decryption throws or the result
     * fails AppUtils.isValidToken.
     */
    String token;
    private String hardwareId;
    /**
     * Must be non-null, together with six of the flags below, before tryEnterHomePage opens the
     * home page, where it is passed on as the XML extra.
     */
    String hotMediaXml;
    /**
     * Readiness flags set by the mark methods. playersStarted is not part of the home-page check;
     * it tells onDestroy to release the looper search and the hot-news task.
     */
    boolean cartoonReady, liveListReady, ipLocationReady, serverTimeReady, loopProgramReady, newsProgramReady, playersStarted;
    /**
     * Internal message ids 513 to 522, used for timeout, location, status and callback results.
     */
    private final int msgTimeout, msgLocationSet, msgStartDelayed, msgLoginOk, msgStatus, msgNotRegistered,msgNoPassword, msgSpare, msgPrepared, msgResult;   
    /**
     * Given this activity as listener and refreshed in onCreate, and released in onDestroy.
     */
    private IpLocator updateChecker;
    UpgradeInfo appInfo;
    /**
     * Sent as the cu parameter of the register URL; starts empty.
     */
    private String cuKey;
    /**
     * Set to null in onDestroy; the onDataChanged callbacks check for null before posting.
     */
    Handler handler;    
    CommAlertDialog updateDialog;
    
    public ActivityStartup() {
    	adLoader = null;
    	msgLoadConfig = 256;
    	msgCheckVersion = msgLoadConfig + 1;
    	msgFetchMarket = msgCheckVersion + 1;
    	msgRetryLogin = msgFetchMarket + 1;
    	msgCheckToken = msgRetryLogin + 1;
    	msgRegisterDevice = msgCheckToken + 1;
    	msgCheckUpgrade = msgRegisterDevice + 1;
    	msgFetchNotice = msgCheckUpgrade + 1;
    
    	configAttempts = 0;
    	versionAttempts = 0;
    	askAttempts = 0;
    	noticeAttempts = 0;
    	upgradeAttempts = 0;
    	spareCounter = 0;
    	deviceAttempts = 0;
    	loginRetries = 0;
    	tokenAttempts = 0;
    	token = null;
    	hardwareId = null;
    	hotMediaXml = null;
    	
    	cartoonReady = false;
    	liveListReady = false;
    	ipLocationReady = false;
    	serverTimeReady = false;
    	loopProgramReady = false;
    	newsProgramReady = false;
    	playersStarted = false;
    	
    	msgTimeout = 513;
        msgLocationSet = 514;
        msgStartDelayed = 515;
        msgLoginOk = 516;
        msgStatus = 517;
        msgNotRegistered = 518;
        msgNoPassword = 519;
        msgSpare = 520;
        msgPrepared = 521;
        msgResult = 522;
        
        updateChecker = null;
        appInfo = null;
        cuKey = "";
        
        handler = new StartupHandler(this);
        
        updateDialog = null;
    }
    
    /**
     * Posts msgStatus with the code in arg1, first removing any still-queued status so only the
     * latest code is delivered. The codes sent here are 6 (register error), 7 (no valid token and
     * login retries spent), 8 (login error), 9 (invalid rsa token) and 10 (retry-login error with
     * retries spent).
     */
    void sendStatus(int arg1) {
        Message msg = new Message();
        msg.what = msgStatus;
        msg.arg1 = arg1;
        handler.removeMessages(msgStatus);
        handler.sendMessage(msg);
    }
    
    /**
     * Returns true only when the UpgradeInfo names this package (case-insensitive) and its version
     * is higher than the installed one, or differs at all when enforce is "true". For example,
     * installed 12 and server 15 gives true; installed 15 and server 12 gives false unless
     * enforced.
     */
    boolean isUpdateRequired(UpgradeInfo info) {
        boolean needUpdate = false;
        String pkgName = getPackageName();
        if(info.packageName == null || !info.packageName.equalsIgnoreCase(pkgName))
            return needUpdate;
        
        try {
            int localVersion = getPackageManager().getPackageInfo(pkgName, 0).versionCode;
            int serverVersion = Integer.parseInt(info.versionCode);            
            if(("true".equals(info.enforce) && (localVersion != serverVersion)) || (localVersion < serverVersion)) {
                needUpdate = true;
             }
            else {
                needUpdate = false;
            }
        }
        catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return needUpdate;    	
    }   
    
    /**
     * Reads "stbid" from the JSON text, decodes it with AppSettings.decodeParam and stores it.
     * Returns true only when a non-empty id was stored, and false for an empty id or any parse
     * exception.
     */
    final boolean saveStbId(String arg11) {
        try {
        	String stbId =  AppSettings.decodeParam(new JSONObject(arg11).getString("stbid"));
            if ((stbId != null) && (stbId.length() > 0)) {
            	AppSettings.setStbId(this, stbId);
                return true;
            }
        }
        catch(Exception e) {
            return false;
        }

        return false;
    }
    
    /**
     * Adds hw (the getprop hardware id) and cu (cuKey) to the register URL.
     */
    private String buildRegisterUrl() {
    	return AppUtils.setUrlParam(AppUtils.setUrlParam(AppUtils.getRegisterUrl(), "hw", this.getHardwareId()), "cu", this.cuKey);
    }    
    
    // opens the home page once every startup step has finished
    void tryEnterHomePage() {
        Log.d("test", "-----------> tryEnterHomePage :");
        Log.d("test", "    hot media xml :" + (hotMediaXml != null));
        Log.d("test", "    startup cartoon :" + cartoonReady);
        Log.d("test", "    live list getted :" + liveListReady);
        Log.d("test", "    ip location getted :" + ipLocationReady);
        Log.d("test", "    srv time getted :" + serverTimeReady);
        Log.d("test", "    looper program :" + loopProgramReady);
        Log.d("test", "    news program :" + newsProgramReady);
        // Needs hotMediaXml plus six readiness flags; if any is missing, the call only logs the
        // current state.
        if (hotMediaXml != null && cartoonReady && liveListReady && ipLocationReady && serverTimeReady && loopProgramReady && newsProgramReady) {
            openHomePage(hotMediaXml);
        }
    }
    
    /**
     * An error from XmlParser.validateResponse sends status 6. Otherwise the register_info fields
     * fill a DeviceInfo, the public key is stored and the check code is decrypted into token. A
     * valid token starts a fresh token-check round from attempt 0. Otherwise a login retry is
     * queued, and status 7 is sent only when retryLogin refuses.
     */
    void handleRegisterResponse(String response) {
        if (XmlParser.validateResponse(response) != null) {
            this.sendStatus(6);
        }
        else {
            DeviceInfo registerInfo = new DeviceInfo();
            Document doc = PlaylistParser.parseXml(response);
            if (PlaylistParser.getResponseMessage(doc) == null) {
                try {
                    // Only child elements whose names DeviceInfo knows and that have a text child
                    // are copied, trimmed. A parse exception leaves registerInfo partly filled and
                    // still falls through to the key and token steps.
                    NodeList nodeList1 = doc.getDocumentElement().getElementsByTagName("register_info");
                    if ((nodeList1 != null) && (nodeList1.getLength() != 0)) {
                        for (int i = 0; i < nodeList1.getLength(); i++) {
                            NodeList nl = nodeList1.item(i).getChildNodes();
                            for (int j = 0; j < nl.getLength(); j++) {
                                Node node = nl.item(j);
                                String nodeName = node.getNodeName();
                                if (registerInfo.hasKey(nodeName) && (node.getFirstChild() != null)) {
                                    registerInfo.setValue(nodeName, node.getFirstChild().getNodeValue().trim());
                                }
                            }
                        }
                    }
                    else {
                        Log.e("ParserXML", "can't find menu_list");
                    }
                }
                catch(Exception e) {
                    Log.e("ParserXML", "Parse XML File Error : " + e.getMessage());
                }
            }
            // Stored before the decrypt below, which reads the key through
            // AppSettings.getPublicKey().
            AppSettings.setPublicKey(this, registerInfo.getPublicKey());
            try {
                String encryptedToken = registerInfo.getCheckCode();
                // Any exception during decrypt is treated like an invalid token, leaving token
                // null.
                String decryptedToken = CryptoUtils.decrypt(AppSettings.getPublicKey(), encryptedToken);
                if (AppUtils.isValidToken(decryptedToken)) {
                    this.token = decryptedToken;
                }
                else {
                    this.token = null;
                }
            }
            catch(Exception e) {
                this.token = null;
            }
            if (this.token != null) {
                this.tokenAttempts = 0;
                this.retryCheckToken();
            }
            else if (!this.retryLogin()) {
                this.sendStatus(7);
            }
        }
    }
    
    /**
     * Returns false only when validateResponse reports "XML Format Error!"; every other path
     * returns true, meaning the reply was acted on. A reply whose error contains the marker text
     * checked below queues a login retry, and any other error sends status 8.
     */
    final boolean handleLoginResponse(String response) {
        boolean success = false;
        String errorMsg = XmlParser.validateResponse(response);
        if (errorMsg != null) {
            if (errorMsg.equalsIgnoreCase("XML Format Error!")) {
            	success = false;
            }
            else if (errorMsg.contains("未注册")) {
                this.retryLogin();
                success = true;
            }
            else {
                this.sendStatus(8);
                success = true;
            }
        }
        else {
        	 // On a clean reply, known login_info fields fill DeviceConfig, and each attachlink
        	 // with non-empty name and link attributes becomes an extra keyed by its name.
        	 DeviceConfig deviceConfig = new DeviceConfig();
             Document doc = PlaylistParser.parseXml(response);
             String errorMessage = PlaylistParser.getResponseMessage(doc);
             if (errorMessage == null) {
                 NodeList nodeList1;
                 try {
                     nodeList1 = doc.getDocumentElement().getElementsByTagName("login_info");
                     if ((nodeList1 != null) && (nodeList1.getLength() != 0)) {
                         int i = 0;
                         // j advances either at the bottom of the loop or in the final else, so
                         // each child node is visited exactly once.
                         while(i < nodeList1.getLength()) {
                             NodeList nl = nodeList1.item(i).getChildNodes();
                             int j = 0;
                             while(j < nl.getLength()) {
                                 Node node = nl.item(j);
                                 String nodeName = node.getNodeName();
                                 if (deviceConfig.hasKey(nodeName) && (node.getFirstChild() != null)) {
                                	 deviceConfig.setValue(nodeName, node.getFirstChild().getNodeValue().trim());
                                 }
                                 else if (nodeName.equalsIgnoreCase("attachlinks")) {
                                     NodeList nodeList4 = node.getChildNodes();
                                     int k2;
                                     for(k2 = 0; k2 < nodeList4.getLength(); ++k2) {
                                         Node node4 = nodeList4.item(k2);
                                         if (!node4.getNodeName().trim().equalsIgnoreCase("attachlink")) {
                                             continue;
                                         }

                                         int k3 = 0;
                                         String key = null;
                                         String val = null;
                                         try {
                                             // Attributes are scanned in order, so with repeated
                                             // name or link attributes the last one wins.
                                             while(k3 < node4.getAttributes().getLength()) {
                                            	 	String attrName = node4.getAttributes().item(k3).getNodeName().trim();
                                            	 	String attrVal = node4.getAttributes().item(k3).getNodeValue().trim();
                                                 if (!attrName.equalsIgnoreCase("name")) {
                                                     if(attrName.equalsIgnoreCase("link")) {
                                                         val = attrVal;
                                                     }
                                                 }
                                                 else {
                                                     key = attrVal;
                                                 }	

                                                 ++k3;
                                             }

                                             // This continue moves to the next attachlink child,
                                             // dropping entries that lack either attribute.
                                             if ((key == null) || (val == null) || ((key.length() <= 0) || (val.length() <= 0))) {
                                                 continue;
                                             }
                                             deviceConfig.putExtra(key, val);
                                         }
                                         catch(Exception e) {
                                         }  	                                    
                                      }
                                     
                                 } 
                                 else {
                                     ++j;
                                     continue;
                                 }

                                 ++j;                                    
                             }

                             ++i;
                         }
                     }
                     else {
                         Log.e("ParserXML", "can't find menu_list");
                     }                     
                 }
                 catch(Exception e) {
                     Log.e("ParserXML", "Parse XML File Error : " + e.getMessage());
                 }
             }
             
             // With encrypt mode "rsa" (case-insensitive), the stb token is decrypted with the
             // stored public key and saved only if valid; otherwise status 9 ends the login. Any
             // other mode saves the token as received.
             String encryptMode = deviceConfig.getEncryptMode();
             String originalToken;
             if((encryptMode != null) && (encryptMode.equalsIgnoreCase("rsa"))) {
            	 originalToken = CryptoUtils.decrypt(AppSettings.getPublicKey(), deviceConfig.getStbToken());
            	 if(AppUtils.isValidToken(originalToken)) {
            		 AppSettings.setToken(this, originalToken);
            	 }
            	 else {
                     this.sendStatus(9);
                     return true;            		 
            	 }            		            		 
             }
             else {
            	 AppSettings.setToken(this, deviceConfig.getStbToken());
             }    
             
             // msgLoginOk is posted only after the token has been stored.
             handler.sendEmptyMessage(msgLoginOk);
             success = true;
        }
        
        return success;
        
    }
    
    // reads a system property by parsing the output of getprop
    private static String readSystemProperty(String prop) { 
    	Process p = null;
    	try {    
    		p = Runtime.getRuntime().exec("getprop"); 
    		BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream())); 
    		// getprop prints lines like "[name]: [value]"; the text after the [name] tag is cut
    		// down to its next bracketed part, so "[dev.hardware]: [abc]" yields "abc".
    		String startTag = "[" + prop + "]"; 
    		String s = ""; 
    		do {       
    			 s = stdInput.readLine();       
    			 // At the end of the output s becomes null, so an absent property returns null; an
    			 // exception also returns null.
    			 if (s == null) break;       
    			 if (s.indexOf(startTag) >= 0) {    
    				 int pos = s.indexOf(startTag); 
    				 s = s.substring(pos + startTag.length()); 
    				 s = s.substring(s.indexOf("[")+1, s.indexOf("]")); 
    				 break; 
    			 } 
    		} 
    		while(true);  
    		stdInput.close(); 
    		return s; 

    	} catch (Exception e) {       
    	     e.printStackTrace();
    	    
    	} finally {
    		// Runs on every path, so the getprop process does not outlive the call.
    		if (p != null) p.destroy();
    	}    
    	return null; 
    	}  
    
    void markLiveListReady() {
        this.liveListReady = true;
    }
    
    /**
     * The first attempt sends the register request at once and later ones after 3000 ms. From the
     * 11th attempt it also calls AppUtils.onRetryLimitReached but keeps sending. Once 10001
     * requests have gone out, the counter passes 10000 and the method returns false without a
     * request.
     */
    final boolean retryDeviceRegistration() {
        boolean result = false;
        if(this.deviceAttempts <= 10000) {
            result = true;
            this.deviceAttempts++;
            if(this.deviceAttempts > 1) {
                if (this.deviceAttempts > 10) {
                    AppUtils.onRetryLimitReached();
                }
                adLoader.requestDelayed(this.handler, this.buildRegisterUrl(), msgRegisterDevice, 1, 3000);
            } 
            else {
                adLoader.request(this.handler, this.buildRegisterUrl(), msgRegisterDevice, 1);
            }
        }

        return result;
    }
    
    /**
     * An error reply queues another login retry, sends status 10 if retries are spent, and returns
     * false. A clean reply restarts registration from attempt 0 and returns true.
     */
    boolean handleRetryLoginResponse(String response) {
        boolean result = false;
        if (XmlParser.validateResponse(response) != null) {
            if (!this.retryLogin()) {
                this.sendStatus(10);
            }
        }
        else {
            this.deviceAttempts = 0;
            this.retryDeviceRegistration();
            result = true;
        }
        return result;
    }
    
      /**
       * Starts ActivityHomePage, adding the hot media XML as the XML extra when present, then
       * finishes this activity so it leaves the back stack.
       */
      final void openHomePage(String hotMediaStr) {
         Intent intent = new Intent();
         if (hotMediaStr != null) {
            intent.putExtra("XML", hotMediaStr);
         } 
         intent.setClass(this, ActivityHomePage.class);
         startActivity(intent);
         finish();
      }
    
    /**
     * Allows six login requests (counter 0 to 5 before the increment): the first after 1000 ms and
     * later ones after 3000 ms. Returns false once the six are spent, which callers turn into a
     * status code.
     */
    final boolean retryLogin() {
        boolean result = false;
        if(this.loginRetries > 5) {
            return result;
        }
        result = true;
        ++this.loginRetries;
        if(this.loginRetries > 1) {
        	 adLoader.requestDelayed(this.handler, AppUtils.getLoginUrl(), msgRetryLogin, 1, 3000);
        }
        else {
        	 adLoader.requestDelayed(this.handler, AppUtils.getLoginUrl(), msgRetryLogin, 1, 1000);
        }
        return result;
     }
    
    /**
     * Only logs; it neither retries nor opens any page.
     */
    void reportDownloadFailure() {
        Log.e("ActivityStartup", "startup data download failed");
    }
    
    /**
     * Opens the home page with no XML extra.
     */
    void skipToHomePage() {
        this.openHomePage(null);
    }
    
    /**
     * Starts ActivityDownload with the link as the LINK extra; unlike openHomePage, this activity
     * is not finished.
     */
    void startDownload(String link) {
        Intent intent = new Intent();
        intent.putExtra("LINK", link);
        intent.setClass(this, ActivityDownload.class);
        startActivity(intent);
    }
     
     /**
      * Sends token as the checktoken parameter, at most six times: the first after 100 ms and
      * later ones after 3000 ms. token must be set first, and handleRegisterResponse resets
      * tokenAttempts to 0 before calling.
      */
     final boolean retryCheckToken() {
         boolean result = false;
         if(this.tokenAttempts <= 5) {
             result = true;
             String url = AppUtils.setUrlParam(AppUtils.getCheckTokenUrl(), "checktoken", this.token);             
             ++this.tokenAttempts;
             if (this.tokenAttempts > 1) {
                adLoader.requestDelayed(handler, url, msgCheckToken, 1, 3000);
             } 
             else {
                adLoader.requestDelayed(handler, url, msgCheckToken, 1, 100);
            }
         }

         return result;
      }
     
    /**
     * Caches dev.hardware read through getprop. A null or empty cached value triggers another
     * read, so a failed read is tried again on the next call.
     */
    private  String getHardwareId() {
        if((this.hardwareId == null) || (this.hardwareId.length() == 0)) {
            try {
                this.hardwareId = readSystemProperty("dev.hardware");
            }
            catch(Exception e) {
                this.hardwareId = null;
            }
        }

        return this.hardwareId;
    }
    
    void markServerTimeReady() {
        this.serverTimeReady = true;
    }
    
    /**
     * The counter rises after the request here, so the first request is immediate and later ones
     * wait 1000 ms. After six requests it returns false. The URL carries this package name as pkg.
     */
    boolean checkUpgrade() {
        boolean result = true;
        if (5 < this.upgradeAttempts) {
            result = false;
        }
        else {
            String url = AppUtils.resolveUrl(AppUtils.setUrlParam("http://api.example:8080/uvs/software/upgrade_check", "pkg",
                    getPackageName()));
            if (this.upgradeAttempts > 0) {
                adLoader.requestDelayed(handler, url, msgCheckUpgrade, 1, 1000);
            }
            else {
                adLoader.request(handler, url, msgCheckUpgrade, 1);
            }
            this.upgradeAttempts++;
        }
        return result;
    }
    
    /**
     * The counter rises before each request, so six requests go out, each delayed 100 ms; a
     * seventh call returns false.
     */
    boolean loadConfig() {
        boolean result = true;
        if (this.configAttempts > 5) {
            result = false;
        }
        else {
            this.configAttempts++;
            String url = AppUtils.getConfigUrl();
            adLoader.requestDelayed(handler, url, msgLoadConfig, 1, 100);
        }
        return result;
    }
    
    void markPlayersStarted() {
        this.playersStarted = true;
    }
    
    /**
     * Same six-attempt pattern as loadConfig, sending the stored live playlist version as ver.
     */
    boolean checkVersion() {
        boolean result = true;
        if (this.versionAttempts > 5) {
            result = false;
        }
        else {
            this.versionAttempts++;
            String url = AppUtils.setUrlParam(AppUtils.getVersionUrl(), "ver", AppSettings.getLivePlaylistVersion());
            adLoader.requestDelayed(handler, url, msgCheckVersion, 1, 100);
        }
        return result;
    }
    
    /**
     * An attempt is counted even without a usable MAC; in that case msgNotRegistered is posted
     * after 3000 ms instead of a request. Otherwise the encoded MAC goes out as ask, with the
     * market value that onCreate set from the ANDROID_MARKET meta-data.
     */
    boolean fetchMarketInfo() {
        boolean result = true;
        if (this.askAttempts > 5) {
            result = false;
        }
        else {
            this.askAttempts++;
            String mac = NetUtils.getMacAddress();
            // a MAC address in the form xx:xx:xx:xx:xx:xx
            if (mac != null && mac.length() == 17) {
                String url = AppUtils.setUrlParam(AppUtils.setUrlParam(AppSettings.getStbAllocUrl(), "ask", AppSettings.encodeMacParam(mac)), "market", AppUtils.getMarket());
                adLoader.request(handler, url, msgFetchMarket, 1);
            }
            else {
                handler.sendEmptyMessageDelayed(msgNotRegistered, 3000);
            }
        }
        return result;
    }
    
    /**
     * Same six-attempt, 100 ms pattern as loadConfig, for the notice URL.
     */
    boolean fetchNotice() {
        boolean result = true;
        if (this.noticeAttempts > 5) {
            result = false;
        }
        else {
            this.noticeAttempts++;
            String url = AppUtils.getNoticeUrl();
            adLoader.requestDelayed(handler, url, msgFetchNotice, 1, 100);
        }
        return result;
    }
    
    void markCartoonReady() {
        this.cartoonReady = true;
    }
    
    void markIpLocationReady() {
        this.ipLocationReady = true;
    }
    
    // restores the saved stb id and key, then decides whether to log in or register
    void checkDeviceState() {
        AppSettings.loadSettings(this);
        String stbId = AppSettings.getStbId();
        String loginToken = AppSettings.getToken();
        // A saved id plus a saved token posts msgLoginOk, an id without a token posts
        // msgNoPassword, and no id posts msgNotRegistered.
        if (stbId != null && stbId.length() != 0) {
            if (loginToken != null && loginToken.length() > 0) {
                handler.sendEmptyMessage(msgLoginOk);
            }
            else {
                handler.sendEmptyMessage(msgNoPassword);
            }
        }
        else {
            handler.sendEmptyMessage(msgNotRegistered);
        }
    }
    
    /**
     * The listener is set before initialize, so this activity is registered by the time
     * initialization starts.
     */
    void startLooperProgramSearch() {
        LooperProgramSearch.getInstance().setLooperListener(this);
        LooperProgramSearch.getInstance().initialize();
    }
    
    /**
     * Registers this activity before initialize; always returns true.
     */
    boolean startHotNews() {
        HotNewsTask.getInstance().setListener(this);
        HotNewsTask.getInstance().initialize();
        return true;
    }
    
    void markLoopProgramReady() {
        this.loopProgramReady = true;
    }
    
    void markNewsProgramReady() {
        this.newsProgramReady = true;
    }
    
    /**
     * Shows name, version and remark, with the remark empty when null. Confirm hands url to
     * StartupActionClickListener, cancel goes to StartupRetryClickListener, and keys go to
     * StartupDialogKeyListener. The dialog is kept in updateDialog.
     */
    public final void showUpdateDialog(String name, String version, String remark, String url) {
        this.updateDialog = new CommAlertDialog(this, true);
        updateDialog.setTitle("版本更新");
        String remarkDisplay = (remark == null ? "" : remark);
        updateDialog.setMessage("名称:" + name + "\n版本:" + version+ "\n备注:" + remarkDisplay);
        updateDialog.setConfirmClickListener(new StartupActionClickListener(this, url));
        updateDialog.setCancelClickListener(new StartupRetryClickListener(this));
        updateDialog.setOnKeyListener(new StartupDialogKeyListener(this, (byte) 0));
        updateDialog.show();
    } 
    
	/**
	 * Location lookup failed: weather is refreshed for a fixed default city and msgLocationSet is
	 * still posted, so startup goes on either way.
	 */
	@Override
	public final void onError() {
		WeatherManager.getInstance().refresh(this, "北京");
		handler.sendEmptyMessage(msgLocationSet);
	}

	/**
	 * Refreshes weather for the located city, then posts the same msgLocationSet as onError.
	 */
	@Override
	public final void onSuccess(String city) {
		 WeatherManager.getInstance().refresh(this, city);
		 handler.sendEmptyMessage(msgLocationSet);
	}
	
	/**
	 * Posts msgResult with the flag boxed as a Boolean in obj; once onDestroy has nulled handler,
	 * the result is dropped.
	 */
	@Override
	public final void onDataChanged(boolean success) {
        if(handler != null) {
            Message msg = Message.obtain();
            msg.obj = success;
            msg.what = msgResult;
            handler.sendMessage(msg);
        }
    }
	
	/**
	 * Posts msgPrepared; dropped once handler is null.
	 */
	@Override
    public final void onDataChanged() {
        if(handler != null) {
            this.handler.sendEmptyMessage(msgPrepared);
        }
    }
	
	/**
	 * If the home page reports its service ready, startup is skipped and none of the loaders below
	 * are created. Otherwise it starts both services, adLoader and the location lookup, then posts
	 * msgStartDelayed after 200 ms and msgTimeout after 3000 ms.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 AppSettings.loadSettings(this);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 getWindow().setFormat(PixelFormat.TRANSLUCENT);
		 setContentView(R.layout.startup);
		 
		 try {
			 // A missing meta-data bundle throws here and is only logged, leaving the market
			 // unset.
			 AppUtils.setMarket(getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("ANDROID_MARKET"));
		 }
		 catch (Exception e) {
			e.printStackTrace();
		 }	
		 
		 if (ActivityHomePage.serviceReady) {
		     this.openHomePage(null);
		 } 
		 else {
		     AppUtils.scaleLayout(this, findViewById(R.id.startupLayout));
		     this.startService(new Intent(this, MyWaService.class));
		     Intent iLocalService = new Intent();
		     iLocalService.setClass(this, LocalService.class);
		     startService(iLocalService);
		     adLoader = new AccountHelper();
		     adLoader.start();
		     this.updateChecker = new IpLocator();
		     this.updateChecker.setListener(this);
		     updateChecker.refresh();
		     // Both singletons are only fetched here; their listeners are attached later by
		     // startLooperProgramSearch and startHotNews.
		     LooperProgramSearch.getInstance();
		     HotNewsTask.getInstance();
		     this.handler.sendEmptyMessageDelayed(msgStartDelayed, 200);
		     this.handler.sendEmptyMessageDelayed(msgTimeout, 3000);
		 }					
	}
	
    @Override
    protected void onDestroy() {
    	if (updateChecker != null) {
            updateChecker.release();
        }
    	
    	if(adLoader != null) {
    		adLoader.release();
    	}
    
        // While the home page service is not ready, both singletons have their listener cleared so
        // they stop referring to this activity.
        if (!ActivityHomePage.serviceReady) {
            LooperProgramSearch.getInstance().setLooperListener(((LooperListener2)null));
            HotNewsTask.getInstance().setListener(((LooperListener)null));            
        }
        
        
        // The looper search and the hot-news task are stopped only when playersStarted was set.
        if (playersStarted) {
        	LooperProgramSearch.getInstance().release();
        	HotNewsTask.getInstance().stopTask();
        }

        // Removing every queued message and nulling handler makes the onDataChanged callbacks drop
        // late results.
        if (handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
}
