package com.renletro.posadapter;

import com.renletro.icardreader.model.IDReadCardInfo;

import sunrise.wangpos.IRegisterICCardLister;

/**
 * Stand-in for the external card adapter (外接适配器), a device whose link the SDK's files don't
 * show: none is attached here, so isPos() is false and each card call answers that no device is
 * there.
 */
public class PosCardAdapter {
	private IRegisterICCardLister listener;

	public boolean isPos() {
		return false;
	}

	public void startCheckCard() {
	}

	public boolean cardPowerOn() {
		return false;
	}

	public void cardPowerOff() {
	}

	public byte[] transmitCard(byte[] apdu) {
		return null;
	}

	public IDReadCardInfo readCardInfo() {
		IDReadCardInfo info = new IDReadCardInfo();
		info.retCode = IDReadCardInfo.RES_CARD_NO_DERVICE;
		return info;
	}

	public int readSimICCID(byte[] iccid) {
		return -1;
	}

	public String readBankCardNum() {
		return IDReadCardInfo.RES_CARD_NO_DERVICE;
	}

	public String readMobileCardInfo() {
		return IDReadCardInfo.RES_CARD_NO_DERVICE;
	}

	public String writeMobileCard(String param) {
		return IDReadCardInfo.RES_CARD_NO_DERVICE;
	}

	public String readMobileICCardSN() {
		return IDReadCardInfo.RES_CARD_NO_DERVICE;
	}

	public boolean writeSimCard(String imsi, String smsNo) {
		return false;
	}

	public void setRegisterICCardLister(IRegisterICCardLister listener) {
		this.listener = listener;
	}
}
