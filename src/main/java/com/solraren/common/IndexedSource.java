/*
 * Reports a current index and whether the source is ready.
 */
package com.solraren.common;

public abstract interface IndexedSource {
	   public abstract int getIndex();
	  
	  public abstract boolean isReady();
}
