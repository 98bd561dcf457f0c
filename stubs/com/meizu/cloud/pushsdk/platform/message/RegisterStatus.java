// Stand-in for the Meizu push SDK's registration result, which can't be had here: the push id and its lifetime (s).
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus {

	private final String pushId;
	private final int expireTime;

	public RegisterStatus(String pushId, int expireTime) {
		this.pushId = pushId;
		this.expireTime = expireTime;
	}

	public String getPushId() {
		return pushId;
	}

	public int getExpireTime() {
		return expireTime;
	}
}
