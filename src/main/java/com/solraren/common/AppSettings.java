/*
 * Keeps the app's settings as static in-memory copies of values held in a PreferenceStore.
 * loadSettings fills every field from the store at startup. Each setter writes the store and then
 * the field, so getters read only the cached field and never touch storage. The box id and public
 * key are also kept in a JsonStore config file: it is read when the preferences lack them and
 * rewritten when they are set. Two helpers convert between plain text and hex-encoded Base64 for
 * request parameters, and a few methods return fixed endpoint strings and file names.
 */
package com.solraren.common;

import android.content.Context;
import android.util.Base64;

public final class AppSettings
{
	/**
	 * Like the other cached fields, this stays at its initial value until loadSettings runs.
	 */
	private static String stbId = null;
	private static String publicKey = null;
	private static int livePlayingGroup = 0;
	private static int livePlayingIndex = 0;
	private static int looperPlayingGroup = 0;
	private static int looperPlayingIndex = 0;
	private static int newsPlayingGroup = 0;
	private static int newsPlayingIndex = 0;
	private static int videoScreenMode = 0;
	/**
	 * Lowercase hex digits indexed by nibble value (0 to 15), used by encodeMacParam.
	 */
	private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private static String token = null;
	/**
	 * Stays null until loadSettings creates it. setStbId and setPublicKey call methods on it
	 * without a null check, so loadSettings must run before either of them.
	 */
	private static JsonStore configFile = null;
	private static int videoDefinition = 0;
	private static boolean homepageGuideDisplayed = false;
	private static String startupVideoUrl = null;
	private static String livePlaylistVersion = null;
	private static String liveCanPlaybackVersion = null;
	private static String livePlayingUrl = null;
	private static boolean soundEffect = false;
	private static int displayTimeMode = 0;
	private static String liveFavoriteChannels = null;
	private static boolean enterLiveWhenStartup = false;
	private static boolean powerOpen = false;

	public static int getVideoScreenMode()
	{
		return videoScreenMode;
	}

	/**
	 * Formats the MAC into a query string, Base64-encodes it, then writes each byte of the Base64
	 * text as two lowercase hex digits. The result is therefore twice as long as the Base64 text,
	 * and decodeParam reverses it.
	 */
	public static String encodeMacParam(String macAddress)
	{
		String result = null;
		try
		{
			String str = String.format("mac=%s&from=%s", macAddress,
					"partner_tvvendor");
			// Base64.DEFAULT output includes line terminators, and those bytes are hex-encoded
			// along with the rest.
			byte[] outByte = Base64.encodeToString(str.getBytes(), Base64.DEFAULT).getBytes();
			StringBuilder hexBuilder = new StringBuilder(
					2 * outByte.length);
			int i = 0;
			while (true)
			{
				if (i >= outByte.length)
				{
					result = hexBuilder.toString();
					return result;
				}

				// High nibble first, then low nibble. For example, 'M' is 0x4D: (0x4D & 0xF0) >>>
				// 4 = 4 gives '4', and 0x4D & 0xF = 13 gives 'd', so the output is "4d".
				hexBuilder.append(hexDigits[((outByte[i] & 0xF0) >>> 4)]);
				hexBuilder.append(hexDigits[(0xF & outByte[i])]);
				++i;
			}
		}
		catch (Exception e)
		{
		}
		// Reached only when an exception interrupts encoding, so callers get null in that case.
		return result;
	}

