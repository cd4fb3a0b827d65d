/*
 * Callback that receives the index of a selected entry.
 */
package com.solraren.common;

public interface SelectListener {

	public void onSelect(int index);
}
