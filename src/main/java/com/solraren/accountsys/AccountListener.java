/*
 * Subscriber that AccountManager calls with every event it receives from workers.
 */
package com.solraren.accountsys;

public interface AccountListener {
	boolean onEvent(int eventWhat, Object object);
}
