/*
 * Maps the eight category names to their numeric codes 1, 2, 3, 4, 5, 8, 10 and 11 and back, and
 * picks a header drawable for each code. Each name returned by toCategoryName converts back to the
 * same code through toCategoryCode, because both methods use the same eight strings.
 */
package com.solraren.cmedia;

import com.solraren.tv.R;

public final class MediaCategory {

	public static int toCategoryCode(String categoryName) {

		// Null or empty input gives -1. Any other name that matches none of the checks below falls
		// through to 1, so an unknown name cannot be told apart from the first category by its
		// result.
		if (categoryName == null || categoryName.equals("")) {
			return -1;
		}

		if (categoryName.equals("\u7535\u5F71")) {
			return 1;
		}

		if (categoryName.equals("\u7535\u89C6\u5267")) {
			return 2;
		}

		if (categoryName.equals("\u5361\u901A")) {
			return 3;
		}

		if (categoryName.equals("\u7EFC\u827A")) {
			return 4;
		}

		if (categoryName.equals("\u7EAA\u5F55\u7247")) {
			return 5;
		}

		if (categoryName.equals("\u97F3\u4E50")) {
			return 8;
		}
		if (categoryName.equals("\u4F53\u80B2")) {
			return 10;
		}
		if (categoryName.equals("\u6559\u80B2")) {
			return 11;
		} else {
			return 1;
		}
	}

	public static String toCategoryName(int nCategoryCode) {
		String categroyName = null;

		// Any code outside the eight listed ones, such as 0, 6, 7, 9 or a negative number, leaves
		// the name null, so callers get null rather than a default name.
		switch (nCategoryCode) {
		default:
			break;

		case 1:
			categroyName = "\u7535\u5F71";
			break;

		case 2:
			categroyName = "\u7535\u89C6\u5267";
			break;

		case 3:
			categroyName = "\u5361\u901A";
			break;

		case 4:
			categroyName = "\u7EFC\u827A";
			break;

		case 5:
			categroyName = "\u7EAA\u5F55\u7247";
			break;

		case 8:
			categroyName = "\u97F3\u4E50";
			break;
		case 10:
			categroyName = "\u4F53\u80B2";
			break;

		case 11:
			categroyName = "\u6559\u80B2";
			break;
		}
		return categroyName;
	}

	/**
	 * Header icon of a category code (the mt of a list link). Unlisted codes get the movie icon.
	 */
	public static int getTypeIcon(int nCategoryCode) {
		switch (nCategoryCode) {
		case 2:
			return R.drawable.media_type_icon_2;
		case 3:
			return R.drawable.media_type_icon_3;
		case 4:
			return R.drawable.media_type_icon_4;
		case 5:
			return R.drawable.media_type_icon_5;
		case 8:
			return R.drawable.media_type_icon_8;
		case 10:
			return R.drawable.media_type_icon_10;
		case 11:
			return R.drawable.media_type_icon_11;
		default:
			return R.drawable.media_type_icon_1;
		}
	}

}
