/*
 * Reaches a CPU card in slot IC1 through a device manager's IC card module and acts as the
 * CardChannel handed to each SimCardManager it builds. connectDevice must succeed first: it
 * initialises and connects the static device manager and fetches the module that every power and
 * transmit call uses. Each read or write then powers the card on, runs one SimCardManager
 * operation over this channel, and powers off. writeScaleCard also parses the manager's
 * "||"-separated result into a code.
 */
package sunrise.newlandpos;

import android.content.Context;
import android.util.Log;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.iccard.ICCardModule;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.nseries.NSConnV100ConnParams;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.nfc.CardChannel;
import com.renletro.nfc.SimCardManager;

import java.util.concurrent.TimeUnit;

import sunrise.wangpos.IRegisterICCardLister;

public class NewLandPosCardReader implements CardChannel {
	/**
	 * Being static, one device manager is shared by every instance. A later connectDevice replaces
	 * it for all of them, and disconnectDevice acts on whichever was stored last.
	 */
	private static DeviceManager deviceManager;
	/**
	 * Set only when connectDevice reaches its last step. Until then, power and transmit calls have
	 * no module to use.
	 */
	private ICCardModule iccardModule;
	private IRegisterICCardLister readyListener;

	/**
	 * Returns -2 when power-on fails and 0 on an exception. The card is left powered on;
	 * writeSimCard follows it with writeMSGNumber, whose finally block powers the card off, or
	 * powers it off itself when the IMSI write failed.
	 */
	private int writeIMSItoUnicom(String imsi) {
		int result = 0;
		try {
			if (!this.cardPowerOn()) {
				result = Integer.parseInt(IDReadCardInfo.RES_CARD_FAILED);
				return result;
			}
			SimCardManager manager = new SimCardManager(this);
			result = manager.writeImsi(imsi);
		} catch (Exception e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	/**
	 * Any exception, including one from a module not yet fetched, is printed and ignored.
	 */
	@Override
	public void cardPowerOff() {
		try {
			iccardModule.powerOff(ICCardSlot.IC1, ICCardType.CPUCARD);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Success needs a non-empty ATR. A null or empty ATR, or any exception, gives false.
	 */
	public boolean cardPowerOn() {
		boolean flag = false;
		try {
			byte[] atrBuf = iccardModule.powerOn(ICCardSlot.IC1,
					ICCardType.CPUCARD);
			if (atrBuf != null && atrBuf.length > 0) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Returns false if any step throws, after logging "not newlandpos"; steps completed before the
	 * failure are not undone. The driver is named to init by its class name as a string.
	 */
	public boolean connectDevice(Context context) {
		boolean result = true;
		try {
			deviceManager = ConnUtils.getDeviceManager();
			deviceManager.init(context, "com.newland.me.K21Driver", new NSConnV100ConnParams(), new DeviceInitListener(this));
			deviceManager.connect();
			deviceManager.getDevice().setBundle(new NSConnV100ConnParams());
			iccardModule = (ICCardModule) (deviceManager.getDevice())
					.getStandardModule(ModuleType.COMMON_ICCARDREADER);
		} catch (Exception e) {
			result = false;
			Log.d(this.getClass().getName(), "not newlandpos");
		}
		return result;
	}

	public void disconnectDevice() {
		try {
			deviceManager.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwards to the listener stored by setRegisterICCardLister, which must be set before this
	 * runs.
	 */
	public void iRegisterICCardListerReady() {
		this.readyListener.ready();
	}

	public String readBankCardNum() {
		String Result = "";
		if (!cardPowerOn()) {
			Result = IDReadCardInfo.RES_CARD_FAILED;
		} else {
			SimCardManager manager = new SimCardManager(this);
			Result = manager.readCardNumberAndExpiry();
			cardPowerOff();
		}
		return Result;
	}

	/**
	 * Type comes from checkCard, while ICCID and retCode come from queryUsimNumber. The power-off
	 * in finally also covers the early return.
	 */
	public IDReadCardInfo readCardInfo() {
		IDReadCardInfo idinfo = new IDReadCardInfo();
		try {
			if (!cardPowerOn()) {
				idinfo.retCode = IDReadCardInfo.RES_CARD_FAILED;
				return idinfo;
			}
			SimCardManager manager = new SimCardManager(this);
			String result = manager.checkCard();
			String iccid = manager.queryUsimNumber();
			if ("-1".equalsIgnoreCase(result)) {
				idinfo.CARDTYPE = "1";
			} else {
				idinfo.CARDTYPE = "0";
			}
			if ("-1".equalsIgnoreCase(iccid)) {
				idinfo.retCode = IDReadCardInfo.RES_CARD_FAILED;
				idinfo.ICCID = "";
			} else {
				idinfo.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
				idinfo.ICCID = iccid;
			}
		} catch (Exception e) {
			e.printStackTrace();
			idinfo.retCode = IDReadCardInfo.RES_CARD_FAILED;
		} finally {
			cardPowerOff();
		}
		return idinfo;
	}

	public String readMobileCardInfo() {
		String Result = "";
		if (!cardPowerOn()) {
			Result = "-2";
		} else {
			SimCardManager manager = new SimCardManager(this);
			Result = manager.readCardInfo();
			cardPowerOff();
		}
		return Result;
	}

	public String readMobileICCardSN() {
		String Result = "";
		if (!cardPowerOn()) {
			Result = "-2";
		} else {
			SimCardManager manager = new SimCardManager(this);
			Result = manager.readSmsCenter();
			cardPowerOff();
			// first read failed: power the card again and try the alternative read
			if (Result.equals("-1")) {
				if (!cardPowerOn()) {
					Result = "-2";
				} else {
					Result = manager.readSmsCenterShort();
					cardPowerOff();
				}
			}
		}
		return Result;
	}

	/**
	 * Returns 1 or 0 by CARDTYPE after copying the ICCID bytes to the start of simaccount. It
	 * returns -1 when the read fails, when the type is neither value, or when the copy throws
	 * because simaccount is too short.
	 */
	public int readSimICCID(byte[] simaccount) {
		int result = 0;
		try {
			IDReadCardInfo idinfo = readCardInfo();
			if (idinfo.retCode.equals(IDReadCardInfo.RES_CARD_SUCCESS)) {
				if (idinfo.CARDTYPE.equals("1")) {
					byte[] b = idinfo.ICCID.getBytes();
					System.arraycopy(b, 0, simaccount, 0, b.length);
					return 1;
				} else if (idinfo.CARDTYPE.equals("0")) {
					byte[] b = idinfo.ICCID.getBytes();
					System.arraycopy(b, 0, simaccount, 0, b.length);
					return 0;
				}
			}
			result = -1;
		} catch (Exception ex) {
			ex.printStackTrace();
			result = -1;
		}
		return result;
	}

	public void setRegisterICCardLister(
			IRegisterICCardLister iregisterICCardLister) {
		this.readyListener = iregisterICCardLister;
	}

	/**
	 * Each APDU goes to slot IC1 as a CPU card with a 30-second timeout. Exceptions from the
	 * module are not caught here and reach the caller.
	 */
	@Override
	public byte[] transmitCard(byte[] apdu) {
		return iccardModule.call(ICCardSlot.IC1, ICCardType.CPUCARD,
				apdu, 30L, TimeUnit.SECONDS);
	}

	public int writeMSGNumber(String MSGNumber, byte IndexNO) {
		int result = 0;
		try {
			if (!cardPowerOn()) {
				result = Integer.parseInt(IDReadCardInfo.RES_CARD_FAILED);
				return result;
			}
			SimCardManager manager = new SimCardManager(this);
			result = manager.writeMsgNumber(MSGNumber, IndexNO);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cardPowerOff();
		}
		return result;
	}

	public String writeMobileCard(String parm) {
		String Result = "";
		if (!cardPowerOn()) {
			Result = "-2";
		} else {
			SimCardManager manager = new SimCardManager(this);
			Result = manager.writeMobileCard(parm);
			cardPowerOff();
		}
		return Result;
	}

	/**
	 * Returns "0" on success and "-3" when power-on fails or anything throws. Otherwise it returns
	 * the error code the manager placed after "||". The finally block powers the card off on every
	 * path, including the early returns.
	 */
	public String writeScaleCard(String script, String iccid, String imsi,
			String number) {
		try {
			if (!cardPowerOn()) {
				return "-3";
			}
			SimCardManager manager = new SimCardManager(this);
			String Result = manager.writeCard(script, iccid, imsi, number);
			Log.d("DEBUG", Result + "");
			// a non-"0" result carries its error code after "||"
			if (!"0".equals(Result)) {
				// For "1||-4" the split gives ["1", "-4"] and "-4" is returned. A result with no
				// "||" has no element 1, so the ArrayIndexOutOfBoundsException is caught and "-3"
				// is returned; a null result ends the same way through a NullPointerException.
				Result = Result.split("\\|\\|")[1];
				if (("-2").equals(Result)) {
					return "-2";
				} else if (("-4").equals(Result)) {
					return "-4";
				} else if (("-3").equals(Result)) {
					return "-3";
				} else {
					return Result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "-3";
		} finally {
			cardPowerOff();
		}
		return "0";
	}

	/**
	 * Both writes must return 1. The message number at index 0 is written only after the IMSI
	 * write succeeds; a failed IMSI write powers the card off here.
	 */
	public boolean writeSimCard(String IMSI, String SN) {
		System.out.println("写入IMSI:" + IMSI + ",smsNo:" + SN);
		if (writeIMSItoUnicom(IMSI) != 1) {
			cardPowerOff();
			return false;
		}
		return writeMSGNumber(SN, (byte) 0) == 1;
	}
}
