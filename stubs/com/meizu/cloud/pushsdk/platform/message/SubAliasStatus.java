// Stand-in for the Meizu push SDK's SubAliasStatus, which can't be had here: the app reads nothing from it.
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus {
}
