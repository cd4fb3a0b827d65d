package com.solraren.common;

import java.util.List;

/**
 * 列表编辑回调
 */
public interface ListEditCallback {
	/**
	 * 获取到被编辑的数据
	 */
	boolean onSave(List data);
}
