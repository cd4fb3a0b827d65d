/*
 * Shows the detail page of one media item on a remote-driven screen and lets the user play,
 * collect and vote on it. onCreate turns the intent link into an all-resources detail request and
 * binds the views. onKeyDownHandled with key 0 reads the parsed MediaDetail, fills the texts,
 * stars and people chips, groups the episodes by resource into episodeGroups and resourceTabs, and
 * picks currentResource. playMedia, ensureLoadingHelper and saveToHistory read those groups, and
 * playMedia hands them to the player through the static PlayState fields, which onResume reads
 * back to restore the playing episode and the collection state. Vote requests go out through
 * showTip, and their answers come back through onCommandReceived, keyed by the request-code
 * fields.
 */
package com.solraren.cmedia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.accountsys.ActivityAccountLogin;
import com.solraren.common.CustomerSpinner;
import com.solraren.common.XActivity;
import com.solraren.common.XEpisodeView;
import com.solraren.common.XHorizontalLineView2;
import com.solraren.model.Episode;
import com.solraren.model.MediaDetail;
import com.solraren.model.MediaItem;
import com.solraren.share.WeiboShareClient;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Detail activity that also takes episode picks from its XEpisodeView through onSelect; the raw
 * List and Map fields are why unchecked and rawtypes warnings are suppressed.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ActivityItemDetail extends XActivity
		implements com.solraren.common.EpisodeSelectListener {
	private final int loginRequestCode = 4;
	private final int spacingDp = 8;
	private final int loginRequestCodeValue = 289;
	// Key passed to showTip by sendVote (the same literal 0x00001001) and matched in
	// onCommandReceived and isKeyIntercepted.
	private final int voteRequestCode = 0x00001001;
	// Key passed to showTip by fetchVoteState (the same literal 0x00001002) for the check of an
	// earlier vote.
	private final int checkVoteRequestCode = 0x00001002;
	private final int unusedRequestCode = 0x00001003;

	private TextView titleText;
	private TextView gradeText;
	private TextView descriptionText;
	private TextView yearText;
	private TextView areaText;
	private TextView typesText;
	private TextView copyrightText;
	private HorizontalScrollView directorsScroll;
	private HorizontalScrollView actorsScroll;
	private LinearLayout actorsLayout;
	private LinearLayout directorsLayout;

	// Read from the intent and set to "" when a link is present and the extra is missing.
	private String playResourceId = null;
	// Detail request URL after onCreate's rewrite; it is also stored as "data_link" in the
	// collection and history records.
	String detailLink;

	private ImageView posterImage;
	// Transformed poster kept for redrawing when the page is rebuilt; onDestroy recycles it.
	private Bitmap posterBitmap = null;

	String currentResource;
	Button playButton;
	Button collectButton;
	Button likeButton;
	Button dislikeButton;
	// Compared with likeButton in the vote answer to choose which voted layout and tag to apply.
	Button voteButton;
	// Scratch value, overwritten for each new resource group before it is stored in that group's
	// tab cell.
	private int resourceLogoRes;
	CustomerSpinner resourceSpinner;
	// Episode the user last watched, taken from history or from PlayState; null means playback
	// starts at the first episode.
	private Episode playingEpisode;

	FrameLayout detailLayout;
	// Filled by XmlParser.parseMediaDetail when the detail response arrives.
	MediaDetail mediaInfo = new MediaDetail();
	// Related MediaItems filled by the same parse and shown in relateLineView.
	List relatedItems = new ArrayList();
	private int actorCount;
	private int directorCount;
	private Handler handler;
	// Read from the intent and normalised to "" when the extra is missing.
	private String episodeId = "";
	// The "mid" parameter of detailLink; onResume compares it with PlayState.player to tell
	// whether the player moved on to other media.
	private String mediaId;
	XEpisodeView episodeView = null;
	XHorizontalLineView2 relateLineView;
	// One HashMap per resource with keys "pic" (logo drawable id) and "text" (resource name), the
	// media's own resource first; the spinner shows this list.
	ArrayList resourceTabs = new ArrayList();
	// Set just before the login screen opens so that the next onResume skips its refresh once.
	boolean returningFromLogin = false;
	boolean gridViewChangedMoved = false;
	// Whether this media is in the user's collection; onCreate reads it from CollectionManager and
	// ensureLoadingHelper flips it.
	private boolean collected = false;
	// Once set, every later onPause writes the collection file.
	boolean historyChanged = false;
	// Moves the shared focus frame image; created in onCreate only when a link is present.
	com.solraren.common.FocusMover focusHelper = null;
	// Maps a resource name to a Category whose items hold that resource's episodes in detail
	// order.
	Map episodeGroups = new HashMap();
	// Not read or written by any method of this class.
	private List pendingList = new ArrayList();

	public ActivityItemDetail() {
		// The handler is emptied of callbacks and dropped in onDestroy.
		handler = new DetailHandler(this);
	}

	// Builds a collection record from mediaInfo holding the single given episode and adds it both
	// as a favourite and as a local collection entry.
	private void addToCollect(Episode targetEpisode) {
		MediaItem mediaItem = new MediaItem();
		mediaItem.setValue("media_id", mediaInfo.getMediaId());
		mediaItem.setValue("title", mediaInfo.getTitle());
		mediaItem.setValue("picture", mediaInfo.getPicUrl());
		mediaItem.setValue("template", "com.uniview.media.detail");
		mediaItem.setValue("data_link", detailLink);
		mediaItem.setValue("media_type", mediaInfo.getMediaType());
		mediaItem.subItems.add(targetEpisode);
		com.solraren.common.CollectionManager.addFavor(mediaItem);
		com.solraren.common.CollectionManager.addLocalCollection(mediaItem);
	}

	// Places the focus frame around the given view
	static void moveFocusImage(ActivityItemDetail detail, View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int width = view.getWidth() + 35 + 40;
		int height = view.getHeight() + 30 + 50;
		int x = location[0] - 33;
		int y = location[1] - 30;
		detail.focusHelper.moveTo(x, y, width, height, view);
	}

	// Opens the login screen, prefilling the name and, only together with it, the password when
	// they are not empty; its result comes back to onActivityResult as request 289, which equals
	// loginRequestCodeValue.
	static void startLogin(ActivityItemDetail detail, String name, String passwd) {
		Intent intent = new Intent(detail, ActivityAccountLogin.class);
		if (name != null && !name.equals("")) {
			intent.putExtra("name", name);
			if (passwd != null && !passwd.equals("")) {
				intent.putExtra("passwd", passwd);
			}
		}
		// Setting this before leaving stops onResume from refreshing the page when the login
		// screen closes.
		detail.returningFromLogin = true;
		detail.startActivityForResult(intent, 289);
	}

	// Sends an up/down vote for the media; returns false when no media id is given
	static boolean sendVote(ActivityItemDetail detail, String mid, boolean voteUp) {
		boolean sent;
		if (mid != null && !mid.equals("")) {
			if (com.solraren.common.AppUtils.isUserLoggedIn()) {
				String url = "http://vote.example:8080/service/interface/addVote";
				// Adds the vote direction, media id, box id and session token as URL parameters,
				// in that order.
				url = com.solraren.common.AppUtils.setUrlParam(url, "vt",
						String.valueOf(voteUp));
				url = com.solraren.common.AppUtils.setUrlParam(url, "mid", mid);
				url = com.solraren.common.AppUtils
						.setUrlParam(url, "stbid", com.solraren.common.AppSettings.getStbId());
				url = com.solraren.common.AppUtils
						.setUrlParam(url, "token", com.solraren.common.AppSettings.getToken());
				detail.showTip(url, 0x00001001);
			} else {
				detail.showLoginRequired();
			}
			sent = true;
		} else {
			sent = false;
		}
		return sent;
	}

	// Toggles the collection state: it removes the local record and, when one exists, the
	// favourite with its record id, or adds a record holding one episode. Either way it updates
	// the button label, broadcasts the change and marks the file for saving in onPause. Nothing
	// happens while the media id is empty.
	final void ensureLoadingHelper() {
		if (!mediaInfo.getMediaId().equals("")) {
			if (collected) {
				String name = com.solraren.common.CollectionManager
						.getCollectRecordId(mediaInfo.getMediaId());
				com.solraren.common.CollectionManager.removeLocalCollection(
						mediaInfo.getMediaId());
				if (name != null) {
					com.solraren.common.CollectionManager.delFavor(name);
				}
				collected = false;
				String displayStr = getResources().getString(
						R.string.collect);
				collectButton.setText(displayStr);
			} else {
				Episode episode = null;
				// Collecting stores the episode at PlayState.currentIndex, or index 0 when that index
				// is past the group's end, from the media's own resource group, which must exist.
				if (com.solraren.model.PlayState.currentIndex > 0
						&& com.solraren.model.PlayState.currentIndex < ((com.solraren.common.Category) episodeGroups
								.get(mediaInfo.getResource())).items.size()) {
					episode = (Episode) ((com.solraren.common.Category) episodeGroups
							.get(mediaInfo.getResource()))
									.items
									.get(com.solraren.model.PlayState.currentIndex);
				} else {
					episode = (Episode) ((com.solraren.common.Category) episodeGroups
							.get(mediaInfo.getResource()))
									.items.get(0);
				}
				addToCollect(episode);
				collected = true;
				String displayStr = getResources().getString(
						R.string.cancel_collect);
				collectButton.setText(displayStr);
			}
			// Every toggle sets historyChanged, so the next onPause saves the collection file.
			com.solraren.common.CollectionManager.broadcastChange(this, true);
			historyChanged = true;
		}
	}

	// Writes a history record for the media holding the given episode to the user's favour list
	// and the local history, turns on history notification for this activity, then saves the
	// history list.
	private void saveToHistory(Episode epi) {
		MediaItem mediaItem = new MediaItem();
		mediaItem.setValue("media_id", mediaInfo.getMediaId());
		mediaItem.setValue("title", mediaInfo.getTitle());
		mediaItem.setValue("picture", mediaInfo.getPicUrl());
		mediaItem.setValue("template", "com.uniview.media.detail");
		mediaItem.setValue("data_link", detailLink);
		mediaItem.setValue("media_type", mediaInfo.getMediaType());

		Log.e("ActivityItemDetail",
				"saveToHistoryList---> totalDuration: " + epi.getTimelong());
		Log.e("ActivityItemDetail", "saveToHistoryList---> getTitle: " + epi.getTitle());

		mediaItem.subItems.add(epi);
		com.solraren.common.HistoryManager.addUserSysFavor(mediaItem, epi);
		com.solraren.common.HistoryManager.addLocalHistory(mediaItem);
		com.solraren.common.HistoryManager.setNotifying(this, true);
		com.solraren.common.HistoryManager.saveHistoryList(null);
	}

	// Shows the focus frame on an item of a horizontal list, or reveals it if the view already holds it
	static void setHorizontalViewFocusImage(ActivityItemDetail detail, View view) {
		if (view != null && !detail.detailLayout.isInTouchMode()) {
			View focused = detail.focusHelper.getTargetView();
			// When the frame already sits on this view it is only made visible again, with no
			// move.
			if (focused != null && view == focused) {
				detail.focusHelper.setImageVisibility(View.VISIBLE);
			} else {
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				int width = view.getWidth() + 35 + 45;
				int height = view.getHeight() + 30 + 50;
				Log.e("ActivityItemDetail", "setHorizontalViewFocusImage(before)-->x: "
						+ location[0] + " y:" + location[1]);
				int x = location[0] - 36;
				int y = location[1] - 30 + 0;
				detail.focusHelper.moveTo(x, y, width, height, view);
			}
		}
	}

	// Linear search by id in the episode's own resource group; returns that position, or -1 when
	// no episode has the id. The group for episode.getResource() must exist in episodeGroups.
	private int indexOfEpisode(Episode episode) {
		boolean found = false;
		String resource = episode.getResource();
		List list = ((com.solraren.common.Category) episodeGroups
				.get(resource)).items;
		int i;
		for (i = 0; i < list.size(); i++) {
			if (((Episode) list.get(i)).getId().equals(episode.getId())) {
				found = true;
				break;
			}
		}
		if (found) {
			return i;
		} else {
			return -1;
		}
	}

	// Tells the user that a login is needed; the confirm button is handled by DetailClearListener.
	final void showLoginRequired() {
		final com.solraren.common.CommAlertDialog dialog = new com.solraren.common.CommAlertDialog(
				this, true);
		dialog.setMessage(getString(R.string.item_detail_unuserful_user));
		dialog.setConfirmClickListener(new DetailClearListener(this, dialog));
		dialog.show();
	}

	// Plays the episode at startIndex in currentResource, or resumes when startIndex is negative.
	// Nothing happens unless the detail layout is visible, that is, until the page has been built.
	// A URL that is null or shorter than 5 characters shows an error; otherwise the pick is saved
	// to history, PlayState is filled and the player app is launched.
	private void playMedia(int startIndex) {
		if (detailLayout.getVisibility() == View.VISIBLE) {
			Episode target = null;
			// A negative startIndex resumes playback. It picks the playing episode's position, or
			// the first episode when nothing was playing or that position is not found in
			// currentResource.
			if (startIndex < 0) {
				int playIndex = -1;
				if (playingEpisode == null) {
					Log.e("ActivityItemDetail", "playMedia---> step1");
					playIndex = 0;
					target = (Episode) ((com.solraren.common.Category) episodeGroups
							.get(currentResource)).items.get(
									playIndex);
				} else {
					Log.e("ActivityItemDetail", "playMedia---> step2");
					if (currentResource.equals(playingEpisode.getResource())) {
						playIndex = indexOfEpisode(playingEpisode);
						// A missing episode (-1) falls back to the first one, so a stale history
						// entry still plays something.
						if (playIndex <= 0) {
							playIndex = 0;
						}
						if (playIndex >= 0 && playIndex < ((com.solraren.common.Category) episodeGroups
								.get(currentResource)).items.size()) {
							// The saved play position is a string; an empty one means start from
							// 0, and any other text must parse as an int.
							String locate = playingEpisode.getPlayLocate();
							int nLocate = 0;
							if (!locate.equals("")) {
								nLocate = Integer.parseInt(locate);
							}
							target = (Episode) ((com.solraren.common.Category) episodeGroups
									.get(currentResource)).items
											.get(playIndex);
							target.setPlayLocate(nLocate);
						}
					} else {
						// The position is taken in the playing episode's own resource and reused
						// as a position in currentResource. For example, the third episode of
						// another source maps to the third episode here, and a position past this
						// list's end leaves target null.
						playingEpisode.getResource();
						playIndex = indexOfEpisode(playingEpisode);
						if (playIndex >= 0 && playIndex < ((com.solraren.common.Category) episodeGroups
								.get(currentResource)).items.size()) {
							String locate = playingEpisode.getPlayLocate();
							int nLocate = 0;
							if (!locate.equals("")) {
								nLocate = Integer.parseInt(locate);
							}
							target = (Episode) ((com.solraren.common.Category) episodeGroups
									.get(currentResource)).items
											.get(playIndex);
							target.setPlayLocate(nLocate);
						}
					}
					// Covers every case where no matching episode was found: playback starts at
					// the first episode.
					if (target == null) {
						playIndex = 0;
						target = (Episode) ((com.solraren.common.Category) episodeGroups
								.get(currentResource)).items.get(playIndex);
					}
				}
				// The resolved position replaces the negative argument so that
				// PlayState.currentIndex stores a real index.
				startIndex = playIndex;
			} else {
				target = (Episode) ((com.solraren.common.Category) episodeGroups.get(currentResource))
						.items.get(startIndex);
				if (playingEpisode != null) {
					playingEpisode.getResource();
					int epiId = indexOfEpisode(playingEpisode);
					if (epiId >= 0) {
						int epiIndex = epiId;

						// The saved position carries over only when the picked index equals the
						// playing episode's index in its own resource, so picking another episode
						// starts from the beginning.
						if (startIndex == epiIndex) {
							String locate = playingEpisode.getPlayLocate();
							target.setPlayLocate(locate.equals("") ? 0 : Integer
									.parseInt(locate));
							Log.e("ActivityItemDetail", "playMedia---> step4.5,"
									+ "resource playLocate: "
									+ target.getPlayLocate());
						}
					}
				}
				Log.e("ActivityItemDetail", "playMedia---> step5,resource " + currentResource
						+ "   episodeIntro playLocate: " + ((Episode) ((com.solraren.common.Category) episodeGroups
								.get(currentResource))
										.items.get(startIndex))
										.getPlayLocate());
			}
			if (target != null) {
				String url = target.getPlayUrl();
				if (url == null || url.length() < 5) {
					showError("播放地址错误 [" + url + "]");
				} else {
					Log.e("ActivityItemDetail",
							"playMedia---> step6,playLocate: "
									+ target.getPlayLocate());
					saveToHistory(target);
					// PlayState carries everything the player and the next onResume need: the
					// media, all episode groups, the current resource, the index, the title, the
					// tabs and the collection flag.
					com.solraren.model.PlayState.player = mediaInfo;
					com.solraren.model.PlayState.cache = episodeGroups;
					com.solraren.model.PlayState.currentUrl = currentResource;
					com.solraren.model.PlayState.currentIndex = startIndex;
					com.solraren.model.PlayState.currentTitle = com.solraren.common.AppUtils
							.getMediaTitle(mediaInfo.getMediaId());
					com.solraren.model.PlayState.playlist = resourceTabs;
					// The player sees the collection flag through PlayState.ready, and onResume
					// calls ensureLoadingHelper when the flag differs from collected on return.
					com.solraren.model.PlayState.ready = collected;
					com.solraren.model.PlayState.loading = false;
					ActivityLauncher.startApp(this,
							"com.uniview.media.player", url);
					overridePendingTransition(R.anim.activity_right_in, -1);
				}
			}
		}
	}

	final void showCopyright(String urlString) {
		String urlStr = "";
		try {
			urlStr = ((Episode) ((com.solraren.common.Category) episodeGroups.get(urlString))
					.items.get(0)).getPlayUrl();
			if (urlStr.contains("?")) {
				urlStr = urlStr.substring(0, urlStr.indexOf("?"));
			}
		} catch (Exception e) {
		}
		String content = getResources().getString(
				R.string.item_detail_copyrightcontent);
		copyrightText.setText(String.format(content, urlString, urlString,
				urlStr));
	}

	// Same as the play button's resume path: a negative index lets playMedia pick the episode.
	static void playDefault(ActivityItemDetail detail) {
		detail.playMedia(-1);
	}

	// Layout for a vote recorded through the like button: the like label sits 20 px right of the
	// spinner, the dislike label follows it with a leading comma and no drawable, and both are
	// disabled and unfocusable. The vote counts are appended to both texts afterwards.
	private void showVotedState() {
		RelativeLayout.LayoutParams layoutParams = null;
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 20;
		layoutParams.addRule(RelativeLayout.RIGHT_OF,
				R.id.myCustomerSpinner);
		likeButton.setLayoutParams(layoutParams);
		likeButton.setPadding(0, 1, 0, 1);
		likeButton.setText(getString(R.string.ding_over));
		likeButton.setBackgroundColor(Color.TRANSPARENT);

		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.myBtnUp);
		dislikeButton.setLayoutParams(layoutParams);
		dislikeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		dislikeButton.setText("," + getString(R.string.cai));
		dislikeButton.setPadding(0, 1, 0, 1);
		dislikeButton.setBackgroundColor(Color.TRANSPARENT);

		likeButton.setEnabled(false);
		likeButton.setFocusable(false);
		dislikeButton.setEnabled(false);
		dislikeButton.setFocusable(false);
	}

	static void markReturningFromLogin(ActivityItemDetail detail) {
		detail.returningFromLogin = true;
	}

	// Layout for a vote recorded through the dislike button: plain labels right of the spinner and
	// the like button, both disabled and unfocusable, with counts appended afterwards.
	private void showUnvotedState() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.RIGHT_OF,
				R.id.myCustomerSpinner);
		likeButton.setLayoutParams(layoutParams);
		likeButton.setText(getString(R.string.ding));
		likeButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		likeButton.setBackgroundColor(Color.TRANSPARENT);

		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.myBtnUp);
		dislikeButton.setLayoutParams(layoutParams);
		dislikeButton.setText(getString(R.string.cai_over));
		dislikeButton.setBackgroundColor(Color.TRANSPARENT);

		likeButton.setEnabled(false);
		likeButton.setFocusable(false);
		dislikeButton.setEnabled(false);
		dislikeButton.setFocusable(false);
	}

	// Highlights the playing episode in the episode grid, whose cells are numbered from 1. In the
	// same resource it matches by id; in another resource it reuses the episode's position from
	// its own group when that position fits the current list. Nothing is highlighted when no
	// episode is playing or no match is found.
	final void selectCurrentEpisode() {
		List episodeList = ((com.solraren.common.Category) episodeGroups.get(currentResource))
				.items;
		String exceptionCount = "";
		if (playingEpisode != null) {
			int target = -1;
			Episode desImg;
			if (currentResource.equals(playingEpisode.getResource())) {
				for (int i = 0; i < episodeList.size(); i++) {
					exceptionCount = playingEpisode.getId();
					desImg = (Episode) episodeList.get(i);
					if (exceptionCount.equals(desImg.getId())) {
						target = i;
						break;
					}
				}
			} else {
				playingEpisode.getResource();
				target = indexOfEpisode(playingEpisode);
				if (target < 0 || target >= episodeList.size()) {
					target = -1;
				}
			}
			if (target >= 0) {
				episodeView.setCurrFocusEpisode(target + 1);
			}
		}
	}

	// Asks the server whether the logged-in user already voted on this media; the answer arrives
	// in onCommandReceived under checkVoteRequestCode. Logged-out users trigger no request.
	private void fetchVoteState() {
		if (com.solraren.common.AppUtils.isUserLoggedIn()) {
			String url = "http://vote.example:8080/service/interface/checkVote";
			url = com.solraren.common.AppUtils
					.setUrlParam(url, "stbid", com.solraren.common.AppSettings.getStbId());
			url = com.solraren.common.AppUtils
					.setUrlParam(url, "token", com.solraren.common.AppSettings.getToken());
			url = com.solraren.common.AppUtils.setUrlParam(url, "mid",
					mediaInfo.getMediaId());
			showTip(url, 0x00001002);
		}
	}

	static void markHistoryChanged(ActivityItemDetail detail) {
		detail.historyChanged = true;
	}

	// Returns true when this class handles the key and false to leave it to the base class.
	@Override
	protected final boolean isKeyIntercepted(int key) {
		boolean intercepted = true;
		if (key == 1) {
			Toast.makeText(getApplicationContext(), "图片下载失败......", Toast.LENGTH_LONG).show();
		} else {
			// With key 0 and the media collected, a dialog with close and dismiss listeners is
			// shown; when not collected the key is passed on.
			if (key == 0) {
				if (collected) {
					final com.solraren.common.CommAlertDialog dialog = new com.solraren.common.CommAlertDialog(
							this, true);
					dialog.setMessage(
							getString(R.string.item_detail_collect_warning));
					dialog.setConfirmClickListener(
							new DetailCloseListener(this, dialog));
					dialog.setCancelClickListener(
							new DetailDismissListener(this, dialog));
					dialog.show();
				} else {
					intercepted = false;
				}
			} else {
				// Either vote request gets the same short toast; other keys are passed on.
				if (voteRequestCode == key || checkVoteRequestCode == key) {
					com.solraren.common.CustomToast.makeInformationToast(this, "网络拥堵，请稍后再试！！",
							300);
				} else {
					intercepted = false;
				}
			}
		}
		return intercepted;

	}

	// Handles server answers by key: 0 is the media detail, parsed into mediaInfo and
	// relatedItems; voteRequestCode and checkVoteRequestCode are vote answers in JSON. Always
	// returns true.
	@Override
	protected final boolean onCommandReceived(int key, String response) {
		if (key == 0x0) {
			String errMsg = com.solraren.model.XmlParser
					.parseMediaDetail(response, mediaInfo,
							relatedItems);
			// A non-null result is a parse error; the page then shows an error title.
			if (errMsg != null) {
				setTitleAndShow(getString(
						R.string.item_detail_parser_error));
			}
		} else {
			if (voteRequestCode == key) {
				com.solraren.model.VoteInfo voteInfo = new com.solraren.model.VoteInfo();
				com.solraren.model.JsonParser.parseVoteCount(response,
						voteInfo);
				if (voteInfo.getCode() != 0) {
					// Code 403 is answered with the login dialog; any other non-zero code with a
					// failure toast.
					if (403 == voteInfo.getCode()) {
						showLoginRequired();
					} else {
						com.solraren.common.CustomToast.makeInformationToast(this, "操作失败，请稍后再试！",
								300);
					}
				} else {
					if (voteButton == likeButton) {
						showVotedState();
						likeButton.setTag(true);
					} else {
						showUnvotedState();
						dislikeButton.setTag(true);
					}

					// The counts are appended to the labels that the layout method just set. With
					// 12 up and 3 down after a like, the texts end as the ding_over label followed
					// by 12, and a comma, the cai label and 3.
					String desc = dislikeButton.getText().toString();
					desc += voteInfo.getDown();
					dislikeButton.setText(desc);
					desc = likeButton.getText().toString();
					desc += voteInfo.getUp();
					likeButton.setText(desc);
					playButton.requestFocus();
				}
			} else {
				if (checkVoteRequestCode == key) {
					com.solraren.model.VoteInfo voteInfo2 = new com.solraren.model.VoteInfo();
					com.solraren.model.JsonParser.parseVoteResult(
							response, voteInfo2);
					// A non-zero code leaves the buttons unchanged. Result 1 means a vote exists,
					// and vt 1 picks the like layout; any other result restores the plain labels
					// with no counts.
					if (voteInfo2.getCode() == 0) {
						if (1 == voteInfo2.getResult()) {
							if (1 == voteInfo2.getVt()) {
								showVotedState();
							} else {
								showUnvotedState();
							}
							String text = dislikeButton.getText().toString();
							text += voteInfo2.getDown();
							dislikeButton.setText(text);
							text = likeButton.getText().toString();
							text += voteInfo2.getUp();
							likeButton.setText(text);
						} else {
							dislikeButton.setText(getString(R.string.cai));
							likeButton.setText(getString(R.string.ding));
						}
					}
				}
			}
		}
		return true;
	}

	// Shows the poster through AppUtils.transformBitmap and keeps a mutable ARGB_8888 copy in
	// PlayState.cover, which onDestroy recycles. The vote check is started only once a poster
	// arrives. Returns false for a null bitmap.
	@Override
	protected final boolean onBitmapReady(Bitmap bitmap) {
		boolean target = false;
		if (bitmap != null) {
			posterBitmap = com.solraren.common.AppUtils.transformBitmap(bitmap, 4,
					false);
			if (posterBitmap != null) {
				posterImage.setImageBitmap(posterBitmap);
			}
			com.solraren.model.PlayState.cover = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			fetchVoteState();
			target = true;
		}
		return target;
	}

	// Key 0 builds the whole page from the parsed mediaInfo; other keys do nothing. Returns true
	// for every key.
	@Override
	protected final boolean onKeyDownHandled(int key) {
		boolean focusable = true;
		if (key == 0) {
			// With no episode from PlayState, the last watched episode of this media is looked up
			// in history, and finding one turns the play button into a continue button.
			if (playingEpisode == null) {
				playingEpisode = com.solraren.common.HistoryManager.findMediaEpisode(this, mediaInfo.getMediaId());
				if (playingEpisode != null) {
					playButton.setText(getString(R.string.item_detail_play_continue));
				}
			} else {
				playButton.setText(getString(R.string.item_detail_play_continue));
			}
			titleText.setText(mediaInfo.getTitle());
			float count = 0f;
			String gradeString = mediaInfo.getScores();
			ImageView[] iv = new ImageView[5];
			iv[0] = (ImageView) findViewById(R.id.myItemDetailSmallStar1);
			iv[1] = (ImageView) findViewById(R.id.myItemDetailSmallStar2);
			iv[2] = (ImageView) findViewById(R.id.myItemDetailSmallStar3);
			iv[3] = (ImageView) findViewById(R.id.myItemDetailSmallStar4);
			iv[4] = (ImageView) findViewById(R.id.myItemDetailSmallStar5);
			// an unparsable grade hides the stars and the grade text
			boolean gradeValid = true;
			if (gradeString != null) {
				try {
					count = Float.parseFloat(gradeString);
				} catch (Exception e) {
					int order = 0;
					for (; order < 5; order++) {
						iv[order].setVisibility(View.INVISIBLE);
					}
					gradeText.setVisibility(View.INVISIBLE);
					gradeValid = false;
				}
			}
			// The grade is out of 10 and is halved onto five stars. A grade of "7.5" gives 3.75,
			// so stars 1 to 3 are full, star 4 is half (3.75 - 3 > 0) and star 5 is empty. A null
			// grade leaves the count at 0, so all stars are empty.
			if (gradeValid) {
				count /= 2.0f;
				for (int i = 0; i < 5; i++) {
					if (count >= i + 1) {
						iv[i].setImageResource(R.drawable.item_detail_small_star);
					} else {
						if (count - i > 0.0f) {
							iv[i].setImageResource(R.drawable.item_detail_half_star);
						} else {
							iv[i].setImageResource(R.drawable.item_detail_empty_star);
						}
					}
				}
				gradeText.setText(gradeString);
			}


			yearText.setText(mediaInfo.getYear());
			areaText.setText(mediaInfo.getArea());
			descriptionText.setText(mediaInfo.getDetailDesc());
			// Without a cached poster, its download is requested; onBitmapReady receives the
			// result.
			if (posterBitmap == null) {
				showMessageWithStyle(mediaInfo.getPicUrl(), 1, 2);
			} else {
				posterImage.setImageBitmap(posterBitmap);
			}

			directorCount = mediaInfo.getDirectors().size();
			if (directorCount <= 0) {
				directorsScroll.setVisibility(View.INVISIBLE);
			} else {
				directorsScroll.setVisibility(View.VISIBLE);
			}
			// Each director becomes a focusable chip with a 16x16 leading icon; a click runs a
			// person search with the name and the director's data link.
			for (int i = 0; i < directorCount; i++) {
				TextView tv = new TextView(this);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setIncludeFontPadding(false);
				tv.setClickable(true);
				tv.setFocusable(true);
				param.setMargins(6, 0, 4, 0);
				tv.setLayoutParams(param);
				String userId = mediaInfo.getDirectorName(i);
				tv.setText(userId);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(20.0f);
				tv.setBackgroundResource(
						R.drawable.item_detail_actors_bg);

				Drawable drawable = getResources().getDrawable(
						R.drawable.item_list_search_bt_drawable);
				drawable
						.setBounds(0, 0, 16, 16);
				tv.setCompoundDrawables(drawable, null, null, null);
				tv.setPadding(4, 1, 4, 1);
				String userInfoUrl = mediaInfo.getDirectorDataLink(i);
				tv.setOnClickListener(
						new PersonSearchClickListener2(this, userId, userInfoUrl));
				directorsLayout.addView(tv);

			}
			actorCount = mediaInfo.getActors().size();
			if (actorCount <= 0) {
				actorsScroll.setVisibility(View.INVISIBLE);
			} else {
				actorsScroll.setVisibility(View.VISIBLE);
			}
			// Actors get the same chip and person-search click as directors.
			for (int i = 0; i < actorCount; i++) {
				TextView tv = new TextView(this);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				tv.setIncludeFontPadding(false);
				tv.setClickable(true);
				tv.setFocusable(true);
				param.setMargins(6, 0, 4, 0);
				tv.setLayoutParams(param);
				String userId = mediaInfo.getActorName(i);
				tv.setText(userId);
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(20.0f);
				tv.setBackgroundResource(
						R.drawable.item_detail_actors_bg);

				Drawable drawable = getResources().getDrawable(
						R.drawable.item_list_search_bt_drawable);
				drawable
						.setBounds(0, 0, 16, 16);
				tv.setCompoundDrawables(drawable, null, null, null);
				tv.setPadding(4, 1, 4, 1);

				String userInfoUrl2 = mediaInfo.getActorDataLink(i);
				tv.setOnClickListener(
						new PersonSearchClickListener2(this, userId, userInfoUrl2));
				actorsLayout.addView(tv);
			}

			
			// Genres are joined with " / ", so ["A", "B", "C"] gives "A / B / C", and an empty
			// list gives "".
			String types = "";
			for (int i = 0; i < mediaInfo.getGenres().size(); i++) {
				if (i == mediaInfo.getGenres().size() - 1) {
					types += mediaInfo.getGenre(i);
				} else {
					types += mediaInfo.getGenre(i) + " / ";
				}
			}
			typesText.setText(types);

			String sourceResource = mediaInfo.getResource();
			int dataCount = mediaInfo.getEpisodeCount();
			// Groups the episodes by resource in detail order. The first episode of a resource
			// creates its Category and its tab cell, whose logo is chosen by substring checks on
			// the name and falls back to logo_default.
			for (int i = 0; i < dataCount; i++) {
				Episode currEpisode = mediaInfo.getEpisode(i);
				String res = currEpisode.getResource();
				com.solraren.common.Category group = (com.solraren.common.Category) episodeGroups
						.get(res);
				if (group == null) {
					group = new com.solraren.common.Category(res);
					episodeGroups.put(res, group);
					HashMap cell = new HashMap();
					if (res.contains("奇艺")) {
						resourceLogoRes = R.drawable.logo_qiyi;
					} else {
						if (res.contains("CNTV")) {
							resourceLogoRes = R.drawable.logo_cntv;
						} else {
							if (res.contains("优酷")) {
								resourceLogoRes = R.drawable.logo_youku;
							} else {
								if (res.contains("土豆")) {
									resourceLogoRes = R.drawable.logo_tudou;
								} else {
									if (res.contains("搜狐")) {
										resourceLogoRes = R.drawable.logo_sohu;
									} else {
										if (res.contains("电影网")) {
											resourceLogoRes = R.drawable.logo_m1905;
										} else {
											if (res.contains("风行网")) {
												resourceLogoRes = R.drawable.logo_fengxing;
											} else {
												if (res.contains("TV189")) {
													resourceLogoRes = R.drawable.logo_tv189;
												} else {
													if (res.contains("腾讯")) {
														resourceLogoRes = R.drawable.logo_qq;
													} else {
														if (res.contains("PPS")) {
															resourceLogoRes = R.drawable.logo_pps;
														} else {
															if (res.contains("华数")) {
																resourceLogoRes = R.drawable.logo_wasu;
															} else {
																if (res.contains("56")) {
																	resourceLogoRes = R.drawable.logo_56;
																} else {
																	if (res.contains("PPTV")) {
																		resourceLogoRes = R.drawable.logo_pptv;
																	} else {
																		if (res.contains("乐视")) {
																			resourceLogoRes = R.drawable.logo_letv;
																		} else {
																			resourceLogoRes = R.drawable.logo_default;
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
					cell.put("pic", resourceLogoRes);
					cell.put("text", res);
					// The media's own resource is put first in the tabs; the others follow in the
					// order they first appear.
					if (res.equals(sourceResource)) {
						resourceTabs.add(
								0, cell);
					} else {
						resourceTabs.add(cell);
					}
				}

				group.items.add(currEpisode);
			}

			// The playing episode's resource is kept only when this detail has episodes for it;
			// otherwise the page falls back to the media's own resource and forgets the playing
			// episode.
			if (playingEpisode != null) {
				String resource = playingEpisode.getResource();
				if (resource != null && episodeGroups.get(resource) != null) {
					currentResource = resource;
				} else {
					currentResource = sourceResource;
					Log.e("ActivityItemDetail", "showAllResource---> STEP4");
					playingEpisode = null;
				}
			} else {
				currentResource = sourceResource;
			}

			showCopyright(currentResource);

			// From here on, currentResource must have a group in episodeGroups.
			int episodeCount = ((com.solraren.common.Category) episodeGroups
					.get(currentResource))
							.items.size();
			// The episode grid is shown only for more than one episode.
			if (episodeCount > 1) {
				episodeView.setVisibility(View.VISIBLE);

				episodeView.setEpisodeCount(episodeCount);
				episodeView.rebuild();
				selectCurrentEpisode();
			}
			// Without the grid, the button area fills its parent below the description with a 30
			// px top margin, taking the grid's place.
			if (episodeView.getVisibility() != View.VISIBLE) {
				RelativeLayout sourcePart = (RelativeLayout) findViewById(R.id.item_detail_button_area);
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						-1, -1);
				layoutParams
						.addRule(RelativeLayout.BELOW, R.id.item_detail_myDescription);
				layoutParams.setMargins(0, 30, 0, 0);
				sourcePart.setLayoutParams(layoutParams);
			}

			resourceSpinner.reset();
			// The spinner gets the tab list with the current resource selected; if no tab matches,
			// no items are set.
			for (int i = 0; i < resourceTabs.size(); i++) {
				HashMap cell = (HashMap) resourceTabs.get(i);
				if (cell.get("text").equals(currentResource)) {
					resourceSpinner.setItems(resourceTabs, i);
					break;
				}
			}
			resourceSpinner.setOnItemSelectedListener(
					new DetailSelectListener(this));
			String collectText;
			if (collected) {
				collectText = getResources().getString(
						R.string.cancel_collect);
				collectButton.setText(collectText);
			} else {
				collectText = getResources().getString(
						R.string.collect);
				collectButton.setText(collectText);
			}

			// The grid reports picks to onSelect, which plays that index, only when the media has
			// more than one episode in total.
			if (dataCount > 1) {
				episodeView.setSelectListener(this);
			}

			int relateCount = 0;
			// Related items fill one titled row of 7 columns with 125x165 cells; each carries new,
			// hot and recommended flags, and picks go to RelateAdapter.
			if (relatedItems.size() > 0) {
				int targetTop = 15;
				relateLineView.setItemSize(125, 165);
				relateLineView.setTopMargin(targetTop);
				relateLineView.setImageVisible(true, true);
				relateLineView.setImageParams();
				relateLineView.setLineMargin();
				relateLineView.setTitleMargin(85);
				relateLineView.setColumnCount(7);
				relateLineView.setTitle(getString(R.string.common_relate_title));
				relateLineView.setTitleColor(getResources()
						.getColor(R.color.textGray));
				relateCount = relatedItems.size();
				for (int i = 0; i < relateCount; i++) {
					relateLineView
							.addItem(((MediaItem) relatedItems.get(i)).getTitle(),
									((MediaItem) relatedItems.get(i)).getPicture(),
									((MediaItem) relatedItems.get(i)).isNew(),
									((MediaItem) relatedItems.get(i)).isHot(),
									((MediaItem) relatedItems.get(i)).isRecommended());
				}
				relateLineView.setItemListener(new RelateAdapter(this), 0);
				relateLineView.setActive(true);
				relateLineView.refresh();
			}

			// Making the layout visible is what lets playMedia run.
			detailLayout.setVisibility(View.VISIBLE);
		}

		return focusable;
	}

	// Plays the picked grid index in currentResource and returns false.
	@Override
	public final boolean onSelect(int index) {
		playMedia(index);
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result extras are posted through WeiboShareClient.shareWeibo together with the media
		// id, on a thread of its own, as the post blocks.
		if (requestCode == 0x000015B6 && resultCode == RESULT_OK) {
			String comment = data.getStringExtra("comment");
			String wid = data.getStringExtra("wid");
			String uid = data.getStringExtra("uid");
			String vscore = data.getStringExtra("score");
			String wtype = data.getStringExtra("wtype");
			new Thread(new Runnable() {
				public void run() {
					HttpResponse httpResponse = WeiboShareClient.shareWeibo(
							wid, uid, mediaInfo.getMediaId(), comment, vscore,
							wtype);
					if (httpResponse != null) {
						httpResponse.getStatusLine().getStatusCode();
					}
				}
			}).start();
		} else if (loginRequestCodeValue == requestCode
				&& RESULT_OK == resultCode) {
			// After a successful login the vote state is fetched again, so the buttons show the
			// user's own vote.
			fetchVoteState();
			com.solraren.common.CustomToast.makeInformationToast(this, "用户登录成功", 300);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Closes with a left-in, right-out transition.
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is registered with ActivityManager2 before super.onCreate and removed again
		// at the end of onDestroy.
		com.solraren.common.ActivityManager2.pushActivity(this);
		Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
		super.onCreate(savedInstanceState);
		com.solraren.common.AppUtils.initActivity(this);
		com.solraren.common.AppUtils.loadConfig(this);
		setActivityContent(R.layout.item_detail);
		detailLayout = (FrameLayout) findViewById(R.id.myDetailLayout);
		detailLayout.getViewTreeObserver().addOnTouchModeChangeListener(
				new DetailTouchModeListener(this));

		Intent intent = getIntent();
		episodeId = intent.getStringExtra("EPISODEID");
		if (episodeId == null) {
			episodeId = "";
		}
		String link = intent.getStringExtra("LINK");
		// Detail links are switched to the all-resources form, so "x/media_detail?mid=5" becomes
		// "x/media_detail_allres?mid=5"; links already holding "media_detail_allres" stay as they
		// are.
		if (link != null && !link.contains("media_detail_allres")) {
			link = link.replace("media_detail", "media_detail_allres");
		}
		playResourceId = intent.getStringExtra("PLAY_RESOURCEID");
		// Only with a link are the views bound and the detail request started; without one the
		// activity finishes with an error.
		if (link != null) {
			detailLink = link;
			if (playResourceId == null) {
				playResourceId = "";
			}
			mediaId = com.solraren.common.AppUtils.getUrlParam(detailLink, "mid");
			collected = com.solraren.common.CollectionManager.isCollected(mediaId);
			titleText = (TextView) findViewById(R.id.myTitle);
			gradeText = (TextView) findViewById(R.id.myItemDetailGrade);
			descriptionText = (TextView) findViewById(R.id.item_detail_myDescription);
			descriptionText.setLineSpacing(3.4f, 1.0f);
			yearText = (TextView) findViewById(R.id.myYear);
			areaText = (TextView) findViewById(R.id.myArea);
			directorsScroll = (HorizontalScrollView) findViewById(R.id.directorsHorizontalScroll);
			actorsScroll = (HorizontalScrollView) findViewById(R.id.actorsHorizontalScroll);
			actorsLayout = (LinearLayout) findViewById(R.id.myActorsLayout);
			directorsLayout = (LinearLayout) findViewById(R.id.myDirectorsLayout);
			typesText = (TextView) findViewById(R.id.myLabelTypes);
			copyrightText = (TextView) findViewById(R.id.myLabelCopyrightContent);
			playButton = (Button) findViewById(R.id.myBtnPlay);
			playButton.setPadding(10, 1, 0, 1);
			playButton.setOnClickListener(new ButtonClickListener(this));
			// The play button takes focus first; all four buttons share the same click, key and
			// focus listener types.
			playButton.requestFocus();
			playButton.setOnKeyListener(new DetailKeyListener2(this));
			playButton.setOnFocusChangeListener(new DetailFocusListener(this));
			collectButton = (Button) findViewById(R.id.myBtnCollect);
			collectButton.setPadding(10, 1, 0, 1);
			collectButton.setOnClickListener(new ButtonClickListener(this));
			collectButton.setOnKeyListener(new DetailKeyListener2(this));
			collectButton.setOnFocusChangeListener(
					new DetailFocusListener(this));
			likeButton = (Button) findViewById(R.id.myBtnUp);
			likeButton.setTag(false);
			likeButton.setPadding(10, 1, 0, 1);
			likeButton.setOnClickListener(new ButtonClickListener(this));
			likeButton.setOnKeyListener(new DetailKeyListener2(this));
			likeButton.setOnFocusChangeListener(new DetailFocusListener(this));
			dislikeButton = (Button) findViewById(R.id.myBtnDown);
			dislikeButton.setTag(false);
			dislikeButton.setPadding(10, 1, 0, 1);
			dislikeButton.setOnClickListener(new ButtonClickListener(this));
			dislikeButton.setOnKeyListener(new DetailKeyListener2(this));
			dislikeButton.setOnFocusChangeListener(new DetailFocusListener(this));

			resourceSpinner = (CustomerSpinner) findViewById(R.id.myCustomerSpinner);
			resourceSpinner.setOnKeyListener(new DetailKeyListener2(this));
			OnFocusChangeListener focusChangeListener = new DetailFocusListener(
					this);
			resourceSpinner.setOnFocusChangeListener(focusChangeListener);
			posterImage = (ImageView) findViewById(R.id.myItemImage);
			episodeView = (XEpisodeView) findViewById(R.id.myEpisodeView);
			episodeView.setNavListener(new DetailGridListener(this));
			relateLineView = (XHorizontalLineView2) findViewById(R.id.myXImageViewLink);
			relateLineView.setFocusListener(
					new DetailGridFocusListener(this));
			relateLineView.setSelectListener(new DetailNextGridListener(this));
			// The focus frame image is drawn inside detailLayout using the small focus drawable.
			focusHelper = new com.solraren.common.FocusMover(this, detailLayout);
			focusHelper
					.setImageDrawable(getResources().getDrawable(R.drawable.home_page_focus_small_img));
			String targetUrl = com.solraren.common.AppUtils
					.resolveUrl(detailLink);
			String tipString = getResources().getString(
					R.string.getting_medias);
			// Starts the detail request for the resolved link, showing a loading title meanwhile.
			showTitledMessage(targetUrl, tipString);
		} else {
			finishWithError("请求连接错误");
		}
	}

	@Override
	protected void onDestroy() {
		// Pending handler messages are removed so none runs after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		// The image view drops the bitmap before it is recycled, so it never draws a recycled
		// bitmap. Without a link onCreate bound no view.
		if (posterImage != null) {
			posterImage.setImageBitmap(null);
		}
		if (posterBitmap != null) {
			posterBitmap.recycle();
			posterBitmap = null;
		}
		// The poster copy in PlayState belongs to this page and is recycled with it before
		// PlayState.reset clears the other fields.
		if (com.solraren.model.PlayState.cover != null) {
			com.solraren.model.PlayState.cover.recycle();
			com.solraren.model.PlayState.cover = null;
		}
		if (relateLineView != null) {
			relateLineView.releaseAll();
		}
		com.solraren.model.PlayState.reset();
		super.onDestroy();
		com.solraren.common.ActivityManager2.finishActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The collection file is written on pause only after a collection change.
		if (this.historyChanged) {
			com.solraren.common.CollectionManager.saveToFile((Context) null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from the login screen skips the refresh once and clears the flag.
		if (returningFromLogin) {
			returningFromLogin = false;
		} else {
			// When the player has moved on to another media, this page does not refresh from
			// PlayState.
			if (com.solraren.model.PlayState.player != null && mediaId != null &&
					!com.solraren.model.PlayState.player.getMediaId().equals(mediaId)) {
				Log.e("ActivityItemDetail", "onResume---> media is changed,do not refresh again");
			} else {
				try {
					// Only an already built page, with episode groups present, is restored. A
					// missing group or an out-of-range index in PlayState ends the outer try
					// silently, leaving the page as it was.
					if (episodeGroups.size() > 0) {

						try {
							// playMedia stores PlayState.currentUrl and currentIndex before
							// launching the player; they select the episode now treated as
							// playing.
							String resumeResource = com.solraren.model.PlayState.currentUrl;
							playingEpisode = (Episode) ((com.solraren.common.Category) episodeGroups
									.get(resumeResource))
											.items.get(com.solraren.model.PlayState.currentIndex);
							currentResource = resumeResource;

							showCopyright(currentResource);
							for (int i = 0; i < resourceTabs.size(); i++) {
								HashMap cell = (HashMap) resourceTabs.get(i);
								if (cell.get("text").equals(currentResource)) {
									resourceSpinner.setItems(resourceTabs, i);
									break;
								}
							}
							int episodeCount = ((com.solraren.common.Category) episodeGroups
									.get(currentResource))
											.items.size();
							if (episodeCount > 1) {
								episodeView.setVisibility(View.VISIBLE);

								episodeView.setEpisodeCount(episodeCount);
								episodeView.rebuild();
							} else {
								episodeView.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						List episodeList = ((com.solraren.common.Category) episodeGroups
								.get(com.solraren.model.PlayState.currentUrl)).items;
						Episode episode = (Episode) episodeList.get(com.solraren.model.PlayState.currentIndex);

						Log.e("ActivityItemDetail", "onResume--->tarindex: "
								+ com.solraren.model.PlayState.currentIndex
								+ "  resource:" + currentResource);

						// The episode at the PlayState position is written to history again on
						// every return from the player.
						saveToHistory(episode);

						// Focus moves into the episode grid on the playing episode's cell
						// (numbered from 1), and the separate focus frame is hidden.
						if (playingEpisode != null && 1 < episodeList.size()) {
							String episodeIntroId = "";
							for (int i = 0; i < episodeList.size(); i++) {
								episodeIntroId = playingEpisode.getId();
								episode = (Episode) episodeList.get(i);
								if (episodeIntroId.equals(episode.getId())) {
									episodeView.setCurrFocusEpisode(i + 1);
									episodeView.enableFocus();
									focusHelper.setImageVisibility(View.INVISIBLE);
									break;
								}
							}
						}

						// If collection was toggled during playback through PlayState.ready, one
						// toggle here brings the page into line.
						if (collected != com.solraren.model.PlayState.ready) {
							Log.e("ActivityItemDetail", "onResume---> mIsCollected " + collected);
							ensureLoadingHelper();
						}
						playButton.setText(getString(R.string.item_detail_play_continue));
						playButton.requestFocus();
					}
				} catch (Exception e) {
				}
			}
		}
	}

}