	/**
	 * Must be called before the getters give stored values. Each key falls back to its own default
	 * when the store has no value for it.
	 */
	public static void loadSettings(Context context)
	{
		PreferenceStore preferenceStore = new PreferenceStore(context);
		startupVideoUrl = preferenceStore
				.getString("PARAM_STARTUP_VIDEO_URL");
		videoScreenMode = preferenceStore.getInt(
				"PARAM_VIDEO_SCREEN_MODE", 0);
		// The definition defaults to 2, not 0 like the other integer settings.
		videoDefinition = preferenceStore.getInt(
				"PARAM_VIDEO_DEFINITION", 2);
		livePlaylistVersion = preferenceStore
				.getString("LIVE_PLAYLIST_VERSION");
		liveCanPlaybackVersion = preferenceStore
				.getString("LIVE_CANPLAYBACK_VERSION");
		livePlayingGroup = preferenceStore.getInt(
				"LIVE_PLAYING_GROUP", 0);
		livePlayingIndex = preferenceStore
				.getInt("LIVE_PLAYING_INDEX", 0);
		looperPlayingGroup = preferenceStore.getInt(
				"LOOPER_PLAYING_GROUP", 0);
		looperPlayingIndex = preferenceStore.getInt(
				"LOOPER_PLAYING_INDEX", 0);
		newsPlayingGroup = preferenceStore
				.getInt("NEWS_PLAYING_GROUP", 0);
		newsPlayingIndex = preferenceStore
				.getInt("NEWS_PLAYING_INDEX", 0);
		livePlayingUrl = preferenceStore
				.getString("LIVE_PLAYING_URL");
		displayTimeMode = preferenceStore.getInt(
				"DISPLAY_TIMEMODE", 0);
		liveFavoriteChannels = preferenceStore
				.getString("LIVE_FAVORITE_CHANNELS");
		// Sound effects default to on; the other boolean settings default to off.
		soundEffect = preferenceStore.getBoolean(
				"SOUND_EFFECT", true);
		enterLiveWhenStartup = preferenceStore.getBoolean(
				"ENTER_LIVE_WHENSTARTUP", false);
		homepageGuideDisplayed = preferenceStore.getBoolean(
				"HOMEPAGE_GUIDE_DISPLAYED", false);
		powerOpen = preferenceStore.getBoolean("POWER_OPEN", false);
		stbId = preferenceStore.getString("MYWA_STBID");
		token = preferenceStore.getString("MYWA_TOKEN");
		publicKey = preferenceStore.getString("MYWA_PUBLICKEY");
		// Only stbId and publicKey fall back to the config file; token comes from the preferences
		// alone.
		configFile = new JsonStore("mywa", ".config");
		// fall back to the config file when the preferences hold no value
		if (((stbId == null) || (stbId.length() == 0))
				&& (configFile.isLoaded()))
			stbId = configFile.get("MYWA_STBID");
		if (((publicKey == null) || (publicKey.length() == 0))
				&& (configFile.isLoaded()))
			publicKey = configFile.get("MYWA_PUBLICKEY");
	}

	/**
	 * Writes even when the value is unchanged, unlike setSoundEffect, setEnterLiveWhenStartup,
	 * setDisplayTimeMode and setLivePlayingUrl.
	 */
	public static void setVideoScreenMode(Context context, int screenmode)
	{
		new PreferenceStore(context).setInt("PARAM_VIDEO_SCREEN_MODE",
				screenmode);
		videoScreenMode = screenmode;
	}

	public static void setLivePlaylistVersion(Context context,
			String livePlaylistVersion)
	{
		new PreferenceStore(context).setString("LIVE_PLAYLIST_VERSION",
				livePlaylistVersion);
		AppSettings.livePlaylistVersion = livePlaylistVersion;
	}

	public static boolean isSoundEffect()
	{
		return soundEffect;
	}

	public static void setSoundEffect(Context context, boolean soundEffect)
	{
		// Skipping an unchanged value avoids a needless preference write.
		if (AppSettings.soundEffect == soundEffect)
			return;

		new PreferenceStore(context).setBoolean("SOUND_EFFECT",
				soundEffect);
		AppSettings.soundEffect = soundEffect;
	}

	public static int getVideoDefinition()
	{
		return videoDefinition;
	}

	/**
	 * Reverses encodeMacParam: hex to bytes, bytes to UTF-8 text, then Base64 decode. Non-hex
	 * characters or a null input throw, and the method then returns null.
	 */
	public static String decodeParam(String token)
	{
		String result = null;

		try
		{
			String url = new String(hexStringToBytes(token), "UTF-8");
			byte[] bytes = Base64.decode(url, Base64.DEFAULT);
			// Decoded bytes are turned into text with the platform default charset.
			result = new String(bytes);
			return result;
		}
		catch (Exception e)
		{
			return result;
		}
	}

	public static void markHomepageGuideDisplayed(Context context)
	{
		new PreferenceStore(context).setBoolean(
				"HOMEPAGE_GUIDE_DISPLAYED", true);
		homepageGuideDisplayed = true;
	}

