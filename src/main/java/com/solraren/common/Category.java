/*
 * A named group holding a list of entries, which starts as an empty list.
 */
package com.solraren.common;

import java.util.ArrayList;

/**
* 组件名称：分类
* 功能描述：
  	<li>名称及其条目列表

*/

public final class Category {
    
	public String  name    = null;
    public ArrayList items = null;
    
    public Category(String str) {
    	name             = str;
    	this.items = new ArrayList();
    }

}
