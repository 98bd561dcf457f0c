package com.newland.mtype;

/**
 * Stand-in for the Newland ME terminal SDK's module kinds (the SDK can't be had).
 */
public enum ModuleType {
	COMMON_ICCARDREADER
}
