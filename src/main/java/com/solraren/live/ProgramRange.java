/*
 * Pairs a start and an end ProgramItem; both fields are public and null until set.
 */
package com.solraren.live;

public final class ProgramRange {
	public ProgramItem start;
	public ProgramItem end;
}
