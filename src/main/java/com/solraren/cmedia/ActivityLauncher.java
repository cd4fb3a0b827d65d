/*
 * Routes a template name to an activity launch. dispatchIntent maps known template names, ignoring
 * case, to this app's own activities (or a view intent for the browser name) and passes link,
 * title and episode as extras. openPage tries dispatchIntent first and falls back to runApp2,
 * which maps the name to a package, finds that package's launcher activity through
 * findLauncherActivity and starts it with LINK, TEMPLATE and any putSettingsExtras values.
 * startApp uses only dispatchIntent. Each public method returns true once startActivity has been
 * called and false when nothing was launched.
 */
package com.solraren.cmedia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.solraren.common.AppSettings;

import java.util.List;

public final class ActivityLauncher {

	/**
	 * Queries the activities that answer MAIN/LAUNCHER and returns the first whose package name
	 * contains activityName as a substring, in the package manager's order; searching for
	 * "com.explorer" would also match "com.explorer.extra". Logs and returns null when none
	 * matches, which both call sites in runApp2 treat as not installed.
	 */
	private static ResolveInfo findLauncherActivity(Context context, String activityName) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> launchableActivities = context.getPackageManager().queryIntentActivities(intent, 0);

		for (int i = 0; i < launchableActivities.size(); i++) {
			ResolveInfo launchableActivity = launchableActivities.get(i);

			if (launchableActivity.activityInfo.packageName.indexOf(activityName) >= 0) {
				return launchableActivity;
			}
		}

		Log.e("ActivityFunction", "can't getAppInfo(" + activityName + ")");

