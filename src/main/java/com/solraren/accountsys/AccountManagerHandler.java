/*
 * Routes messages to the account manager activity on the handler's thread: what 256 makes it
 * refresh its buttons, and every other code is ignored.
 */
package com.solraren.accountsys;

import android.os.Handler;
import android.os.Message;

final class AccountManagerHandler extends Handler{
	final ActivityAccountManager manager;

	AccountManagerHandler(ActivityAccountManager activityaccountmanager)
	{
		manager = activityaccountmanager;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 256:
			manager.refreshButtons();
			break;
		default:
			break;
		}
	}
}
