/*
 * Pairs one quality bit value with its display label for a QualityItem.
 */
package com.solraren.live;

final class Definition {
	final QualityItem owner;
	
	int value;
	String label;

	Definition(final QualityItem owner, final int value, final String label) {
		super();
		
		this.owner = owner;
		this.value = value;
		this.label = label;
	}

}
