/*
 * Carries out the UI changes that ActivityNetSpeed queues, switching on codes that mirror the
 * activity's msg constants. Code 1 starts the load by polling until the tester is ready. The list
 * result arrives as code 2 and creates the SiteListAdapter. After that, codes 4 to 7 update single
 * rows and code 8 shows the fastest site.
 */
package com.solraren.netspeed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.solraren.tv.R;

final class NetSpeedHandler extends Handler 
{

	final ActivityNetSpeed activity;
	NetSpeedHandler(ActivityNetSpeed a) {
		activity = a;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {
		case 1: // retry loading the site list
			// Until the tester is ready, this message is reposted every 20 ms. loadSites later
			// answers through onListLoaded, which arrives here as code 2.
			if (activity.speedTester.isReady())
			{
				if(activity.progressBar.getVisibility()!=View.VISIBLE)
				{
					activity.progressBar.setVisibility(View.VISIBLE);
				}
				
				activity.progressText.setText(R.string.netspeed_getting_list);
				
				activity.speedTester.loadSites("http://netspeed.example:8080/uvs/websiteSpeed/testlist");
			}
			else
			{
				activity.handler.sendEmptyMessageDelayed(1, 20);	
			}			
			break;
		case 2: // site list loaded
			if(msg.arg1 == 1)
			{		
				if(activity.progressBar.getVisibility()!=View.VISIBLE)
				{
					activity.progressBar.setVisibility(View.VISIBLE);
				}
				
				activity.progressText.setText(R.string.netspeed_online_list);
				activity.siteAdapter = new SiteListAdapter(activity, activity.speedTester.getSites());
				activity.siteList.setAdapter(activity.siteAdapter);
				
				activity.updateListPosition(); // Set defualt position
			}
			else
			{
				activity.progressBar.setVisibility(View.GONE);
				activity.errorImage.setVisibility(View.VISIBLE);
				activity.progressText.setText(R.string.netspeed_getting_list_error);
			}
			break;
		case 9: // time tick
			activity.refreshTime();
			break;
			
		case 4: // site test started
			// Scrolls the row under test to 200 pixels below the list top and shows its spinner.
			// Cases 4 to 7 rely on the siteAdapter created in case 2.
			activity.siteList.setSelectionFromTop(msg.arg1, 200);
			activity.siteAdapter.setProgressVisible(msg.arg1, true);
			break;
			
		case 7: // site test result
			activity.siteAdapter.refreshItem(msg.arg1);
			SiteListAdapter.prepare();
			activity.siteAdapter.refreshSpeed(msg.arg1);
			activity.siteAdapter.setProgressVisible(msg.arg1, false);
			break;
			
		case 5:
			// Update one list item here !
			activity.siteAdapter.refreshItem(msg.arg1);
			break;
		case 6:
			activity.siteAdapter.refreshSpeed(msg.arg1);
			break;
		
		case 8: // all tests finished
			SiteInfo site = activity.speedTester.getFastestSite();
			// With no fastest site the name is empty, so the finish text still formats.
			String sName = (site!=null)? site.resName: "";	

			if(View.GONE!=activity.progressBar.getVisibility())
				activity.progressBar.setVisibility(View.GONE);
			activity.progressText.setText(String.format(activity.getResources().getString(R.string.netspeed_test_finish), sName));
			break;
		default:
			break;
		}

	}
}
