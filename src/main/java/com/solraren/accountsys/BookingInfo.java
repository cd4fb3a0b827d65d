package com.solraren.accountsys;

import java.util.HashMap;
import java.util.Map;

public final class BookingInfo {

	String id = "";
	String title = "";
	String executeDate = "";
	String description = "";
	String packageName = "";
	String activityName = "";
	Map params = new HashMap();

}
