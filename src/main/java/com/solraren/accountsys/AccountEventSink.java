/*
 * Receives event codes with payloads raised by the account worker threads.
 */
package com.solraren.accountsys;

public interface AccountEventSink {

	boolean onEvent(int eventWhat, Object object);

}
