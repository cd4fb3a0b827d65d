/*
 * Process-wide facade that owns five worker threads and routes each public call to one of them.
 * startServices must run first: it creates each worker, points its event sink back at this manager
 * and starts its thread. Readiness comes from the login worker's isLoggedIn, and calls guarded by
 * isReady return false, an empty string or null before a login succeeds. Workers report results
 * through onEvent, which passes each event to the registered listeners under one lock and, for
 * event 4098, starts loads on four of the workers.
 */
package com.solraren.accountsys;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AccountManager implements AccountEventSink {

	/**
	 * All five workers stay null until startServices; a non-null profileService is what
	 * startServices and the null-check guards treat as "already started".
	 */
	private AccountLogin profileService = null;
	private ScheduleManager programManager = null;
	private FavorManager accountService = null;
	private RecordManager recordManager = null;
	private CustomLiveLoader scheduleService = null;

	/**
	 * Guarded by lock for registration, removal and dispatch alike.
	 */
	private List<AccountListener> listeners;
	private Object lock;

	// singleton
	private static AccountManager instance = null;
	private static Context appContext = null;

	private AccountManager() {
		listeners = new ArrayList<AccountListener>();
		lock = new Object();
	}

	/**
	 * Returns null until getInstance(Context) has created the instance.
	 */
	public final static AccountManager getInstance() {
		return instance;
	}

	/**
	 * Only the first call's context is kept and handed to every worker; later calls ignore their
	 * argument and return the same instance.
	 */
	public final static AccountManager getInstance(Context context) {
		if (instance == null) {
			appContext = context;
			instance = new AccountManager();
		}

		return instance;
	}

	public final void addListener(AccountListener listener) {
		synchronized (lock) {
			try {
				// A listener that is already registered is skipped, so it receives each event only
				// once.
				if (!listeners.contains(listener))
					listeners.add(listener);
			} catch (Exception e) {

			}
		}
	}

	public final void removeListener(AccountListener listener) {
		synchronized (lock) {
			try {
				listeners.remove(listener);
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Listener return values are ignored and this always returns true. Listeners run on whichever
	 * worker thread raised the event, in registration order, with lock held.
	 */
	@Override
	public final boolean onEvent(int eventWhat, Object object) {
		synchronized (lock) {
			Iterator<AccountListener> iter = listeners.iterator();
			while (iter.hasNext()) {
				AccountListener listener = iter.next();
				listener.onEvent(eventWhat, object);
			}
		}

		// load initial data
		if (eventWhat == 4098) {
			programManager.loadBookings();
			accountService.loadFavors();
			recordManager.refreshRecords();
			scheduleService.refreshCustomProgram();
		}

		return true;
	}

	/**
	 * Like the other guarded calls, returns false with no request when isReady is false; otherwise
	 * returns the worker's own result.
	 */
	public final boolean addFavorite(long startAt, String contentId,
			String displayName, String packageName, String activityName,
			String duration) {

		if (!isReady()) {
			return false;
		}

		return this.programManager.scheduleBooking(startAt, contentId,
				displayName, packageName, activityName, duration);

	}

	public final boolean removeFavorite(String bookingId) {
		if (!isReady()) {
			return false;
		}

		return this.accountService.removeFavor(bookingId);
	}

	public final boolean changeProfile(String contentId, String startAt) {

		if (!isReady()) {
			return false;
		}

		return this.programManager.cancelBooking(contentId, startAt);
	}

	public final boolean updateProfile(String currentRecordId,
			String currentTime) {
		if (!isReady()) {
			return false;
		}

		return this.accountService.addFavorSync(currentRecordId, currentTime);
	}

	public final boolean isFavorite(String currentRecordId) {
		if (!isReady()) {
			return false;
		}

		return this.accountService.removeFavorSync(currentRecordId);
	}

	public final boolean bindAccount(String currentScore, String timelong) {
		if (!isReady()) {
			return false;
		}

		return this.accountService.addFavor(currentScore, timelong);
	}

	public final boolean login(String login, String password) {
		if (this.profileService == null) {
			return false;
		}

		return this.profileService.login(login, password);
	}

	/**
	 * profileService being non-null makes repeat calls do nothing. Each worker gets its sink
	 * before start(), so events it raises as soon as its thread runs reach onEvent.
	 */
	public final void startServices() {
		if (this.profileService == null) {
			this.programManager = new ScheduleManager(appContext);
			this.programManager.setEventSink(this);
			this.programManager.start();

			this.accountService = new FavorManager(appContext);
			this.accountService.setEventSink(this);
			this.accountService.start();

			this.recordManager = new RecordManager(appContext);
			this.recordManager.setEventSink(this);
			this.recordManager.start();

			this.profileService = new AccountLogin(appContext);
			this.profileService.setEventSink(this);
			this.profileService.start();

			this.scheduleService = new CustomLiveLoader(appContext);
			this.scheduleService.setEventSink(this);
			this.scheduleService.start();

		}
	}

	public final boolean addRecord(String currentRecordId,
			String currentTime, String timelong) {

		if (!isReady()) {
			return false;
		}

		return this.recordManager.addRecord(currentRecordId, currentTime,
				timelong);
	}

	public final boolean syncRecord(String currentRecordId,
			String currentTime, String timelong) {

		if (!isReady()) {
			return false;
		}

		return this.recordManager.addRecordSync(currentRecordId, currentTime,
				timelong);
	}

	public final boolean removeRecord(String recordIds) {
		if (!isReady()) {
			return false;
		}

		return this.recordManager.removeRecord(recordIds);
	}

	/**
	 * True only once the login worker exists and reports a logged-in state.
	 */
	public final boolean isReady() {
		if (this.profileService == null) {
			return false;
		}
		return this.profileService.isLoggedIn();
	}

	public final boolean unbindBox() {
		if (this.profileService == null) {
			return false;
		}
		return this.profileService.unbindBox();
	}

	/**
	 * Delegates to the login worker's requestBindCode and is guarded only by the null check, not
	 * by isReady.
	 */
	public final boolean isLoggedIn() {
		if (this.profileService == null) {
			return false;
		}
		return this.profileService.requestBindCode();
	}

	/**
	 * Needs startServices but not a login; logs and returns false before that.
	 */
	public final boolean checkLogin() {
		if (this.profileService == null) {
			Log.e("AccountSys", "has't Login");
			return false;
		}
		return this.profileService.requestUserInfo();
	}

	/**
	 * Calls the login worker with no null check, so startServices must have run first.
	 */
	public final void release() {
		this.profileService.requestUserInfo();
	}

	public final String getNickName() {
		if (!isReady()) {
			return "";
		}
		return this.profileService.getNickname();
	}

	public final String getEmail() {
		if (!isReady()) {
			return "";
		}
		return this.profileService.getEmail();
	}

	/**
	 * True when the login worker's user name is non-empty; needs startServices but not a login.
	 */
	public final boolean hasPassCode() {
		if (this.profileService == null) {
			return false;
		}
		return this.profileService.getUserName().length() != 0;

	}

	public final String getPhone() {
		if (!isReady()) {
			return "";
		}
		return this.profileService.getPhone();
	}

	public final String getPassword() {
		if (!isReady()) {
			return "";
		}
		return this.profileService.getPassword();
	}

	/**
	 * This getter and the four after it have no guard and need startServices to have run.
	 */
	public final String getBindCode() {
		return this.profileService.getBindCode();
	}

	public final String getUserName() {
		return this.profileService.getUserName();
	}

	public final String getHeadUrl() {
		return this.profileService.getAvatarUrl();
	}

	public final String getUserId() {
		return this.profileService.getUserId();
	}

	public final String getRealName() {
		return this.profileService.getRegion();
	}

	public final String getRecordsJson() {
		if (!isReady()) {
			return "";
		}
		return this.recordManager.getRecordsJson();
	}

	public final boolean refreshRecords() {
		if (!isReady()) {
			return false;
		}
		return this.recordManager.refreshRecords();
	}

	/**
	 * Returns true whenever ready, whatever the queued remove-all request later does.
	 */
	public final boolean syncRecords() {
		if (!isReady()) {
			return false;
		}
		this.recordManager.removeAllRecords();
		return true;
	}

	/**
	 * Returns the favor worker's removeAllFavors result.
	 */
	public final boolean hasSchedule() {
		if (!isReady()) {
			return false;
		}
		return this.accountService.removeAllFavors();
	}

	public final String getScheduleJson() {
		if (!isReady()) {
			return "";
		}
		return this.accountService.getFavorsJson();
	}

	public final boolean refreshSchedule() {

		if (!isReady()) {
			return false;
		}
		return this.accountService.loadFavors();
	}

	/**
	 * Needs only startServices, not a login; returns null before that.
	 */
	public final String getScheduleId() {

		if (scheduleService == null) {
			return null;
		}
		return this.scheduleService.getCustomOrderData();
	}

	public final String getScheduleTitle() {

		if (!isReady()) {
			return null;
		}
		return this.scheduleService.getCustomLiveData();
	}

	/**
	 * Asks the custom-live worker to refresh; needs startServices first.
	 */
	public final void cancelSchedule() {
		this.scheduleService.refreshCustomProgram();
	}
}
