package com.newland.mtype.module.common.iccard;

/**
 * Stand-in for the Newland ME terminal SDK's IC card slots (the SDK can't be had).
 */
public enum ICCardSlot {
	IC1
}
