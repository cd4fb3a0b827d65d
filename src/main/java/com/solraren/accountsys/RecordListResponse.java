/*
 * Record list result; parseRecordList clears and refills records.
 */
package com.solraren.accountsys;

import java.util.ArrayList;
import java.util.List;

public final class RecordListResponse extends BaseResponse {

	List records;

	public RecordListResponse() {
		records = new ArrayList();
	}

}
