/*
 * Exposes a fixed list of three chip model names as a shared string array constant.
 */
package com.solraren.isearchurlservice;

public final class ChipModels {
	public static final String[] CHIP_MODELS = { "hi3716m", "hi3716c",
			"hi3716cv200es" };

}
