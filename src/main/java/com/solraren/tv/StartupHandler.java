/*
 * Drives the startup activity's loading steps from posted messages. A message with what 1 and arg1
 * 36865 carries a response string in obj for the request kind given by arg2. With arg1 36866 it
 * reissues that kind of request through the matching page method, and reports a status code or
 * finishes if the call returns false. Other what values either start a step directly or mark one
 * readiness item, each mark followed by tryEnterHomePage. Message 520 runs the main batch of
 * loads.
 */
package com.solraren.tv;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.solraren.common.AppSettings;
import com.solraren.common.AppUtils;
import com.solraren.live.PlaylistParser;
import com.solraren.model.UpgradeInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

final class StartupHandler extends Handler {
    final ActivityStartup page;

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper, so this must be
     * built on a thread that has one; messages are handled there.
     */
    StartupHandler(ActivityStartup startup) {
        super();
        page = startup;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
	        case 1: {
	        	int arg1 = msg.arg1;
	            switch (arg1) {
	            	case 36865: {
	            		int arg2 = msg.arg2;
	                    switch (arg2) {
	                    	case 256: {
	                    		String s = (String) msg.obj;
	                            // The hot-media response is stored as is; no parsing happens here.
	                            page.hotMediaXml = s;
	                            page.tryEnterHomePage();
	                            break;
	                    	  }
	                    	case 257: {
	                    		 String s = (String) msg.obj;
	                             String s1 = PlaylistParser.getResponseVersion(PlaylistParser.parseXml(s));
	                             String s2;
	                             // A missing version becomes "", which always forces the rewrite
	                             // below because an empty version fails the length check.
	                             if (s1 == null)
	                                 s2 = "";
	                             else
	                                 s2 = s1;
	                             // The cached playlist is rewritten when the response version
	                             // differs from the stored one (compared case-insensitively) or is
	                             // empty.
	                             if (!s2.equalsIgnoreCase(AppSettings.getLivePlaylistVersion()) || s2.length() <= 0) {
	                                 String cacheLivePlaylistPath = (new StringBuilder(String.valueOf(page.getCacheDir().getAbsolutePath())))
	                                         .append("/").append(AppSettings.getLiveGroupFileName()).toString();
	                                 try {
	                                     File file = new File(cacheLivePlaylistPath);
	                                     if (!file.exists()) {
											 file.createNewFile();
										 } 
	                                         BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
	                                         bufferedWriter.write(s);
	                                         bufferedWriter.flush();
	                                         bufferedWriter.close();
	                                         // The stored version changes only after the write
	                                         // succeeds; if writing throws, the old version stays
	                                         // and the next response writes again.
	                                         AppSettings.setLivePlaylistVersion(page, s2);
	                                 } catch (Exception exception) {
	                                     exception.printStackTrace();
	                                 }
	                             }
	                             // The live list is marked ready even when caching was skipped or
	                             // failed.
	                             page.markLiveListReady();
	                             page.tryEnterHomePage();
	                             break;
	                    	  }
	                    	case 258: {
	                    		String s = (String) msg.obj;
	                            // If the device id cannot be saved, status 1 is reported;
	                            // otherwise message 519 starts device registration.
	                            if (!page.saveStbId(s))
	                            	page.sendStatus(1);
	                            else
	                            	page.handler.sendEmptyMessage(519);
	                            break;
	                    	  }
	                    	case 259: {
	                    		String s = (String) msg.obj;
	                            page.handleRetryLoginResponse(s);
	                            break;
	                    	  }
	                    	case 260: {
	                    		String s = (String) msg.obj;
	                            page.handleLoginResponse(s);
	                            break;
	                    	  }
	                    	case 261: {
	                    		String s = (String) msg.obj;
	                            // The register reply gives the key and the encrypted token,
	                            // which is then checked (260).
	                            page.handleRegisterResponse(s);
	                            break;
	                    	  }
	                    	case 262: {
	                                page.appInfo = new UpgradeInfo();
	                                // The dialog appears only when parsing succeeds and
	                                // isUpdateRequired agrees; in every other case startup
	                                // continues at once through message 520.
	                                if (UpgradeInfo.parseUpgrade(page.appInfo, (String) msg.obj)
	                                        && page.isUpdateRequired(page.appInfo)) {
	                                    	page.showUpdateDialog(page.appInfo.appName, page.appInfo.versionName,
	                                    			page.appInfo.desc, page.appInfo.downloadUrl);
	                                    } else {
	                                    	page.handler.removeMessages(520);
	                                    	page.handler.sendEmptyMessage(520);
	                                    }
	                            break;
	                    	}
	                    	case 263: {
	                    		String s = (String) msg.obj;
	                            try {
	                            	// The "CST" label is stripped and the rest must match
	                            	// yyyy-MM-dd HH:mm:ss; a parse failure is only logged.
	                            	s = s.replace("CST", "").trim();
	                                AppUtils.setServerTime((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(s));
	                                Log.e("ActivityStartup", (new StringBuilder("ARG_DOWNLOAD_SERVERTIME--->")).append(s).toString());
	                            } catch (Exception exception) {
	                                Log.e("ActivityStartup", (new StringBuilder("ARG_DOWNLOAD_SERVERTIME-->(Exception) ")).append(exception.getMessage()).toString());
	                            }
	                            // Server time is marked ready whether or not parsing worked.
	                            page.markServerTimeReady();
	                            page.tryEnterHomePage();
	                            break;
	                    	}
	                    }
	                    break;
	            	}
	                case 36866: {
	                	switch (msg.arg2) {
		                	case 256: {
		                		 // For config, version and notice (256, 257 and 263) a false
		                		 // return ends startup: a toast and a failure report unless
		                		 // playersStarted is set, then finish.
		                		 if (!page.loadConfig()) {
		                             if (!page.playersStarted) {
		                                 Toast.makeText(page, R.string.download_fail, Toast.LENGTH_LONG).show();
		                                 page.reportDownloadFailure();
		                             }
		                             page.finish();
		                         }
		                         break;
		                	}
		                    case 257: {
		                    	if (!page.checkVersion()) {
		                            if (!page.playersStarted) {
		                                Toast.makeText(page, R.string.download_fail, Toast.LENGTH_LONG).show();
		                                page.reportDownloadFailure();
		                            }
		                            page.finish();
		                        }
		                        break;
		                    }
		                    case 258: {
		                    	// When market info fails again, status 2 is reported and the
		                    	// activity keeps running.
		                    	if (!page.fetchMarketInfo()) {
		                            page.sendStatus(2);
		                        }
		                        break;
		                    }
		                    case 259: {
		                    	// Registration is tried only when retryLogin returns false, and
		                    	// status 3 is sent only when both return false.
		                    	if (!page.retryLogin() && !page.retryDeviceRegistration())
		                            page.sendStatus(3);
		                        break;
		                    }
		                    case 260: {
		                    	if (!page.retryCheckToken())
		                            page.sendStatus(4);
		                        break;
		                    }
		                    case 261: {
		                    	if (!page.retryDeviceRegistration())
		                    		page.sendStatus(5);
		                        break;
		                    }
		                    case 262: {
		                    	 // If checkUpgrade returns false, the upgrade step is skipped and
		                    	 // startup continues through 520.
		                    	 if (!page.checkUpgrade()) {
		                             page.handler.removeMessages(520);
		                             page.handler.sendEmptyMessage(520);
		                         }
		                         break;
		                    }
		                    case 263: {
		                    	if (!page.fetchNotice()) {
		                            if (!page.playersStarted) {
		                                Toast.makeText(page, R.string.download_fail, Toast.LENGTH_LONG).show();
		                                page.reportDownloadFailure();
		                            }
		                            page.finish();
		                        }
		                        break;
		                    }
	                	}
	                    break;
	                }
	            }
	            break;
	        }
	        // Same ending as the final failures above: the toast and report appear only while
	        // playersStarted is false, then the activity finishes.
	        case 517: {
	        	if (!page.playersStarted) {
                    Toast.makeText(page, R.string.download_fail, Toast.LENGTH_LONG).show();
                    page.reportDownloadFailure();
                }
                page.finish();
	        	break;
	        }
	        case 516: {
	        	page.checkUpgrade();
	        	break;
	        }
	        case 515: {
	        	Log.d("test", "-----------> start check stbid ...");
	        	page.checkDeviceState();
	        	break;
	        }
	        case 514: {
	        	Log.d("test", "-----------> ip getted...");
	        	page.markIpLocationReady();
	        	page.tryEnterHomePage();
	        	break;
	        }
	        case 513: {
	        	page.markCartoonReady();
	        	page.tryEnterHomePage();
	        	break;
	        }
	        case 518: {
	        	page.fetchMarketInfo();
	        	break;
	        }
	        case 519: {
	        	page.retryDeviceRegistration();
	        	break;
	        }
	        case 520: {
	        	// Runs five loads in this order; their return values are ignored here, unlike in
	        	// the reissue branch.
	        	page.loadConfig();
	        	page.checkVersion();
	        	page.fetchNotice();
	        	page.startLooperProgramSearch();
	        	page.startHotNews();
	        	break;
	        }
	        case 521: {
	        	page.markLoopProgramReady();
	        	page.tryEnterHomePage();
	        	break;
	        }
	        case 522: {
	        	// obj must be a non-null Boolean, since unboxing null throws.
	        	boolean flag = ((Boolean) msg.obj).booleanValue();
	            // True marks the news program ready; false takes the final failure path.
	            if (flag) {
	            	page.markNewsProgramReady();
	            	page.tryEnterHomePage();
	            } else {
	            	if (!page.playersStarted) {
                        Toast.makeText(page, R.string.download_fail, Toast.LENGTH_LONG).show();
                        page.reportDownloadFailure();
                    }
                    page.finish();
	            }
	            break;
	        }
	    } 
	}

}
