/*
 * Favorite list result; parseFavoriteList appends FavorItem entries to favorites.
 */
package com.solraren.accountsys;

import java.util.ArrayList;
import java.util.List;

public final class FavoriteListResponse extends BaseResponse {

	List favorites;

	public FavoriteListResponse() {
		favorites = new ArrayList();
	}

}
