/*
 * Looks up the device's public IP address and location by fetching a lookup page through an
 * AccountHelper and scanning the returned text. The constructor creates a ResultHandler bound to
 * this instance and starts the fetcher. refresh posts message 256 to that handler. requestPage
 * passes the handler to the fetcher with GBK encoding, and parse fills ip and location. release
 * must come last, since handler and fetcher are null afterwards.
 */
package com.solraren.common;

import android.os.Handler;

public final class IpLocator {

	// 查询ip地址及所在位置的页面
	private final String url = "http://iframe.ip138.com/ic.asp";
	// 查询ip地址及所在位置的消息
	private final int refreshWhat = 256;
	// 存放ip
	String ip = null;
	// 存放所在位置
	String location = null;
	// 得到ip和location之后，调用此listener
	// 将ip和location传给外部
	ResultCallback2 listener = null;
	//用于执行Http请求
	AccountHelper fetcher = null;
	Handler handler = null;
	
	public IpLocator(){
		handler = new ResultHandler(this);
		fetcher = new AccountHelper();
		fetcher.start();
	}

	/**
	 * 以GBK编码请求查询页面，结果交给handler处理
	 */
	static void requestPage(IpLocator locator) {
		locator.fetcher.fetch(locator.handler, "http://iframe.ip138.com/ic.asp", "GBK");
	}

	/**
	 * 解析查询页面返回的内容
	 */
	static boolean parse(IpLocator locator, String message) {
		return locator.parseResponse(message);
	}

	/**
	 * 根据返回的消息，查找ip和location
	 * @param message	查询页面返回的内容
	 * @return			是否同时得到了ip和location
	 */
	private boolean parseResponse(String message) {
		boolean rslt = false;
		// Both fields are reset first, so a failed parse never leaves values from an earlier
		// response.
		ip = null;
		location = null;
                
                if (message != null) {
			try {
				// 所要的数据均有“您的IP是：”字眼，目前以此解析
				if (message.contains("您的IP是：")) {
					String temp = message
							.substring(message.indexOf("您的IP是：")
									+ ("您的IP是：").length());
					temp = temp.trim();
					
					// ip takes the trimmed text between the first '[' and the first ']'. If ']'
					// comes before '[', substring throws and the catch leaves the result false.
					if (temp.contains("[") && temp.contains("]")) {
						ip = temp.substring(temp.indexOf("[")
								+ ("[").length(),
								temp.indexOf("]"));
						ip = ip.trim();
					}
						
				}
				if (message.contains("来自：")) {
					String temp = message
							.substring(message.indexOf("来自：")
									+ ("来自：").length());
					temp = temp.trim();
					//尖括号
					if (temp.contains("<")) {
						temp = temp.substring(0, temp.indexOf("<"));
					}
						
					location = temp;
					location = location.trim();
				}
				// Success needs both values non-empty. A page with only one marker still sets that
				// field but returns false.
				if (ip != null && ip.length() > 0 && location != null
						&& location.length() > 0) {
					rslt = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
                        }
                }
		return rslt;
	}
	
	/**
	 * 刷新，重新获取ip和location
	 */
	public final void refresh(){
		// Removing first keeps at most one pending refresh message in the queue.
		handler.removeMessages(refreshWhat);
		handler.sendEmptyMessage(refreshWhat);
	}

	/**
	 * 设置回调对象
	 * @param listener
	 */
	public final void setListener(ResultCallback2 listener){
		this.listener = listener;
	}
	
	/**
	 * 释放所占用的资源
	 */
	public final void release(){
		fetcher.release();
		fetcher = null;
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}
}
