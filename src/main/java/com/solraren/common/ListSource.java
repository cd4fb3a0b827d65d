package com.solraren.common;

public interface ListSource {

	int getCount();

	boolean isEnabled();
}
