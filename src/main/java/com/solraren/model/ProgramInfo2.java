package com.solraren.model;

import java.util.ArrayList;
import java.util.List;

public final class ProgramInfo2 extends BaseRecord {
	/**
	 * Child entries filled by callers; the record itself keys title and data_link.
	 */
	public List items = new ArrayList<>();
	
	public ProgramInfo2() {
		super("title", "data_link");
	}
}
