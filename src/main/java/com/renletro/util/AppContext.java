package com.renletro.util;

import com.renletro.model.CardStatus;
import com.renletro.params.TransParams;

/**
 * The state that a PBOC transaction's parts share. PbocController fills in transInfo and
 * EmvController reads it.
 */
public class AppContext {
	private static AppContext instance = null;

	public String spVersion;
	/** 257 error, 258 magnetic stripe, 259 IC, 260 contactless. */
	public int cardType;
	/** Seconds to wait for a card. */
	public int detectTimeout;
	public boolean qpbocSupported;
	public int transDepth = 0;
	boolean configLoaded = false;
	DeviceConfig deviceConfig = null;
	public TransData transData = new TransData();
	public TransInfo transInfo = new TransInfo();
	public TransLog transLog = new TransLog();

	/**
	 * Made on first call; every part of a transaction then shares this one instance.
	 */
	public static AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	public boolean isConfigLoaded() {
		return configLoaded;
	}

	/**
	 * False until ConfigHelper.loadDeviceConfig runs; nothing here sets it back.
	 */
	public boolean isDeviceConfigLoaded() {
		return deviceConfig != null;
	}

	public static class TransData {
		public String amount;
		public int sequence;

		/**
		 * Clears only the amount and sequence; transInfo and transLog keep their values.
		 */
		public void reset() {
			amount = null;
			sequence = 0;
		}
	}

	/**
	 * Not static: getCardConfig reads the enclosing context's deviceConfig when called, so it sees
	 * a config loaded after this object was made.
	 */
	public class TransInfo {
		private int transType;
		private String amount;
		private TransParams params;
		private boolean ecSupported;
		private CardStatus cardStatus;
		private String cardNumber;

		public void setTransType(int transType) {
			this.transType = transType;
		}

		public int getTransType() {
			return transType;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}

		public String getAmount() {
			return amount;
		}

		public void setTransParams(TransParams params) {
			this.params = params;
		}

		/** The contactless flow's pre-processing starts from the transaction's parameters. */
		public TransParams getPreProcData() {
			return params;
		}

		public void setEcSupported(boolean ecSupported) {
			this.ecSupported = ecSupported;
		}

		public void setCardStatus(CardStatus cardStatus) {
			this.cardStatus = cardStatus;
		}

		public void setCardNumber(String cardNumber) {
			this.cardNumber = cardNumber;
		}

		/** The readers to search: the device's. */
		public DeviceConfig getCardConfig() {
			return deviceConfig;
		}

		/** The SDK sets no terminal attributes of its own, so the defaults are written each time. */
		public boolean isTransAttrSet() {
			return false;
		}
	}

	public static class TransLog {
		public String cardKind;
		public String cardInfo;

		public String build() {
			// An unset field prints as "null": cardKind "IC" with no cardInfo gives "IC##null".
			return cardKind + "##" + cardInfo;
		}
	}
}
