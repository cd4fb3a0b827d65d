/*
 * Holds a LocalService reference plus location and address strings that start as null.
 */
package com.solraren.supportservice;

final class ServiceState {	
	final LocalService service;
	String location;
	String address;
	
	ServiceState(LocalService service) {
		this.service = service;
		location = null;
		address = null;
	}	

}