		return null;
	}

	/**
	 * Adds extras only when the target package equals one fixed name, ignoring case. Each of the
	 * four keys is read from AppSettings and copied under the same key; null or empty values are
	 * left out, so the receiver sees only configured keys.
	 */
	private static void putSettingsExtras(String packageName, Intent intent) {
		if (packageName != null && packageName.equalsIgnoreCase("com.uniview.idlnacontrol")) {
			String[] array = { "ANDROID_ICONTROL", "ANDROID_IHOMESHARE",
					"IPHONE_ICONTROL", "IPHONE_IHOMESHARE" };

			for (int i = 0; i < array.length; i++) {
				String val = AppSettings.getConfigValue(array[i]);
				if (val != null && val.length() > 0) {
					intent.putExtra(array[i], val);
				}
			}
		}
	}

	/**
	 * No runApp2 fallback here, so a template that dispatchIntent does not handle returns false;
	 * title and episode ID are passed as null.
	 */
	public static boolean startApp(Context context, String templateName, String link) {
		return ActivityLauncher.dispatchIntent(context, templateName, link, null, null);
	}

	public static boolean openPage(Context context, String templateName, String link, String title) {
		// The settings template is renamed before dispatch so that, when dispatchIntent finds no
		// match, runApp2 takes its dedicated settings branch for the renamed package.
		if (templateName.equalsIgnoreCase("com.uniview.isettings")) {
			templateName = "com.uniview.csettings";
		}

		// Internal activities win over installed packages: runApp2 runs only when dispatchIntent
		// returns false.
		if (dispatchIntent(context, templateName, link, title, null)) {
			return true;
		} else {
			return runApp2(context, templateName, link);
		}
	}

	/**
	 * Each matched name builds an explicit intent to one of this app's activities with LINK and
	 * TITLE extras, plus TEMPLATE and EPISODEID for the two detail names and feedBack=true for the
	 * player. An instance of the target activity is created only to obtain its class for setClass.
	 * A null or unmatched name returns false, leaving any fallback to the caller.
	 */
	public static boolean dispatchIntent(Context context, String templateName, String link, String title, String episodeID) {
		boolean ret = false;

	    if (templateName != null) {
	        if (templateName.equalsIgnoreCase("com.uniview.media.list")) {
	            ActivityGroupList activityList = new ActivityGroupList();

	            Intent intent = new Intent();
	            intent.putExtra("LINK", link);
	            intent.putExtra("TITLE", title);
	            intent.setClass(context, activityList.getClass());

	            context.startActivity(intent);
	            ret = true;
	        } else if (templateName.equalsIgnoreCase("com.uniview.media.detail")) {
	            ActivityItemDetail activityItemDetail = new ActivityItemDetail();

	            Intent intent = new Intent();
	            intent.putExtra("LINK", link);
	            intent.putExtra("TITLE", title);
	            intent.putExtra("TEMPLATE", "com.uniview.media.detail");
	            intent.putExtra("EPISODEID", episodeID);
	            intent.setClass(context, activityItemDetail.getClass());

	            context.startActivity(intent);
	            ret = true;
	        } else if (templateName.equalsIgnoreCase("com.uniview.variety.detail")) {
	            ActivityItemDetailList activityItemDetailList = new ActivityItemDetailList();

	            Intent intent = new Intent();
	            intent.putExtra("LINK", link);
	            intent.putExtra("TITLE", title);
	            intent.putExtra("TEMPLATE", "com.uniview.variety.detail");
	            intent.putExtra("EPISODEID", episodeID);
	            intent.setClass(context, activityItemDetailList.getClass());

	            context.startActivity(intent);
	            ret = true;
	        } else if (templateName.equalsIgnoreCase("com.uniview.media.search")) {
	            ActivityItemSearch activityItemSearch = new ActivityItemSearch();

	            Intent intent = new Intent();
	            intent.putExtra("LINK", link);
	            intent.putExtra("TITLE", title);
	            intent.setClass(context, activityItemSearch.getClass());

	            context.startActivity(intent);
	            ret = true;
	        } else if (templateName.equalsIgnoreCase("com.uniview.media.collection")) {
	            ActivityItemCollection activityItemCollection = new ActivityItemCollection();

	            Intent intent = new Intent();
	            intent.putExtra("LINK", link);
	            intent.putExtra("TITLE", title);
	            intent.setClass(context, activityItemCollection.getClass());

	            context.startActivity(intent);
	            ret = true;
	        } else if (templateName.equalsIgnoreCase("com.uniview.media.history")) {
	            ActivityItemHistory activityItemHistory = new ActivityItemHistory();

	            Intent intent = new Intent();
	            intent.putExtra("LINK", link);
	            intent.putExtra("TITLE", title);
	            intent.setClass(context, activityItemHistory.getClass());

	            context.startActivity(intent);
	            ret = true;
	        } else if (templateName.equalsIgnoreCase("com.android.browser")) {
	            // Opens the link in a viewer activity. Uri.parse needs a non-null link.
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

	            context.startActivity(intent);
	            ret = true;
	        } else if (templateName.equalsIgnoreCase("com.uniview.media.subjects")) {
	            ActivityItemList activityItemList = new ActivityItemList();

	            Intent intent = new Intent();
	            intent.putExtra("LINK", link);
	            intent.putExtra("TITLE", title);
	            intent.setClass(context, activityItemList.getClass());

	            context.startActivity(intent);
	            ret = true;
	        } else if (templateName.equalsIgnoreCase("com.uniview.media.player")) {
	            ActivityPlayback activityPlayback = new ActivityPlayback();

	            Intent intent = new Intent();
	            intent.putExtra("LINK", link);
	            intent.putExtra("TITLE", title);
	            intent.putExtra("feedBack", true);
	            intent.setClass(context, activityPlayback.getClass());

	            context.startActivity(intent);
	            ret = true;
	        } else if (templateName.equalsIgnoreCase("com.uniview.weibo.settings")) {
	        	Intent intent = new Intent();
	        	intent.setClassName("com.uniview.weibo", "com.uniview.weibo.AccountSettingActivity");
	        	// The external settings activity is started only if the package manager resolves
	        	// it, so when it is absent the method returns false rather than startActivity
	        	// throwing ActivityNotFoundException.
	        	if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
	        		context.startActivity(intent);
	        		ret = true;
	        	}
	        } else if (templateName.equalsIgnoreCase("com.uniview.media.grid")) {
	            ActivityItemListMoreMedia activityList = new ActivityItemListMoreMedia();

	            Intent intent = new Intent();
	            intent.putExtra("LINK", link);
	            intent.putExtra("TITLE", title);
	            intent.setClass(context, activityList.getClass());

	            context.startActivity(intent);
	            ret = true;
	        }
	    }
		
		return ret;
	}

	/**
	 * Maps the template to a package: the three app and web templates go to the app store package,
	 * the five media-type names (music, picture, movie, apk, explorer) to the explorer package,
	 * and any other name is used as the package itself.
	 */
	public static boolean runApp2(Context context, String templateName, String link) {
		String packageName = null;

		if (templateName.equalsIgnoreCase("com.uniview.app.list")
				|| templateName.equalsIgnoreCase("com.uniview.app.detail")
				|| templateName.equalsIgnoreCase("com.uniview.web.list")) {
			packageName = "com.uniview.cappstore";
		} else if (templateName.equalsIgnoreCase("music")
				|| templateName.equalsIgnoreCase("picture")
				|| templateName.equalsIgnoreCase("movie")
				|| templateName.equalsIgnoreCase("apk")
				|| templateName.equalsIgnoreCase("explorer")) {
			packageName = "com.explorer";
		} else {
			packageName = templateName;
		}

		Log.i("ActivityFunction", "runApp(" + templateName + "," + link + ")");

		if (packageName == null) {
			Log.e("ActivityFunction", "Can't Find Application!");

			return false;
		}

		// The settings package has its own rule and gets no extras: with an empty link it starts
		// the package's launcher activity, otherwise link is used as the class name of the
		// activity to start inside that package.
		if (packageName.equalsIgnoreCase("com.uniview.csettings")) {
			Intent intent = new Intent();
			ResolveInfo launchableActivity = findLauncherActivity(context, "com.uniview.csettings");
			if (launchableActivity == null) {
				Log.e("ActivityFunction", "Can't find apk for com.uniview.csettings, please install it first!");

				return false;
			}

			if (link == null || link.length() == 0) {
			    intent.setClassName(launchableActivity.activityInfo.packageName, launchableActivity.activityInfo.name);
			} else {
				intent.setClassName(launchableActivity.activityInfo.packageName, link);
			}

			context.startActivity(intent);
			return true;
		}

		ResolveInfo launchableActivity = findLauncherActivity(context, packageName);
		if (launchableActivity == null) {
			Log.e("ActivityFunction", "Can't find " + packageName + " , please install it first!");

			return false;
		}

		Log.d("ActivityFunction", "  packageName : " + launchableActivity.activityInfo.packageName);

		if (launchableActivity.activityInfo.packageName.indexOf(packageName) >= 0) {
			Log.d("ActivityFunction", "... start activity: package = " + launchableActivity.activityInfo.packageName + " activity = " + launchableActivity.activityInfo.name);

			Intent intent = new Intent();
			// LINK and TEMPLATE are attached only when non-empty; TEMPLATE keeps the original
			// name, so a "movie" request reaches the shared explorer package still labelled
			// "movie".
			if (link != null && link.length() > 0) {
				Log.d("ActivityFunction", "putExtra(LINK=" + link + ")");
				intent.putExtra("LINK", link);
			}
			if (templateName != null && templateName.length() > 0) {
				Log.d("ActivityFunction", "putExtra(TEMPLATE=" + templateName + ")");
				intent.putExtra("TEMPLATE", templateName);
			}

			putSettingsExtras(launchableActivity.activityInfo.packageName, intent);
			// The intent names the resolved package and launcher class explicitly, so exactly the
			// activity found above is started.
			intent.setClassName(launchableActivity.activityInfo.packageName, launchableActivity.activityInfo.name);
			context.startActivity(intent);
			return true;
		} else {
			return false;
		}
	}

}
