/*
 * Runs IpLocator's work on a Handler thread: it parses fetched text into a success or error
 * callback, or starts a page request.
 */
package com.solraren.common;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler
{
	final IpLocator owner;
	
	ResultHandler(IpLocator locator)
	{
		owner = locator;
	}

	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		default:
			return;
		case 1:
			// Only arg1 values 36865 and 36866 are acted on, and every branch returns, so control
			// never falls through to case 256.
			switch (msg.arg1)
			{
			default:
				return;
			case 36865:
				// onSuccess runs only if parsing succeeds, and it receives owner.location.
				boolean parsed = IpLocator.parse(owner, (String)msg.obj);
				if (parsed)
				{
					if (owner.listener != null)
						owner.listener.onSuccess(owner.location);
				}
				else if (owner.listener != null)
				{
					owner.listener.onError();
				}
				return;
			case 36866:
				if (owner.listener != null)
					owner.listener.onError();
				return;
			}
		case 256:
			// Message 256 makes the locator request its page.
			IpLocator.requestPage(owner);
			return;
		}
	}
}
