/*
 * Drives a CPU-mode IC card through a LianDi card driver and acts as the CardChannel handed to
 * each SimCardManager it builds. searchCard logs in to the device service and registers a search
 * callback. When a device is found, the callback creates a "CPU" driver, stores it in
 * cpuCardDriver with mode and protocol set, and signals the registered listener. Each read or
 * write method then follows the same cycle: power the card on, build a SimCardManager over this
 * channel, run one card operation, and power off. Failures mostly come back as return codes
 * instead of exceptions.
 */
package sunrise.liandipos;

import android.content.Context;

import com.landicorp.android.eptapi.DeviceService;
import com.renletro.driver.CardDriver;
import com.renletro.driver.LianDiCardDriver;
import com.renletro.search.SearchCallback;
import com.renletro.search.SearchManager;
import com.renletro.exception.CardException;
import com.renletro.exception.CommandException;
import com.renletro.exception.DeviceException;
import com.renletro.exception.ParamException;
import com.renletro.apdu.ApduResponse;
import com.renletro.apdu.AtrInfo;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.nfc.CardChannel;
import com.renletro.nfc.SimCardManager;

import sunrise.wangpos.IRegisterICCardLister;

public class LianDiPosCardReader implements CardChannel {

    /**
     * Mode and protocol values that executeAsCpuCard writes to the driver. Because they are
     * static, every instance of this reader shares them.
     */
    private static int cpuCardMode = 0x06;
    private static  int cpuCardProtocol = 0x02;

    /**
     * The driver used by every power, transmit and power-off call. It stays null until a search
     * callback has run executeAsCpuCard, so the card methods need a found device first.
     * cardPowerOn catches only CardException, so calling it before then ends in a
     * NullPointerException.
     */
    private LianDiCardDriver cpuCardDriver;
    /**
     * Listener told through ready() once the driver is configured. Set it with
     * setRegisterICCardLister before searchCard finds a device, since onDeviceFound calls ready()
     * on it directly.
     */
    IRegisterICCardLister registerICCardListener;

    /**
     * Installs the given driver as cpuCardDriver, replacing the freshly built one, then applies
     * the static mode and protocol. The cast throws ClassCastException for any driver that is not
     * a LianDiCardDriver. A CardException from setMode or setProtocol leaves the driver stored but
     * only partly configured.
     */
    final void executeAsCpuCard(CardDriver driver) throws CardException {
        cpuCardDriver = new LianDiCardDriver();
        cpuCardDriver = (LianDiCardDriver)driver;
        cpuCardDriver.setMode(cpuCardMode);
        cpuCardDriver.setProtocol(cpuCardProtocol);
    }

