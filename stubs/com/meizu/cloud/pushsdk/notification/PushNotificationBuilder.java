// Stand-in for the Meizu push SDK's notification builder, which can't be had here: it keeps the icons the app sets.
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {

	private int mLargIcon;
	private int mStatusbarIcon;

	public void setmLargIcon(int largIcon) {
		mLargIcon = largIcon;
	}

	public void setmStatusbarIcon(int statusbarIcon) {
		mStatusbarIcon = statusbarIcon;
	}
}
