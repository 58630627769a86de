// Stands in for the ad SDK's AdListener (com.db.android.api): the callbacks of an ad.
package com.db.android.api.listener;

public interface AdListener {
	void onAdOpened(boolean isSuccess);

	void onAdCloseed();

	default void onAdKeyDownExit() {
	}
}
