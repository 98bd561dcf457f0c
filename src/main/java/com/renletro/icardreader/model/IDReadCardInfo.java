package com.renletro.icardreader.model;

/**
 * An IC card's read: retCode (RES_CARD_*), CARDTYPE ("0" SIM, "1" USIM) and the ICCID.
 */
public class IDReadCardInfo {
	/**
	 * The codes are strings, so compare retCode with equals.
	 */
	public static final String RES_CARD_SUCCESS = "0";
	/** 写卡过程失败 (the card would not power on or answer) */
	public static final String RES_CARD_FAILED = "-2";
	/** 没有找到卡片或设备未连接 */
	public static final String RES_CARD_NO_DERVICE = "-3";

	public String retCode;
	public String CARDTYPE;
	public String ICCID;
}
