// Stand-in for the WeChat open SDK's version constants, which can't be had here: any installed WeChat supports pay.
package com.tencent.mm.opensdk.constants;

public class Build {
	/**
	 * Fixed at 1, unlike the real SDK's pay version constant.
	 */
	public static final int PAY_SUPPORTED_SDK_INT = 1;
}
