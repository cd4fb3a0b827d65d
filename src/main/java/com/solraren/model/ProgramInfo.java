/*
 * Plain holder for one program entry, filled by JsonParser.parseProgramInfo from title, cno and
 * uno.
 */
package com.solraren.model;

public final class ProgramInfo {

	public String title;
	public String contentNo;
	public String unitNo;

	public ProgramInfo() {
		title = null;
		contentNo = null;
		unitNo = null;
	}
}
