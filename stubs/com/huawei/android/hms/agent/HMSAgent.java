// Stand-in for the Huawei push SDK's agent, which can't be had here: initialising is accepted and nothing is pushed.
package com.huawei.android.hms.agent;

import android.app.Application;

public class HMSAgent {

	public static void init(Application app) {
	}
}
