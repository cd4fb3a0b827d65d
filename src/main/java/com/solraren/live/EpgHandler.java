/*
 * Runs on the EpgLoader thread and turns that loader's messages into program-guide requests and
 * cache updates. Each request goes through owner.requester with a code: the bare channel number
 * for today's list, 4096 plus it for the weekly list, and 8192 plus it for a by-date list.
 * Messages with what 1 carry that code back in arg2, and the handler decodes it with the same
 * offsets. The JSON reply is parsed into DaySchedule entries in the channel's DayCache, and the
 * cache's flags are updated. Those flags are what keep messages 514, 515 and 516 from sending the
 * same request twice, and listeners are told after each parsed reply.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.solraren.common.AppUtils;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class EpgHandler extends Handler {
    
    final EpgLoader owner;
    
    /**
     * Handler() with no looper argument binds to the calling thread's Looper, so this must be
     * built on a thread that has already called Looper.prepare, as EpgLoader.run does.
     */
    private EpgHandler(EpgLoader epgLoader) {
        super();
        this.owner = epgLoader;
    }

    /**
     * The byte argument is ignored; the constructor only delegates to the private one.
     */
    EpgHandler(EpgLoader epgLoader, byte b) {
        this(epgLoader);
    }
    
    public final void handleMessage(Message message) {

    	switch (message.what) {
	    	case 1:
		    	switch (message.arg1) {

			    	// arg2 holds the request code and obj the response text. Example: a weekly
			    	// request for channel 12 was sent as 4108, which is at least 4096 but below
			    	// 8192, so it is handled as the weekly list for channel 12. The offsets only
			    	// separate cleanly while channel numbers stay below 4096.
			    	case 36865:
				    	int code = message.arg2;
				    	String str = (String)message.obj;

				    	if (code >= 8192) {
				    		code -= 8192;
	                        DayCache cache = owner.getOrCreateChannel(code);
							// A JSON error ends parsing where it occurs. The programs cleared and
							// added so far stay as they are, and listeners are still notified
							// below.
							try {
								JSONObject json = new JSONObject(str);
								JSONObject results = json.getJSONObject("results");
								JSONObject dayEpg = results.getJSONObject("day_epg");
								
								String day = dayEpg.getString("date");
								Date dateDay = EpgLoader.parseDay(day);
								DaySchedule daySchedule = cache.findOrCreateDay(dateDay);
								// The day's old programs are replaced, not merged, and loadedTime
								// records the load on the uptime clock.
								daySchedule.programs.clear();
								daySchedule.loadedTime = SystemClock.uptimeMillis();
								
								JSONArray epgs = dayEpg.getJSONArray("epgs");
								for (int i = 0; i < epgs.length(); ++i) {
									JSONObject epg = epgs.getJSONObject(i);
									
									ProgramItem program = new ProgramItem();
									String time = epg.getString("time");
									Date dateTime = EpgLoader.parseDateTime(time);
									program.time = dateTime;
									program.title = epg.getString("name");
									try {
										program.url = epg.getString("url");
										program.url = URLDecoder.decode(program.url, "UTF-8");
										if (!program.url.startsWith("http://")) {
											program.url = null;
										}
									} catch (Exception urlError) {
										program.url = null;
									}
									daySchedule.programs.add(program);
								}
							} catch (Exception e) {}
							
	                        // By-date replies change no request flag, so they neither block nor
	                        // trigger today or weekly fetches.
	                        notifyChannelUpdated(code);
				    	} else {
				    		if (code >= 4096) {
				    			code -= 4096;
				    			
				    			DayCache cache = owner.getOrCreateChannel(code);
				    			
				    			try {
				    				JSONObject json = new JSONObject(str);
									JSONObject results = json.getJSONObject("results");
									JSONArray weekEpg = results.getJSONArray("week_epg");
									// Each day in week_epg replaces its own schedule; days absent
									// from the reply keep whatever they held.
									for (int i = 0; i < weekEpg.length(); i++) {
										JSONObject dayEpg = weekEpg.getJSONObject(i);
										String day = dayEpg.getString("date");
										Date dateDay = EpgLoader.parseDay(day);
										DaySchedule daySchedule = cache.findOrCreateDay(dateDay);
										daySchedule.programs.clear();
										daySchedule.loadedTime = SystemClock.uptimeMillis();
										
										JSONArray epgs = dayEpg.getJSONArray("epgs");
										
										for (int j = 0; j < epgs.length(); j++) {
											JSONObject epg = epgs.getJSONObject(j);
											
											ProgramItem program = new ProgramItem();
											String time = epg.getString("time");
											Date dateTime = EpgLoader.parseDateTime(time);
											program.time = dateTime;
											program.title = epg.getString("name");
											try {
												program.url = epg.getString("url");
												program.url = URLDecoder.decode(program.url, "UTF-8");
												if (!program.url.startsWith("http://")) {
													program.url = null;
												}
											} catch (Exception urlError) {
												program.url = null;
											}
											daySchedule.programs.add(program);
										}
									}
								} catch (Exception e1) {}
				    			
	                            // This is set even when parsing failed. Together with loaded,
	                            // which was set at send time, it keeps 514, 515 and 516 from
	                            // asking for the week again.
	                            cache.loading = true; //是否已加载1周信息
	                            notifyChannelUpdated(code);
				    		} else {//当日节目单
				    			DayCache cache = owner.getOrCreateChannel(code);
				    			
				    			try {
									JSONObject json = new JSONObject(str);
									JSONObject results = json.getJSONObject("results");
									JSONObject dayEpg = results.getJSONObject("day_epg");
									
									String day = dayEpg.getString("date");
									Date dateDay = EpgLoader.parseDay(day);
									DaySchedule daySchedule = cache.findOrCreateDay(dateDay);
									daySchedule.programs.clear();
									daySchedule.loadedTime = SystemClock.uptimeMillis();
									
									JSONArray epgs = dayEpg.getJSONArray("epgs");
									
									for (int i = 0; i < epgs.length(); i++) {
										JSONObject epg = epgs.getJSONObject(i);
										
										ProgramItem program = new ProgramItem();
										String time = epg.getString("time");
										Date dateTime = EpgLoader.parseDateTime(time);
										program.time = dateTime;
										program.title = epg.getString("name");
										try {
											program.url = epg.getString("url");
											program.url = URLDecoder.decode(program.url, "UTF-8");
											if (!program.url.startsWith("http://")) {
												program.url = null;
											}
										} catch (Exception urlError) {
											program.url = null;
										}
										daySchedule.programs.add(program);
									}
								} catch (Exception e) {}
				    			
				    			// This blocks further today requests until message 516 or the
				    			// 36866 branch clears it.
				    			cache.requested = true;
								notifyChannelUpdated(code);
				    		}
				    	}
				    	break;

			    	// This branch reads no body and ignores codes in the 8192 range. It clears the
			    	// flags of a weekly or today request so that the next 514, 515 or 516 sends it
			    	// again, at most three times per kind per channel. findChannel is used so that
			    	// an unknown channel is not created here.
			    	case 36866:
				    	int code2 = message.arg2;
				    	if (code2 < 8192) {
					    	if (code2 >= 4096) {
	                            code2 -= 4096;
	                            DayCache cache = owner.findChannel(code2);
	                            if (cache != null && cache.failCount < 3) {
	                                cache.failCount++;
	                                cache.loading = false;
	                                cache.loaded = false;
	                            }				    		
					    	} else {
					    		DayCache cache = owner.findChannel(code2);
					    		if (cache != null && cache.retryCount < 3) {
					    			cache.retryCount++;
					    			cache.requested = false;
					    			cache.expired = false;
					    		}
					    	}
				    	}			    	
				    	break;
		    	}
		    	break;

	        // Stops the loader thread's looper; messages still queued are not handled.
	        case 513:
	        	owner.handler.getLooper().quit();
	        	break;

	        // Loads a channel without making it current. Today's list is requested only while
	        // requested and expired are both false, and expired is set before the request so a
	        // repeat message arriving before the reply sends nothing. The weekly list works the
	        // same way with loading and loaded.
	        case 515:
	        	int code7 = message.arg1;
	        	DayCache cache = owner.getOrCreateChannel(code7);//通过频道号查找节目列表
	        	String todayUrl;
	        	String apiTodayUrl;
	        	apiTodayUrl = "http://epg.example:8080/api/live/epg_today";
	        	if (cache != null) {
	        		if (!cache.requested && !cache.expired) {
	        			todayUrl = AppUtils.setUrlParam(apiTodayUrl, "cno", Integer.toString(code7));//获取每天列表
	        			cache.expired = true;//已刷新
	        			
	        			// The reply code for today is the bare channel number.
	        			owner.requester.request(owner.handler, todayUrl, code7, 1);
	        		}
	        		if (!cache.loading && !cache.loaded) {
	        			String apiWeeklyUrl;	        			
	        			apiWeeklyUrl = "http://epg.example:8080/api/live/epg_weekly";
	        			
	        			todayUrl = AppUtils.setUrlParam(apiWeeklyUrl, "cno", Integer.toString(code7));
	        			cache.loaded = true;//已加载
	        			
	        			owner.requester.request(owner.handler, todayUrl, 4096+code7, 1);
	        		}
	        	}
	        	break;

	        // Does the same as 515, but first records the channel as current so that the hourly
	        // 516 refresh follows it.
	        case 514:
	        	owner.currentChannel = message.arg1;
	        	int code8 = owner.currentChannel;
	        	DayCache sunCache2 = owner.getOrCreateChannel(code8);
	        	String sunTodayUrl;
	        	String apiSunTodayUrl;
	        	apiSunTodayUrl = "http://epg.example:8080/api/live/epg_today";
	        	if (sunCache2 != null) {
	        		if (!sunCache2.requested && !sunCache2.expired) {
	        			sunTodayUrl = AppUtils.setUrlParam(apiSunTodayUrl, "cno", Integer.toString(code8));//获取每日列表
	        			sunCache2.expired = true;//已刷新
	        			
	        			owner.requester.request(owner.handler, sunTodayUrl, code8, 1);//获取并返回每日列表
	        		}
	        		if (!sunCache2.loading && !sunCache2.loaded) {
	        			String apiSunWeeklyUrl;	        			
	        			apiSunWeeklyUrl = "http://epg.example:8080/api/live/epg_weekly";
	        			
	        			sunTodayUrl = AppUtils.setUrlParam(apiSunWeeklyUrl, "cno", Integer.toString(code8));
	        			sunCache2.loaded = true;//已加载
	        			
	        			owner.requester.request(owner.handler, sunTodayUrl, 4096+code8, 1);//获取并返回每周列表
	        		}
	        	}
	        	break;

	        // Hourly refresh of the current channel. Clearing requested and expired forces a new
	        // today request, while the weekly list is fetched again only if its flags were cleared
	        // elsewhere. The second lookup returns the same cache object.
	        case 516:
	        	DayCache currentCache = owner.getOrCreateChannel(owner.currentChannel);	        	
	        	String currentUrl;
	        	String apiCurrentUrl;
	        	if (currentCache != null) {
                    currentCache.requested = false;
                    currentCache.expired = false;
                    
                    int code9 = owner.currentChannel;
                    
                    DayCache sunCache3 = owner.getOrCreateChannel(code9);
                    if (sunCache3 != null) {
                    	
                    	if (!sunCache3.requested && !sunCache3.expired) {
                    		apiCurrentUrl = "http://epg.example:8080/api/live/epg_today";
                    		
                    		currentUrl = AppUtils.setUrlParam(apiCurrentUrl, "cno", Integer.toString(code9));
                    		sunCache3.expired = true;
                    		
                    		owner.requester.request(owner.handler, currentUrl, code9, 1);
                    	}
                    	if (!sunCache3.loading && !sunCache3.loaded) {
                    		apiCurrentUrl = "http://epg.example:8080/api/live/epg_weekly";        			
                    		
                    		currentUrl = AppUtils.setUrlParam(apiCurrentUrl, "cno", Integer.toString(code9));
                    		sunCache3.loaded = true;
                    		
                    		owner.requester.request(owner.handler, currentUrl, 4096+code9, 1);
                    	}
                    }
	        	}
	        	
	        	// Posting the next 516 here keeps the refresh repeating every refreshInterval for
	        	// as long as the looper runs.
	        	owner.scheduleRefresh();
	        	break;

	        // Fetches one day's list. obj must be a Date; it is formatted as yyyy-MM-dd for the
	        // date parameter, and the reply comes back in the 8192 range. No flag guards this, so
	        // every message sends a request.
	        case 517:
                int code10 = message.arg1;
                Date date = (Date)message.obj;
                DayCache cachex = owner.getOrCreateChannel(code10);
                String url3;
                String apiUrl;
                if (cachex != null) {//查找频道列表
                	apiUrl = "http://epg.example:8080/api/live/epg_bydate";
                	
                	url3 = AppUtils.setUrlParam(apiUrl, "cno", Integer.toString(code10));
                	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                	url3 = AppUtils.setUrlParam(url3, "date", df.format(date));
                	
                	owner.requester.request(owner.handler, url3, 8192 + code10, 1);
                }
	        	break;

	        default:
	        	break;
    	}
    }

    /**
     * Tells each listener that the channel's today, weekly or by-date list has been handled. Runs
     * on the loader thread; an exception in one listener does not stop the others.
     */
    private void notifyChannelUpdated(int code) {
        // The list is the loader's own ArrayList, and null entries are skipped.
        if (owner.listeners != null) {
            for (Iterator iterator = owner.listeners.iterator(); iterator.hasNext();) {
                EpgListener listener = (EpgListener) iterator.next();
                if (listener != null) {
                    try {
                        listener.onChannelUpdated(code);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }
    }
        
}
