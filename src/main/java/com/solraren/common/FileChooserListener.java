/*
 * FileExploreDialog passes the chosen file's path here and ignores the result.
 */
package com.solraren.common;

public interface FileChooserListener {
	boolean onFileChosen(String path);
}