	public static void setVideoDefinition(Context context, int videodefiniotn)
	{
		new PreferenceStore(context).setInt(
				"PARAM_VIDEO_DEFINITION", videodefiniotn);
		videoDefinition = videodefiniotn;
	}

	public static void setLiveCanPlaybackVersion(Context context,
			String liveCanPlaybackVersion)
	{
		new PreferenceStore(context).setString(
				"LIVE_CANPLAYBACK_VERSION", liveCanPlaybackVersion);
		AppSettings.liveCanPlaybackVersion = liveCanPlaybackVersion;
	}

	public static void setEnterLiveWhenStartup(Context context,
			boolean enterLiveWhenStartup)
	{
		if (AppSettings.enterLiveWhenStartup == enterLiveWhenStartup)
			return;

		new PreferenceStore(context).setBoolean(
				"ENTER_LIVE_WHENSTARTUP", enterLiveWhenStartup);
		AppSettings.enterLiveWhenStartup = enterLiveWhenStartup;
	}

	public static String getLivePlaylistVersion()
	{
		return livePlaylistVersion;
	}

	public static void setLivePlayingUrl(Context context, String livePlayingUrl)
	{
		// A null context or null URL is ignored, so this setter can never clear the stored URL. An
		// equal URL is skipped to avoid a write.
		if ((context == null) || (livePlayingUrl == null)
				|| (livePlayingUrl.equals(AppSettings.livePlayingUrl)))
			return;

		new PreferenceStore(context).setString("LIVE_PLAYING_URL",
				livePlayingUrl);
		AppSettings.livePlayingUrl = livePlayingUrl;
	}

	public static void setLivePlayingGroup(Context context, int livePlayingGroup)
	{
		new PreferenceStore(context).setInt("LIVE_PLAYING_GROUP",
				livePlayingGroup);
		AppSettings.livePlayingGroup = livePlayingGroup;
	}

	/**
	 * Parses each pair of characters as one base-16 byte. For example, "4dff" gives {0x4D, (byte)
	 * 0xFF}, which is 77 and -1.
	 */
	private static byte[] hexStringToBytes(String hexString)
	{
		// Integer division means an odd-length string loses its last character.
		byte[] result = new byte[hexString.length() / 2];
		for (int i = 0; i < result.length; i++)
		{
			int index = i * 2;
			int value = Integer.parseInt(
					hexString.substring(index, index + 2), 16);
			result[i] = (byte) value;
		}
		return result;
	}

	public static String getLiveGroupFileName()
	{
		return "live_group.xml";
	}

	public static String getLiveCanPlaybackVersion()
	{
		return liveCanPlaybackVersion;
	}

	public static String getLiveCanPlaybackFileName()
	{
		return "live_canplayback.xml";
	}

	public static void setLivePlayingIndex(Context context, int livePlayingIndex)
	{
		new PreferenceStore(context).setInt("LIVE_PLAYING_INDEX",
				livePlayingIndex);
		AppSettings.livePlayingIndex = livePlayingIndex;
	}

	public static void setLiveFavoriteChannels(Context context,
			String liveFavoriteChannels)
	{
		new PreferenceStore(context).setString(
				"LIVE_FAVORITE_CHANNELS", liveFavoriteChannels);
		AppSettings.liveFavoriteChannels = liveFavoriteChannels;
	}

	public static int getLivePlayingGroup()
	{
		return livePlayingGroup;
	}

	public static void setLooperPlayingGroup(Context context,
			int looperPlayingGroup)
	{
		new PreferenceStore(context).setInt("LOOPER_PLAYING_GROUP",
				looperPlayingGroup);
		AppSettings.looperPlayingGroup = looperPlayingGroup;
	}

	/**
	 * Returns a fixed HTTP endpoint string; nothing here reads it from settings.
	 */
	public static String getMultUrlApi()
	{
		return "http://api.tvvendor.example:8080/uvs/mikan/findMultUrl?target=tvvendor_tv";
	}