    /**
     * Returns -2 when the card will not power on and 0 on any exception. Otherwise it returns
     * writeImsi's code. The card is left powered on afterwards; writeSimCard powers it off through
     * writeMSGNumber, or itself when the IMSI write failed.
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
     * Errors from powering off, including one from a driver not yet set, are printed and
     * swallowed. This lets callers use it in finally blocks and after a failed power-on.
     */
    @Override
    public void cardPowerOff(){
        try {
            cpuCardDriver.powerOff();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports success whenever powerOn returns without a CardException. The ATR response and info
     * that the driver fills in are discarded.
     */
    public boolean cardPowerOn(){
        boolean isPowerOn = false;
        ApduResponse atr = new ApduResponse();
        AtrInfo atrInfo = new AtrInfo();

        try {
            cpuCardDriver.powerOn(atr, atrInfo);
            isPowerOn = true;
        } catch (CardException e){
            e.printStackTrace();
        }
        return isPowerOn;
    }

    public String readBankCardNum(){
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
     * Runs checkCard and queryUsimNumber in one power session. CARDTYPE depends only on checkCard,
     * while retCode and ICCID depend only on queryUsimNumber. If either call throws, retCode is
     * set to failed and CARDTYPE is not assigned here.
     */
    public IDReadCardInfo readCardInfo(){
        IDReadCardInfo idinfo = new IDReadCardInfo();
        try {
            if (!cardPowerOn()) {
                idinfo.retCode = IDReadCardInfo.RES_CARD_FAILED;
                return idinfo;
            }

            SimCardManager manager = new SimCardManager(this);
            String result = manager.checkCard();
            String iccid = manager.queryUsimNumber();
            // A "-1" from checkCard marks type "1". Any other answer, including null, gives type
            // "0".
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
        }finally {
            // The finally block also runs after the early return on a failed power-on, so every
            // path ends with a power-off.
            cardPowerOff();
        }
        return idinfo;
    }

    public String readMobileCardInfo(){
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

    public String readMobileICCardSN(){
        String Result = "";
        if (!cardPowerOn()) {
            Result = "-2";
        } else {
            SimCardManager manager = new SimCardManager(this);
            Result = manager.readSmsCenter();
            cardPowerOff();
            // first read failed: power the card again and try the alternative read
            if(Result.equals("-1")){
                if(!cardPowerOn()) {
                    Result = "-2";
                }else{
                    // The same manager is reused for the retry once the card is powered on again.
                    Result = manager.readSmsCenterShort();
                    cardPowerOff();
                }
            }
        }
        return Result;
    }

    /**
     * Returns 1 or 0 by card type, with the ICCID bytes copied to the start of simaccount, or -1
     * on failure. simaccount must hold the whole encoded ICCID, or arraycopy throws and the method
     * returns -1.
     */
    public int readSimICCID(byte[] simaccount) {
        int result=0;
        try {
            IDReadCardInfo idinfo = readCardInfo();
            if(idinfo.retCode.equals(IDReadCardInfo.RES_CARD_SUCCESS)){
                if(idinfo.CARDTYPE.equals("1")){
                    // getBytes uses the platform default charset, so the number of bytes copied is
                    // the ICCID's encoded length in that charset.
                    byte[] b = idinfo.ICCID.getBytes();
                    System.arraycopy(b, 0, simaccount, 0, b.length);
                    return 1;
                }else if(idinfo.CARDTYPE.equals("0")){
                    byte[] b =  idinfo.ICCID.getBytes();
                    System.arraycopy(b, 0, simaccount, 0, b.length);
                    return 0;
                }
            }
            result=-1;
        }catch (Exception ex){
            ex.printStackTrace();
            result=-1;
        }
        return result;
    }

    /**
     * Logs in with the given context and registers a callback with the SearchManager singleton.
     * The driver is created later, inside onDeviceFound. A CardException from login or
     * registration stops the search, while the other exceptions are only printed.
     */
    public void searchCard(Context mContext){
        SearchCallback searchCallback = new SearchCallback() {
            @Override
            public void onDeviceFound() {
                try {
                    CardDriver cpuCardDriver = SearchManager.getInstance().createDriver("CPU");
                    executeAsCpuCard(cpuCardDriver);
                    // Reached only after executeAsCpuCard succeeded. A CardException from creating
                    // or configuring the driver skips ready() and stops the search instead.
                    registerICCardListener.ready();
                } catch (CardException e) {
                    e.printStackTrace();
                    stopSearch();
                }
            }

            @Override
            public void onSearchStopped() {
            }

            @Override
            public void onSearchError(int i) {
            }
        };

        try {
            DeviceService.login(mContext);
            SearchManager sm = SearchManager.getInstance();
            sm.register(searchCallback);
        } catch (CardException e) {
            e.printStackTrace();
            stopSearch();
        } catch (DeviceException e) {
            e.printStackTrace();
        } catch (CommandException e) {
            e.printStackTrace();
        } catch (ParamException e) {
            e.printStackTrace();
        }
    }

    public void setRegisterICCardLister(IRegisterICCardLister iregisterICCardLister) {
        this.registerICCardListener = iregisterICCardLister;
    }

    public void stopSearch(){
        try {
            SearchManager sm = SearchManager.getInstance();
            sm.stop();
        } catch (CardException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one APDU through the driver and returns the response data. On a CardException it
     * returns null and stops the search, without printing the exception.
     */
    @Override
    public byte[] transmitCard(byte[] apdu){
        byte[] data= null;
        try {
            ApduResponse response = new ApduResponse();
            cpuCardDriver.transmit(apdu, response);
            data = response.getData();
        } catch (CardException e) {
            stopSearch();
        }
        return data;
    }

    /**
     * A failed power-on returns RES_CARD_FAILED parsed as an int, and an exception returns 0. The
     * finally block powers the card off in every case, including the early return.
     */
    public int writeMSGNumber(String MSGNumber,byte IndexNO){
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
        }finally {
            cardPowerOff();
        }
        return result;
    }

    /**
     * Returns "-2" when power-on fails, otherwise the manager's result for parm.
     */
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
     * Succeeds only when both writes return 1. The message number is not written if the IMSI
     * write fails; the card is then powered off here.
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
