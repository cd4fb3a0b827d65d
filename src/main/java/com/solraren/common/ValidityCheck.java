/*
 * Single-method contract that reports whether the implementing object is valid.
 */
package com.solraren.common;

// 合法性验证
public interface ValidityCheck {

	boolean isValid();
}