	public static void setStbId(Context context, String stbId)
	{
		// Null or empty ids are ignored, so a stored id is never blanked. The config file is
		// updated and saved only if it loaded.
		if ((stbId != null) && (stbId.length() != 0))
		{
			new PreferenceStore(context).setString("MYWA_STBID", stbId);
			AppSettings.stbId = stbId;
			if (configFile.isLoaded())
			{
				configFile.put("MYWA_STBID", stbId);
				configFile.save();
			}
		}
	}

	public static int getLivePlayingIndex()
	{
		return livePlayingIndex;
	}

	public static void setPublicKey(Context context, String publicKey)
	{
		// Same rules as setStbId: non-empty values only, and the config file is mirrored only if
		// it loaded.
		if ((publicKey != null) && (publicKey.length() != 0))
		{
			new PreferenceStore(context).setString("MYWA_PUBLICKEY",
					publicKey);
			AppSettings.publicKey = publicKey;
			if (configFile.isLoaded())
			{
				configFile.put("MYWA_PUBLICKEY", publicKey);
				configFile.save();
			}
		}
	}

	public static int getLooperPlayingGroup()
	{
		return looperPlayingGroup;
	}

	public static void setNewsPlayingGroup(Context context, int newsPlayingGroup)
	{
		new PreferenceStore(context).setInt("NEWS_PLAYING_GROUP",
				newsPlayingGroup);
		AppSettings.newsPlayingGroup = newsPlayingGroup;
	}

	public static void setLooperPlayingIndex(Context context,
			int looperPlayingIndex)
	{
		int i = looperPlayingIndex;
		new PreferenceStore(context).setInt("LOOPER_PLAYING_INDEX", i);
		AppSettings.looperPlayingIndex = i;
	}

	public static int getLooperPlayingIndex()
	{
		return looperPlayingIndex;
	}

	public static void setNewsPlayingIndex(Context context, int NewsPlayingIndex)
	{
		int i = NewsPlayingIndex;
		new PreferenceStore(context).setInt("NEWS_PLAYING_INDEX", i);
		newsPlayingIndex = i;
	}

	public static int getNewsPlayingGroup()
	{
		return newsPlayingGroup;
	}

	public static int getDisplayTimeMode()
	{
		return displayTimeMode;
	}

	public static void setDisplayTimeMode(Context context, int displayTimeMode)
	{
		if (AppSettings.displayTimeMode == displayTimeMode)
			return;

		new PreferenceStore(context).setInt("DISPLAY_TIMEMODE",
				displayTimeMode);
		AppSettings.displayTimeMode = displayTimeMode;
	}

	public static int getNewsPlayingIndex()
	{
		return newsPlayingIndex;
	}

	public static String getLivePlayingUrl()
	{
		return livePlayingUrl;
	}

	public static String getLiveFavoriteChannels()
	{
		return liveFavoriteChannels;
	}

	public static boolean isEnterLiveWhenStartup()
	{
		return enterLiveWhenStartup;
	}

	public static String getStbId()
	{
		return stbId;
	}

	public static String getPublicKey()
	{
		return publicKey;
	}

	public static String getToken()
	{
		return token;
	}

	/**
	 * Same rules as setStbId: empty tokens are ignored.
	 */
	public static void setToken(Context context, String token)
	{
		if ((token != null) && (token.length() != 0))
		{
			// Unlike stbId and publicKey, the token is never copied to the config file.
			new PreferenceStore(context).setString("MYWA_TOKEN", token);
			AppSettings.token = token;
		}
	}

	/**
	 * A value of the config file; null when the file is not loaded or has no such key.
	 */
	public static String getConfigValue(String key)
	{
		// The null check makes this safe to call before loadSettings has created the config file.
		if ((configFile == null) || (!configFile.isLoaded()))
			return null;
		return configFile.get(key);
	}

	public static boolean isPowerOpen()
	{
		return powerOpen;
	}

	public static void setPowerOpen(Context context, boolean powerOpen)
	{
		new PreferenceStore(context).setBoolean("POWER_OPEN", powerOpen);
		AppSettings.powerOpen = powerOpen;
	}

	public static boolean isHomepageGuideDisplayed()
	{
		return homepageGuideDisplayed;
	}

	public static String getStbAllocUrl()
	{
		return "http://api.tvvendor.example:8080/uvs/stbInfo/stb_alloc";
	}
}
