/*
 * Runs a background service that, on its first start, sets up device and account helpers, loads
 * province and city lists from a bundled XML resource and reads a stored city code from a settings
 * app's shared preferences. Account messages from AccountManager are turned into app-wide
 * broadcasts through sendAppBroadcast. When a settings context is found, a delayed message is
 * handed to RegionHandler through handler.
 */
package com.solraren.msupportservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.solraren.accountsys.AccountManager;
import com.solraren.accountsys.AccountMessageListener;
import com.solraren.common.DeviceUtils;
import com.solraren.common.NetworkState;
import com.solraren.common.NetworkStateListener;
import com.solraren.common.RegionDataManager;
import com.solraren.common.SettingsSyncer;
import com.solraren.tv.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalService extends Service implements AccountMessageListener, NetworkStateListener
{
	String regionCode = null;
	String cityCode = null;
	String cityName = "";
	private String provinceName = "";
	String provinceCode = "";
	String regionName = "";
	
	private boolean initialized = false;
	
	private RegionDataManager regionData = null;
	private Context appContext = null;
	ServiceSettingsHelper serviceSettings = null;
	private SettingsSyncer settingsSyncer = null;
	
	/**
	 * The same binder instance is returned to every client in onBind.
	 */
	private final LocalBinderBase binder = new LocalServiceBinder(this);
	
	final void sendAppBroadcast(String action)
	{
	
		try
		{
			// An implicit broadcast carrying only an action; any exception is printed and
			// swallowed, so callers never see it.
			Intent intent = new Intent(action);
			sendBroadcast(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	private void parseRegionItems(NodeList nl, List regions)
	{
		// Only children named item, compared case-insensitively, are read; other nodes, such as
		// whitespace text, are skipped.
		for (int i = 0; i < nl.getLength(); ++i)
		{
			Node item = nl.item(i);
			if ("item".equalsIgnoreCase(item.getNodeName()))
			{
				String itemContent = item.getFirstChild().getNodeValue();
				// The item's first child text must hold code:name; without a colon, or with no
				// text child, this throws and onStart rethrows it.
				int argumentIndex = itemContent.indexOf(":");
				String code = itemContent.substring(0, argumentIndex);
				String name = itemContent.substring(argumentIndex + 1);
				
				// Keeps every code whose length isn't 9, and 9-character codes only if they end in
				// 00 or 01; e.g. 123456700 and 123456701 are kept, 123456705 is dropped, and 1234
				// is kept.
				if ((code.length() != 9) || code.endsWith("00") || code.endsWith("01"))
				{
					RegionItem ri = new RegionItem(this);
					ri.code = code;
					ri.name = name;
					regions.add(ri);
				}
			}
		}
	}
	
	
	private List provinces = new ArrayList();
	private List cities = new ArrayList();

	@Override
	public IBinder onBind(Intent arg0)
	{
		Log.d("LocalService" , "[LocalService]-------------onBind");
		return binder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}	

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);
		
		// regionData acts as the done-once flag, so repeated start commands skip this setup.
		if (regionData == null)
		{
			Log.d("LocalService" , "[LocalService]-------------STARTTTTTTTTTTTTTTTTTTTTTTTTTT");
			DeviceUtils.init(this);
			
			// The first getInstance call receives the context; the later call uses the no-argument
			// form.
			AccountManager.getInstance((Context) this).init();
			AccountManager.getInstance().addMessageListener((AccountMessageListener) this);
			
			serviceSettings = ServiceSettingsHelper.getInstance( this );
			
			regionData = new RegionDataManager();
			regionData.init();
			regionCode = DeviceUtils.getRegionCode();
			
			InputStream inputStream = getResources().openRawResource(R.raw.region_info);
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    try 
		    {
		    	DocumentBuilder db = dbf.newDocumentBuilder();
		    	Document docXml = db.parse(inputStream);
		    	Element elementXml = docXml.getDocumentElement();
		    	
		    	// getElementsByTagName searches all descendants, so province elements at any depth
		    	// under the root are read.
		    	NodeList provinceNodes = elementXml.getElementsByTagName("province");
				if (provinceNodes != null && provinceNodes.getLength() > 0)
				{
					for (int i = 0; i < provinceNodes.getLength(); ++i)
					{
						Node provinceNode = provinceNodes.item(i);
						parseRegionItems(provinceNode.getChildNodes(), provinces);
					}
				}
				
				NodeList cityNodes = elementXml.getElementsByTagName("city");
				if (cityNodes != null && cityNodes.getLength() > 0)
				{
					for (int i = 0; i < cityNodes.getLength(); ++i)
					{
						Node provinceNode = cityNodes.item(i);
						parseRegionItems(provinceNode.getChildNodes(), cities);
					}
				}
		    }
		    catch (Exception e)
		    {
		    	Log.e("LocalService", "Parse XML File Error : " + e.getMessage());
		    	// A malformed resource aborts the start by rethrowing the error unchecked.
		    	throw new RuntimeException(e);
		    }
		    finally
		    {
		    	try
		    	{
		    		// The stream is closed whether or not parsing succeeded; errors on close are
		    		// ignored.
		    		inputStream.close();
		    	}
		    	catch (Exception e) {}
		    }
		    
		    // 获取设置应用的Context，用于读取其中保存的城市信息
			try
			{
				// The first settings package that loads supplies appContext; failures are ignored,
				// and the second name is tried only if the first gave nothing.
				Context settingsContext = createPackageContext("com.uniview.isettings", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
				if (settingsContext != null)
				{
					appContext = settingsContext;
				}
			}
			catch (Exception e) {}
			
			if (appContext == null)
			{
				try
				{
					Context settingsContext = createPackageContext("com.uniview.csettings", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
					if (settingsContext != null)
					{
						appContext = settingsContext;
					}
				}
				catch (Exception e) {}
			}
			
			if (appContext != null)
			{
				cityCode = readRegionCityCode();
				
				// Message 260 reaches RegionHandler ten seconds later, and only when a settings
				// context was found.
				handler.sendEmptyMessageDelayed(260, 10*1000);
			}
			
			initialized = false;
			
			settingsSyncer = new SettingsSyncer(this);
			settingsSyncer.setListener(this);
		}
	}
	
	// 从设置应用的配置中读取城市编码，为空时返回null
	final String readRegionCityCode()
	{
		String cityCode = null;
		try
		{
			// With appContext null the call throws inside the try, and null is returned; any other
			// read failure also gives null.
			SharedPreferences sp = appContext.getSharedPreferences("region_info", Context.MODE_WORLD_READABLE);
			cityCode = sp.getString("REGION_CITY_CODE", null);
			// An empty stored string counts as absent.
			if (cityCode != null && cityCode.length() == 0) cityCode = null;
		}
		catch (Exception e)
		{
			
		}
		
		return cityCode;
	}
	
	/**
	 * Field initialisers run at construction, so this handler exists before onStart posts to it,
	 * even though it is declared later.
	 */
	Handler handler = new RegionHandler(this);

	@Override
	public final void onNetworkStateChanged()
	{
		NetworkState state = NetworkState.NETWORK_STAT_CONNECTED;
	}

	@Override
	public final boolean onAccountMessage(int msgId, Object msgObj)
	{
		switch (msgId)
		{
		case 4098:
			// Message 4098 is broadcast only when its payload is the Integer 1.
			if (1 == (Integer)msgObj )
			{
				sendAppBroadcast("com.solraren.msupportservice.LocalService.UserInfoChanged");
			}
			break;
			
		case 4128:
			sendAppBroadcast("com.solraren.msupportservice.LocalService.FavorChanged");
			break;
			
		case 4144:
			Log.e("LocalService" , "onAccountMessage--->record changed");
			sendAppBroadcast("com.solraren.msupportservice.LocalService.RecordChanged");
			break;
			
		default:
			break;
		}

		// Returns false for every message, handled or not.
		return false;
	}
	
}
