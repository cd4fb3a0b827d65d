package com.solraren.sns;

import java.util.List;

/**
 * Told by SnsController, on the main thread, how a request for the friends list ended.
 */
public interface FriendListUpdater {
	void updateFriends(List friends);

	void failedFriends();

	void loadFriends();
}
