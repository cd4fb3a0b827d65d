/*
 * Province and city, filled by parseLocationInfo only when ret is 1.
 */
package com.solraren.accountsys;

public  final class LocationInfo {

	String province;

	String city;

}
