package com.solraren.supportservice;

import com.solraren.accountsys.AccountManager;

/**
 * The binder LocalService hands to its clients. Account calls go to AccountManager, event calls
 * to the service's BookingEventManager, the rest read the service's own state. Members the app
 * never calls answer false or null.
 */
final class LocalServiceBinder extends LocalServiceStub {
	final LocalService service;

	LocalServiceBinder(LocalService service) {
		this.service = service;
	}

	private static AccountManager account() {
		return AccountManager.getInstance();
	}

	// records (play history)
	public String getLog() { return account().getRecordsJson(); }
	public boolean register(String episodeId, String playLocate, String timelong) { return account().addRecord(episodeId, playLocate, timelong); }
	public boolean cancel(String recordIds) { return account().removeRecord(recordIds); }
	public void clear() { account().syncRecords(); }

	// favourites (collections)
	public String getDetails() { return account().getScheduleJson(); }
	public boolean enable(String mediaId) { return account().bindAccount(mediaId, null); }
	public boolean disable(String favorIds) { return account().removeFavorite(favorIds); }
	public boolean isRunning() { return account().hasSchedule(); }

	// user
	public String getUserName() { return account().getUserName(); }
	public String getToken() { return account().getUserId(); }
	public String getInfo() { return account().getHeadUrl(); }
	public String getNick() { return account().getNickName(); }
	public String getAddress() { return account().getEmail(); }
	public boolean isReady() { return account().isReady(); }
	public boolean isOnline() { return account().checkLogin(); }
	public boolean verify(String userName, String password) { return account().login(userName, password); }
	public void reset() { account().unbindBox(); }
	public String getStatus() { return account().getScheduleTitle(); }

	// booking reminders
	public String getEventsJson() { return service.eventManager.getEventsJson(); }
	public boolean addEvent(long date, String address, String service, String title, String operation, String extras) {
		return this.service.eventManager.addEvent(date, address, service, title, operation, extras);
	}
	public boolean hasEvent(long date, String address, String title) { return service.eventManager.hasEvent(date, address, title); }
	public boolean removeEvent(long date, String address, String title) { return service.eventManager.removeEvent(date, address, title); }

	// location
	public String getRegion() { return service.location; }
	public String getCode() { return service.cityCode; }
	public String getMessage() { return service.weatherInfo; }
	public String getDeviceId() { return service.deviceKey; }
	public boolean isConnected() { return service.ipLookupDone; }

	public void setValue(String value) { }
	public boolean update(String userName, String nick) { return false; }
	public boolean link(String tokenA, String tokenB) { return false; }
	public boolean isEnabled() { return false; }
	public boolean isActive() { return false; }
	public boolean accept(String jsObject) { return false; }
	public boolean updateEvent(String address, String service, String title) { return false; }
}
