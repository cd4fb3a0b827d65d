/*
 * Storage mount path paired with its scan depth, always 1 here.
 */
package com.solraren.common;

final class StorageRoot {
	
	String path;
	int depth;
	
	StorageRoot(String p){
		
		this.path = p;
		this.depth = 1;
	}
}
