/*
 * One row of FileExploreDialog's list: display name, path to open, directory flag.
 */
package com.solraren.common;

final class FileEntry {
	
	final FileExploreDialog owner;
	String name;
	String path;
	boolean directory;
	
	FileEntry(FileExploreDialog owner, String n, String p, boolean dir) {
		
		this.owner = owner;
		this.name = n;
		this.path = p;
		this.directory = dir;
	}
}
