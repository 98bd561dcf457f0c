// Stand-in for Mob's (ShareSDK's) MobApplication, which can't be had here: a plain Application.
package com.mob;

import android.app.Application;

public class MobApplication extends Application {
}
