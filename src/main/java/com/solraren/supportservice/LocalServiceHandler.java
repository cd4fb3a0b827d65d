/*
 * Drives the LocalService refresh cycle on its handler. Message 1 carries a fetch result: arg1
 * gives the outcome and arg2 the request kind. Messages 257 to 261 start or restart requests. A
 * valid ip leads to a location request, and a found city code forces an immediate weather refresh.
 * Each weather result schedules the next refresh 8 hours later, and most retries wait until
 * pendingRequests is below 5.
 */
package com.solraren.supportservice;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class LocalServiceHandler extends Handler {
	final LocalService localService;
	
	LocalServiceHandler(LocalService localService) {
		this.localService = localService;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch(msg.what) {
	     // fetch result: arg1 is the outcome, arg2 the kind of request (1 ip, 2 location, 3 weather)
	     case 1: {
	    	 switch(msg.arg1) {
	    	 // fetch succeeded
	    	 case 36865: {
	    		 switch(msg.arg2) {
	    		 case 1:
	    		     localService.ip = LocalService.extractBracketed((String)msg.obj);
	    		     // An ip that fails isIpAddress is retried after 3000 ms while pendingRequests
	    		     // is below 5. A valid one marks the lookup done and replaces any queued ip or
	    		     // location message with an immediate location request.
	    		     if(LocalService.isIpAddress(localService, localService.ip)) {
	    		    	 LocalService.setIpLookupDone(localService);
	    		    	 LocalService.noOp();
	    		    	 localService.handler.removeMessages(257);
	    		    	 localService.handler.removeMessages(258);
	    		    	 localService.handler.sendEmptyMessage(258);
	    		     } else {
	    		    	 Log.e("LocalService", "error ip, try : " + localService.pendingRequests);
	    		    	 if(localService.pendingRequests < 5) {
	    		    		 localService.handler.removeMessages(257);
	    		    		 localService.handler.sendEmptyMessageDelayed(257, 3000);
	    		    	 }
	    		     }	
	    		     break;
	    		 case 2:
	    			 localService.ipInfo = LocalService.parseLocation((String)msg.obj);   	 
	    			 // Only a non-null, non-empty city code broadcasts LocationChanged and forces
	    			 // a weather refresh through 261.
	    			 localService.location = LocalService.findCityCode(localService, localService.ipInfo);
	    			 if (localService.location != null) {
	    				 if (localService.location.length() > 0) {
	    					 localService.broadcastAction("com.solraren.supportservice.LocalService.LocationChanged");
	    					 LocalService.noOp();
	    					 localService.handler.removeMessages(261);
	    					 localService.handler.sendEmptyMessage(261);
	    				 }
	    			 }
	    			 break;
	    		 case 3:
	    			 localService.weatherInfo = (String)msg.obj;
	    			 // 8 * 60 * 60 * 1000 = 28,800,000 ms, so the next weather refresh runs 8
	    			 // hours after each successful result.
	    			 localService.handler.sendEmptyMessageDelayed(259, 8 * 60 * 60 * 1000);
	    			 localService.broadcastAction("com.solraren.supportservice.LocalService.WeatherChanged");
	    			 break;
	    		 }
	    		 break;
	    	 }
	    	 // fetch failed, retry later
	    	 case 36866: {
	    		 switch(msg.arg2) {
	    		 case 1:
	    			 // An ip failure retries after 10 s with no pendingRequests check, unlike the
	    			 // location and weather cases below.
	    			 localService.handler.sendEmptyMessageDelayed(257, 10 * 1000);
	    			 break;
	    		 case 2:
	    			 if(localService.pendingRequests < 5) {
	    				 localService.handler.sendEmptyMessageDelayed(258, 10 * 1000);
	    			 }
	    			 break;
	    		 case 3:
	    			 if(localService.pendingRequests < 5) {
	    				 localService.handler.sendEmptyMessageDelayed(259, 10 * 1000);
	    			 }
	    			 break;
	    		 }
	    		 break;
	    	 }
	    	 }
	    	 break;
	     }
	     // refresh ip
	     case 257:    	        
	    	 LocalService.requestIp(localService);
	    	 break;	    		        	            
	     // refresh location
	     case 258:
	    	 LocalService.requestLocation(localService);
	    	 break;
	     // refresh weather
	     case 259: {
	    	 LocalService.requestWeather(localService);
	     	break;
	     }
	    	 
	     // check whether the status changed
	     case 260:
	    	 // Only a non-null city code that differs from the current one is adopted and triggers
	    	 // 261; an equal or null value changes nothing.
	    	 String cityCode = localService.loadCityCode();
	    	 if((cityCode != null) && (!cityCode.equals(localService.cityCode))) {
	    		 localService.cityCode = cityCode;
	    		 localService.handler.sendEmptyMessage(261);		            		 		            		 
	    	 }
	    	 break;		             
	     // restart the weather refresh right away
	     case 261:
	    	 // Removing queued 259 first keeps a single pending weather request, so a waiting
	    	 // 8-hour refresh is replaced by an immediate one.
	    	 localService.handler.removeMessages(259);
	    	 localService.handler.sendEmptyMessage(259);
	    	 break;
		}
	}
}
