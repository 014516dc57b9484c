/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, not served): the cloud entity of one key
 * (its like count and whether this user likes it). Kept in this process by UMSocialService.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String mDescriptor;
	/** Whether the entity was read once (initEntity). */
	public boolean mInitialized;
	int mLikeCount;
	LIKESTATUS mLikeStatus = LIKESTATUS.UNLIKE;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}

	public LIKESTATUS getLikeStatus() {
		return mLikeStatus;
	}

	public int getLikeCount() {
		return mLikeCount;
	}

	public void setLike(boolean like, int count) {
		mLikeStatus = like ? LIKESTATUS.LIKE : LIKESTATUS.UNLIKE;
		mLikeCount = count;
	}
}
