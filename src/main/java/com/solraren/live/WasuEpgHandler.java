/*
 * Runs on the WasuEpgLoader thread and drives program-guide fetching for that loader. Messages 514
 * and 515 ask for a channel's today and weekly lists, 516 repeats the today request hourly for the
 * current channel, and 517 asks for one date. Each request passes owner.requester a code: the
 * channel number alone for today, plus 4096 for weekly and plus 8192 for by-date. The what-1
 * branch decodes arg2 with the same offsets and parses the JSON into the channel's DayCache. Today
 * replies call onTodayLoaded and by-date replies call onDateLoaded on each listener, while weekly
 * replies call neither; the DayCache flags keep a list from being requested twice.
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

final class WasuEpgHandler extends Handler {
    
    final WasuEpgLoader owner;
    
    /**
     * super() binds to the looper of the constructing thread, which WasuEpgLoader.run prepares
     * first.
     */
    private WasuEpgHandler(WasuEpgLoader epgLoader) {
        super();
        this.owner = epgLoader;
    }

    /**
     * The byte parameter is not used.
     */
    WasuEpgHandler(WasuEpgLoader epgLoader, byte b) {
        this(epgLoader);
    }
    
    public final void handleMessage(Message message) {

    	switch (message.what) {
	    	case 1:
		    	switch (message.arg1) {

			    	// arg2 carries the request code back. Example: a by-date request for channel 7
			    	// was sent as 8199, so code becomes 7 and the day_epg block is parsed. A code
			    	// of 4103 would instead be a weekly reply for channel 7.
			    	case 36865:
				    	int code = message.arg2;
				    	String str = (String)message.obj;

				    	if (code >= 8192) {
				    		code -= 8192;
				    		
	                        DayCache cache = owner.getOrCreateChannel(code);
							// A JSON error stops parsing at that entry. What was cleared and added
							// stays, and onDateLoaded still fires.
							try {
								JSONObject json = new JSONObject(str);
								JSONObject results = json.getJSONObject("results");
								JSONObject dayEpg = results.getJSONObject("day_epg");
								
								String day = dayEpg.getString("date");
								Date dateDay = WasuEpgLoader.parseDay(day);
								DaySchedule daySchedule = cache.findOrCreateDay(dateDay);// 每一天的节目单
								// Replacing the list rather than appending keeps a reloaded day
								// from duplicating its programs; loadedTime stamps the load on the
								// uptime clock.
								daySchedule.programs.clear();
								daySchedule.loadedTime = SystemClock.uptimeMillis();
								
								JSONArray epgs = dayEpg.getJSONArray("epgs");
								for (int i = 0; i < epgs.length(); ++i) {
									JSONObject epg = epgs.getJSONObject(i);
									
									ProgramItem program = new ProgramItem();
									String time = epg.getString("time");
									Date dateTime = WasuEpgLoader.parseDateTime(time);
									program.time = dateTime;// 当前日期的，每一天内的时间点
									program.title = epg.getString("name");// 节目
									try {
										program.url = epg.getString("url");
										program.url = URLDecoder.decode(program.url, "UTF-8");
										if (!program.url.startsWith("http://")) {// 查看url是否合法
											program.url = null;
										}
									} catch (Exception urlError) {
										program.url = null;
									}
									daySchedule.programs.add(program);
								}
							} catch (Exception e) {}
	                        	// Listeners are called in turn and null entries are skipped. An
	                        	// exception from one listener is printed and the rest are still
	                        	// called.
	                        	if (owner.listeners != null) {
	                                for (Iterator iterator = owner.listeners.iterator(); iterator.hasNext();) {
	                                    WasuEpgListener listener = (WasuEpgListener)iterator.next();
	                                    if (listener != null) {
	                                        try {
	                                            listener.onDateLoaded(code);// 调用接口
	                                        } catch (Exception exception) {
	                                            exception.printStackTrace();
	                                        }
	                                    }
	                                }
	                        }
				    	} else {
				    		if (code >= 4096) {
				    			code -= 4096;
				    			
				    			DayCache cache = owner.getOrCreateChannel(code);
				    			
				    			try {
				    				JSONObject json = new JSONObject(str);
									JSONObject results = json.getJSONObject("results");
									JSONArray weekEpg = results.getJSONArray("week_epg");
									// week_epg days are looked up or created one by one; a day
									// missing from the reply keeps its old programs.
									for (int i = 0; i < weekEpg.length(); i++) {
										JSONObject dayEpg = weekEpg.getJSONObject(i);
										
										String day = dayEpg.getString("date");
										Date dateDay = WasuEpgLoader.parseDay(day);
										
										// Days from today back to six days ago are left untouched,
										// so a weekly reply never overwrites them. Tomorrow, or a
										// day seven days back, passes this test and is replaced.
										if (!WasuEpgLoader.isWithinWeek(dateDay)) {// 如果该日期在最近7天内，则不加入
											DaySchedule daySchedule = cache.findOrCreateDay(dateDay);// 每一天的节目单
											daySchedule.programs.clear();
											daySchedule.loadedTime = SystemClock.uptimeMillis();
											
											JSONArray epgs = dayEpg.getJSONArray("epgs");
											
											for (int j = 0; j < epgs.length(); j++) {
												JSONObject epg = epgs.getJSONObject(j);
												
												ProgramItem program = new ProgramItem();
												String time = epg.getString("time");
												Date dateTime = WasuEpgLoader.parseDateTime(time);
												program.time = dateTime;// 当前日期的，同一天内的时间点
												program.title = epg.getString("name");// 节目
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
									}
								} catch (Exception e1) {}
				    			
	                            // This is set even if parsing failed. Since loaded is already true
	                            // from the send, the week is not requested again unless the 36866
	                            // branch resets both flags.
	                            cache.loading = true;
	                            Iterator iterator;
	                            
	                            if (owner.listeners != null) {
	                                for (iterator = owner.listeners.iterator(); iterator.hasNext();) {
	                                    iterator.next();
	                                }
	                            }				    			
				    		} else {//当日节目单
				    			DayCache cache = owner.getOrCreateChannel(code);
				    			
				    			try {
									JSONObject json = new JSONObject(str);
									JSONObject results = json.getJSONObject("results");
									JSONObject dayEpg = results.getJSONObject("day_epg");
									
									String day = dayEpg.getString("date");
									Date dateDay = WasuEpgLoader.parseDay(day);
									DaySchedule daySchedule = cache.findOrCreateDay(dateDay);// 每一天的节目单
									daySchedule.programs.clear();
									daySchedule.loadedTime = SystemClock.uptimeMillis();
									
									JSONArray epgs = dayEpg.getJSONArray("epgs");
									
									for (int i = 0; i < epgs.length(); i++) {
										JSONObject epg = epgs.getJSONObject(i);
										
										ProgramItem program = new ProgramItem();
										String time = epg.getString("time");
										Date dateTime = WasuEpgLoader.parseDateTime(time);
										program.time = dateTime;// 当前日期的，每一天内的时间点
										program.title = epg.getString("name");// 当前日期的节目
										try {
											program.url = epg.getString("url");
											program.url = URLDecoder.decode(program.url, "UTF-8");
											if (!program.url.startsWith("http://")) {//查看url是否合法
												program.url = null;
											}
										} catch (Exception urlError) {
											program.url = null;
										}
										daySchedule.programs.add(program);
									}
								} catch (Exception e) {}
				    			
				    			// This blocks more today requests until 516 or the 36866 branch
				    			// clears it; expired also stays true.
				    			cache.requested = true;
								Iterator iterator;
								
								if (owner.listeners != null) {
									for (iterator = owner.listeners.iterator(); iterator.hasNext();) {
										WasuEpgListener listener = (WasuEpgListener)iterator.next();
										if (listener != null) {
											try {
												listener.onTodayLoaded(code);// 调用接口
											} catch (Exception exception) {
												exception.printStackTrace();
											}
										}
									}
								}				    			
				    		}
				    	}
				    	break;

			    	// No body is read, and by-date codes are dropped. failCount for weekly codes
			    	// and retryCount for today codes limit resets to three per channel. Each reset
			    	// clears that pair of flags so that the next 514, 515 or 516 sends the request
			    	// again. findChannel avoids creating a cache for an unknown channel.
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

	        case 513://退出事件
	        	// Looper.quit ends Looper.loop in run and drops any messages still queued.
	        	owner.handler.getLooper().quit();
	        	break;

	        case 514://切换到某个频道
	        	// The channel is stored before the fetch so that the hourly 516 refresh targets
	        	// the channel switched to last.
	        	owner.currentChannel = message.arg1;
	        	int code8 = owner.currentChannel;
	        	DayCache sunCache2 = owner.getOrCreateChannel(code8);// 通过频道号查找节目列表
	        	String sunTodayUrl;
	        	String apiSunTodayUrl;
	        	apiSunTodayUrl = "http://epg.example:8080/api/live/epg_wasu_today";
	        	if (sunCache2 != null) {
	        		// The today request goes out only while requested and expired are both false.
	        		// Setting expired at send time stops a repeated 514 that arrives before the
	        		// reply from sending again.
	        		if (!sunCache2.requested && !sunCache2.expired) {
	        			sunTodayUrl = AppUtils.setUrlParam(apiSunTodayUrl, "cno", Integer.toString(code8));// 获取当日列表
	        			sunCache2.expired = true;// 已刷新
	        			
	        			owner.requester.request(owner.handler, sunTodayUrl, code8, 1);// 获取并返回当日列表
	        		}
	        		// The weekly request is sent once per channel, unless the 36866 branch clears
	        		// loaded and loading.
	        		if (!sunCache2.loading && !sunCache2.loaded) {
	        			String apiSunWeeklyUrl;
	        			apiSunWeeklyUrl = "http://epg.example:8080/api/live/epg_wasu_weekly";
	        			
	        			sunTodayUrl = AppUtils.setUrlParam(apiSunWeeklyUrl, "cno", Integer.toString(code8));
	        			sunCache2.loaded = true;// 已加载
	        			
	        			owner.requester.request(owner.handler, sunTodayUrl, 4096+code8, 1);// 获取并返回加载1周列表
	        		}
	        	}
	        	break;

	        case 515://请求指定频道的节目列表
	        	int code7 = message.arg1;
	        	// Sends the same requests as 514 without changing currentChannel, so the refresh
	        	// timer keeps following the channel that is already current.
	        	DayCache cache = owner.getOrCreateChannel(code7);// 通过频道号查找节目列表
	        	String todayUrl;
	        	String apiTodayUrl;
	        	apiTodayUrl = "http://epg.example:8080/api/live/epg_wasu_today";
	        	if (cache != null) {
	        		if (!cache.requested && !cache.expired) {
	        			todayUrl = AppUtils.setUrlParam(apiTodayUrl, "cno", Integer.toString(code7));// 获取当日列表
	        			cache.expired = true;// 已刷新
	        			
	        			owner.requester.request(owner.handler, todayUrl, code7, 1);// 获取并返回当日列表
	        		}
	        		if (!cache.loading && !cache.loaded) {
	        			String apiWeeklyUrl;	        			
	        			apiWeeklyUrl = "http://epg.example:8080/api/live/epg_wasu_weekly";
	        			
	        			todayUrl = AppUtils.setUrlParam(apiWeeklyUrl, "cno", Integer.toString(code7));
	        			cache.loaded = true;// 已加载
	        			
	        			owner.requester.request(owner.handler, todayUrl, 4096+code7, 1);// 获取并返回加载1周列表
	        		}
	        	}
	        	break;

	        case 516://每3600秒，重新加载当前频道的当日列表
	        	DayCache currentCache = owner.getOrCreateChannel(owner.currentChannel);	        	
	        	String currentUrl;
	        	String apiCurrentUrl;
	        	if (currentCache != null) {
                    // Clearing both today flags forces a fresh today request every hour. The
                    // weekly flags are left alone, so the week is fetched only if they were
                    // cleared before.
                    currentCache.requested = false;
                    currentCache.expired = false;
                    
                    int code9 = owner.currentChannel;
                    
                    // The channel number is the same, so this lookup returns currentCache again.
                    DayCache sunCache3 = owner.getOrCreateChannel(code9);
                    if (sunCache3 != null) {
                    	
                    	if (!sunCache3.requested && !sunCache3.expired) {
                    		apiCurrentUrl = "http://epg.example:8080/api/live/epg_wasu_today";
                    		
                    		currentUrl = AppUtils.setUrlParam(apiCurrentUrl, "cno", Integer.toString(code9));
                    		sunCache3.expired = true;
                    		
                    		owner.requester.request(owner.handler, currentUrl, code9, 1);
                    	}
                    	if (!sunCache3.loading && !sunCache3.loaded) {
                    		apiCurrentUrl = "http://epg.example:8080/api/live/epg_wasu_weekly";        			
                    		
                    		currentUrl = AppUtils.setUrlParam(apiCurrentUrl, "cno", Integer.toString(code9));
                    		sunCache3.loaded = true;
                    		
                    		owner.requester.request(owner.handler, currentUrl, 4096+code9, 1);
                    	}
                    }
	        	}
	        	
	        	// Reposting the refresh keeps the hourly cycle going.
	        	owner.scheduleRefresh();
	        	break;

	        case 517://根据频道号加载某天的列表
                int code10 = message.arg1;
                Date date = (Date)message.obj;
                DayCache cachex = owner.getOrCreateChannel(code10);
                String url3;
                String apiUrl;
                if (cachex != null) {
                	// Dates from today back to six days ago use the wasu by-date endpoint, and any
                	// other date uses the general one. Both replies come back under 8192 plus the
                	// channel, and nothing guards against repeats, so each 517 sends a request.
                	if (WasuEpgLoader.isWithinWeek(date)) {// 该日期在最近7天内，使用wasu按日期接口
                			apiUrl = "http://epg.example:8080/api/live/epg_wasu_bydate";
                    	
                    } else {//否则，使用普通按日期接口
	                	apiUrl = "http://epg.example:8080/api/live/epg_bydate";
                    }
                	
                	url3 = AppUtils.setUrlParam(apiUrl, "cno", Integer.toString(code10));
                	// date is the Date from obj; formatting it with yyyy-MM-dd drops its time.
                	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                	url3 = AppUtils.setUrlParam(url3, "date", df.format(date));
                	
                	owner.requester.request(owner.handler, url3, 8192 + code10, 1);
                }
	        	break;

	        default:
	        	break;
    	}
    }
        
}
