package com.newland.mtype.module.common.iccard;

/**
 * Stand-in for the Newland ME terminal SDK's IC card kinds (the SDK can't be had).
 */
public enum ICCardType {
	CPUCARD
}
