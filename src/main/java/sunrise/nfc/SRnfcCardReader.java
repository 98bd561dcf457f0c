/*
 * Wraps Android NFC access and several POS card-reader back ends behind one reader object for
 * identity cards, Mifare Classic tags and IC/SIM cards. Identity reads are driven by nfcDecoder,
 * which calls back into isNFC, openId, authId and readInfo for the raw card exchange and then
 * reports through readIDSuccess or handlerError. Those callbacks post to the UI Handler and notify
 * waitLock, which is how readCardSync turns the asynchronous read into a blocking call. The
 * IC-card methods switch on posType, which whichPos fixes once during construction and
 * startCheckCard may change to 1. The Mifare Classic methods share the mifareClassic field, so
 * doMifareClassicCard must connect and authenticate before a block is read or written.
 */
package sunrise.nfc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.renletro.base64.Base64Codec;
import com.renletro.nfc.CardReaderCallback;
import com.renletro.nfc.NfcCardReader;
import com.renletro.util.ByteArrayUtil;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.nfc.NormalNfcReadaer;
import com.renletro.nfc.Reader;
import com.renletro.packet.PacketCodec;
import com.renletro.posadapter.PosCardAdapter;
import com.renletro.reader.IDecodeIDServerListener;
import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderLogger;
import com.renletro.reader.ReaderManager;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.ReaderUtil;
import com.renletro.rsa.RsaUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import sunrise.DeviceInfo;
import sunrise.RsaSigner;
import sunrise.liandipos.LianDiPosCardReader;
import sunrise.newlandpos.NewLandPosCardReader;
import sunrise.wangpos.IRegisterICCardLister;
import sunrise.wangpos.WangPOSCardReader;

/**
 * Is both the callback target handed to NfcCardReader and the public reader API, so most state
 * here is written by one side and read by the other.
 */
public class SRnfcCardReader implements CardReaderCallback, InfcCardReader{

    /**
     * Set by EnableSystemNFCMessage or fingMifareClassicCard; DisableSystemNFCMessage only acts
     * once one of them has run.
     */
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    /**
     * Raw map from Integer code to message text; int arguments autobox to Integer, so
     * get(errorCode) finds the entries put with int literals.
     */
    private HashMap errorMap;
    /**
     * Written by handlerError and reset to 0 by readCardSync, which copies it into the result's
     * resCode after waiting.
     */
    private int lastErrorCode;
    private PosCardAdapter cardAdapter;
    private byte[] identityBytes;
    private Context context;
    /**
     * Performs the openId, authId and readInfo exchanges on the card, and reports getFailCode.
     */
    Reader reader;
    private String registerKey = "", logTag = "SRnfcCardReader";
    String serverAddress;
    int serverPort;
    /**
     * Result slot filled by readIDSuccess and read by readCardSync after its wait.
     */
    protected IdentityCardZ identityCard;
    private Handler handler;
    private WangPOSCardReader wangPosReader;
    private NewLandPosCardReader newLandReader;
    private LianDiPosCardReader lianDiReader;
    // 1: WangPOS 2: 新大陆 3: 联迪 4: 外接适配器
    private int posType = 0;
    /**
     * Milliseconds placed in the reader-mode options bundle; whichPos lowers it to 100 when
     * posType becomes 4.
     */
    private int presenceTimeout = 3000;
    /**
     * Returned by doMifareClassicCard when there is no usable Mifare Classic tag, when
     * authentication fails, or when the flag is neither read nor write.
     */
    public static final String MIFARECARD_ERROR_LOSTCARD = "-1";
    /**
     * Returned by the block read and write methods when the card I/O throws or the write data is
     * null.
     */
    public static final String MIFARECARD_ERROR_DATAEXCEPTION = "-2";
    /**
     * Reader-mode technology mask for NFC-A and NFC-B that also skips the NDEF check.
     */
    public static int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A
            | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK;

    /**
     * Holds account, server list, decryption switch and signature values; the constructors build
     * it and the setter methods change it in place.
     */
    ManagerInfo managerInfo;
    /**
     * Monitor shared by readCardSync, which waits on it, and by readIDSuccess and handlerError,
     * which wake it.
     */
    private Object waitLock = new Object();

    //签名参数
    private String signSuffix = "";
    private String signPrefix = "";

    /**
     * Set by doMifareClassicCard and then used by readMifareClassicCard and writeMifareClassicCard
     * on the same connected tag.
     */
    private MifareClassic mifareClassic;

    /**
     * Values for the flag argument of doMifareClassicCard.
     */
    public final static int READ_MIFARECARD = 0x01;
    public final static int WRITE_MIFARECARD = 0x02;

    /**
     * Key and value placed with the presence delay in the reader-mode bundle.
     */
    final String detectFlagKey = "detectFlag";
    /**
     * Set and connected by isNFC; openId and getDN send their commands through it.
     */
    NfcB nfcB;
    final int readFlag = 1;
    final int writeFlag = 2;
    byte[] emptyBytes = new byte[] {};

    /**
     * Created by openId over nfcB; authId and readInfo reuse it, so openId has to run first on
     * each card.
     */
    private NormalNfcReadaer normalNfcReader;

    private NfcCardReader nfcDecoder;

    /**
     * Builds a manager with a fixed demo account and authorisation off, without starting
     * ReaderManagerService.
     */
    public SRnfcCardReader(Handler uiHandler, Context mContext) {
        handler = uiHandler;
        context = mContext;
        managerInfo = new ManagerInfo().accessAccount("demo_account").accessPassword("").authorise(false)
                .key("");
        wangPosReader = new WangPOSCardReader(uiHandler, context);
        // Runs last because whichPos needs wangPosReader and initErrorMap needs context, both
        // assigned above.
        initReader();
    }

    /**
     * Reuses a ManagerInfo the service already holds, if any, and overwrites its credentials,
     * server and key with authorisation on before starting the service.
     */
    public SRnfcCardReader(Handler uiHandler, Context context, String host, int port, String account, String pwd,
            String key) {
        handler = uiHandler;
        this.context = context;
        ReaderManagerService.iniManager(this.context);
        ManagerInfo info = ReaderManagerService.getManager().getManagerInfo();
        managerInfo = (info == null ? new ManagerInfo() : info).accessAccount(account).accessPassword(pwd)
                .authorise(true).host(host).port(port).key(key);
        ReaderManagerService.getManager().start();
        wangPosReader = new WangPOSCardReader(uiHandler, context, host, port, account, pwd, key);
        initReader();
    }

    /**
     * Same as the host/port constructor but with a fixed server host and port.
     */
    public SRnfcCardReader(Handler uiHandler, Context context, String account, String pwd, String key) {
        handler = uiHandler;
        this.context = context;
        ReaderManagerService.iniManager(this.context);
        ManagerInfo info = ReaderManagerService.getManager().getManagerInfo();
        managerInfo = (info == null ? new ManagerInfo() : info).accessAccount(account).accessPassword(pwd)
                .authorise(true).host("idserver.example").port(6100).key(key);
        ReaderManagerService.getManager().start();
        wangPosReader = new WangPOSCardReader(uiHandler, context, account, pwd, key);
        initReader();
    }

    private String getAppId() {
        return nfcDecoder.getAppId();
    }

    /**
     * A new SimpleDateFormat is built per call because the class is not thread-safe; it formats
     * the current time in the default locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTime() {
        SimpleDateFormat tempDate = new SimpleDateFormat("", Locale.getDefault());
        String datetime = tempDate.format(new java.util.Date());

        return datetime;
    }

    /**
     * Positive codes are server-side rejections; code 6 carries the device id as its text;
     * negative codes are local reader and network failures whose text starts with 4000 plus the
     * absolute code, e.g. -4 gives 40004.
     */
    @SuppressLint("UseSparseArrays")
    private void initErrorMap() {
        errorMap = new HashMap();
        errorMap.put(1, "设备序列号不在系统中");
        errorMap.put(2, "帐号密码不正确");
        errorMap.put(3, "设备型号不允许使用");
        errorMap.put(4, "设备连接方式不允许使用");
        errorMap.put(5, "业务系统规则校验不通过");
        errorMap.put(6, ReaderUtil.deviceIdOrMac(context)+"");
        errorMap.put(7, "NFC手机应用未授权");
        errorMap.put(8, "NFC手机授权过期");

        errorMap.put(-1, "40001:没有找到阅读器");
        errorMap.put(-2, "");
        errorMap.put(-3, "");
        errorMap.put(-4, "40004:没有检测到身份证,请检查身份证是否正确放置");
        errorMap.put(-5, "40005:与后台传输超时,请更换较好的网络环境再试");
        errorMap.put(-6, "40006:读取身份证出错,请不要移动身份证");
        errorMap.put(-7, "40007:出现错误需要重试");
        errorMap.put(-8, "");
        errorMap.put(-9, "");
        errorMap.put(-10, "40010:获取服务器地址失败，请检查后台配置是否正确");
        errorMap.put(-11, "40011:网络传输中断，请检测网络是否正常");
        errorMap.put(-12, "");
    }

    /**
     * whichPos runs after all back-end readers exist because it probes them in turn.
     */
    private void initReader() {
        nfcDecoder = new NfcCardReader(this);
        reader = new Reader();
        initErrorMap();
        newLandReader = new NewLandPosCardReader();
        lianDiReader = new LianDiPosCardReader();
        cardAdapter = new PosCardAdapter();
        whichPos();
    }

    public String getDeviceId() {
        return ReaderUtil.deviceIdOrMac(context);
    }

    @Override
    public void setIdentity(String value) {
        nfcDecoder.setIdentity(value);
    }

    /**
     * Posts a Message whose what, arg1 and arg2 all equal id, with msg as its object.
     */
    @Override
    public void handlerMessage(int id, Object msg) {
        handler.obtainMessage(id, id, id, msg).sendToTarget();
    }

    /**
     * Keeps the NfcB handle in the field for later commands; any failure, including a tag without
     * NfcB, gives false instead of an exception.
     */
    @Override
    public boolean isNFC(Tag tag) {
        boolean flag;
        try{
            nfcB = NfcB.get(tag);//android.nfc.tech.NfcB
            nfcB.connect();//连接NFC卡
            flag = nfcB.isConnected();
        }
        catch(Exception ex)
        {
            if (ex!=null) ex.printStackTrace();
            Log.d(logTag, "start ReadIDfalse");
            flag = false;
        }

        return flag;
    }

    /**
     * Configures the static PacketCodec before a read; any exception is printed and leaves
     * whatever settings were made so far.
     */
    private void readIDPrepare() {
        final int MAX_PACKET_SIZE = 0x20;

        try {
            PacketCodec.setReadType((byte)1);
            PacketCodec.setCommMode((byte)1);
            PacketCodec.setAuthId((byte)0x00);
            PacketCodec.setCompatMode((byte)2);
            PacketCodec.setEdition((byte)6);

            // Example: a 15-character id gets 17 leading zeros, giving 32 hex characters, which
            // hexToBytes turns into 16 bytes; an id of 32 characters or more gets no padding.
            String imei = getDeviceId();
            String value = "";
            // 设备号左侧补零到 32 位
            for (int i = 0; i < (MAX_PACKET_SIZE-imei.length()); i++) {
                value += "0";
            }
            value += imei;
            byte[] idBytes = ByteArrayUtil.hexToBytes(value);
            PacketCodec.setDeviceId(idBytes);
            // hexToBytes needs an even number of hex digits, so an odd-length id gets a trailing
            // zero, e.g. "123" becomes "1230" and two bytes.
            int lenOrign = imei.length();
            String tempImei = imei;
            if (lenOrign % 2 != 0) {
                tempImei += "0";
            }
            byte[] macBytes = ByteArrayUtil.hexToBytes(tempImei);
            PacketCodec.setCardNumber(macBytes);
            // The sign data is the padded id followed by the current time, converted as hex.
            String dateTime = value+getTime();// date时间
            byte[] dateBytes = ByteArrayUtil.hexToBytes(dateTime);
            PacketCodec.setSignData(dateBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the fixed 9-byte command once; positions not set stay zero.
     */
    private static final byte[] buildOpenIdCommand() {
        final byte[] OpenIdBytes = new byte[9];
        OpenIdBytes[0] = 0x1D;
        OpenIdBytes[6] = 0x08;
        OpenIdBytes[7] = 0x01;
        OpenIdBytes[8] = 0x08;

        return OpenIdBytes;
    }

    /**
     * Shared static array; it is only passed to transceive, never modified.
     */
    private static final byte[] OPEN_ID_COMMAND = buildOpenIdCommand();

    /**
     * Returns null when any step throws or the Reader call yields null, so callers treat null as
     * failure.
     */
    @Override
    public byte[] openId() {
        byte[] data =  null;

        try {
            normalNfcReader = new NormalNfcReadaer(nfcB);

            byte[] rst = normalNfcReader.transceive(OPEN_ID_COMMAND);//发送指令
            // A 2-byte reply selects flag -1 and any other length 0 before the Reader exchange; a
            // null reply throws here and ends in the null return.
            if (rst.length == 2) {
                normalNfcReader.changeFlagByTest(-1);
            }
            else {
                normalNfcReader.changeFlagByTest(0);
            }

            byte[] tempData = reader.openId(normalNfcReader);
            if (tempData != null) data = tempData;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return data;
    }

    /**
     * Relies on normalNfcReader from openId on the same card; null is returned on exception or a
     * null Reader result.
     */
    @Override
    public byte[] authId(byte[] AuthBytes) {
        byte[] data =  null;

        try {
            byte[] tempData = reader.authId(normalNfcReader, AuthBytes);
            if (tempData != null) data = tempData;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return data;
    }

    /**
     * Uses the same normalNfcReader as authId and returns null on exception or a null Reader
     * result.
     */
    @Override
    public byte[] readInfo(byte[] infoBytes) {
        byte[] data =  null;

        try {
            byte[] tempData = reader.readInfo(normalNfcReader, infoBytes);
            if (tempData != null) data = tempData;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return data;

    }

    /**
     * Treats "UNBOUND" as a wildcard: appId "UNBOUND" checks only the device id, imei "UNBOUND"
     * checks only the app id, and otherwise both must match; any exception returns false.
     */
    protected boolean authIdentity(String appId, String imei) {
        boolean success;

        try {
            String curImei = getDeviceId();
            String curAppId = getAppId();
            if ("UNBOUND".equals(appId)) {
                success = curImei.equals(imei);

            } else {
                if ("UNBOUND".equals(imei)) {
                    success = curAppId.equals(appId);
                } else {
                    success = (curAppId.equals(appId) && curImei.equals(imei));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            success = false;
        }

        return success;
    }

    @Override
    public String getServerAddress() {
        return serverAddress;
    }

    @Override
    public int getServerPort() {
        return serverPort;
    }

    /**
     * Records the code for readCardSync, posts its text to the UI, and always logs the code and
     * wakes a waiting readCardSync from the finally block.
     */
    @Override
    public void handlerError(int errorCode) {
        try {
            lastErrorCode = errorCode;
            String error = (String) errorMap.get(errorCode);
            if (error == null) {
                error = (String) errorMap.get(errorCode);
            }

            // The message carries what=errorCode, arg1=-11, arg2=errorCode and the mapped text,
            // which is null for codes not in the map.
            handler.obtainMessage(errorCode, -11, errorCode, error).sendToTarget();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            ReaderLogger.writeLog(errorCode+"");
            // Being in finally, the wake-up happens even if the lookup or posting throws, so
            // readCardSync does not sit out its full timeout.
            synchronized (waitLock) { waitLock.notifyAll(); }
        }
    }

    /**
     * Replaces the whole server list with one entry and then hands the list to the decoder.
     */
    public void setTheServer(String host, int port) {
        managerInfo.theSetServer().clear();
        managerInfo.setServer(new ReaderServerInfo().host(host).port(port));
        nfcDecoder.setServerList(managerInfo.theSetServer());
    }

    /**
     * Clears the list and adds the primary before the alternate, so list order carries the
     * priority.
     */
    @Override
    public void setTheServer(String primaryHost, int primaryPort, String alternateHost, int alternatePort) {
        managerInfo.theSetServer().clear();
        managerInfo.setServer(new ReaderServerInfo().host(primaryHost).port(primaryPort));
        managerInfo.setServer(new ReaderServerInfo().host(alternateHost).port(alternatePort));
        nfcDecoder.setServerList(managerInfo.theSetServer());
    }

    public void setNFCAuthServer(String server, String password, int port) {
        nfcDecoder.setServerConfig(server, password, port);
    }

    /**
     * Starts an asynchronous read whose outcome arrives through readIDSuccess or handlerError.
     */
    @Override
    public void readIDCard() {
        nfcDecoder.startReading();
    }


    /**
     * Only stores the bytes; nothing in this class reads identityBytes afterwards.
     */
    public void	init(byte[] identity) {
        identityBytes = identity;
    }


    /**
     * Stores the card before entering the lock so readCardSync sees it once woken, then posts it
     * with what 0.
     */
    @Override
    public void readIDSuccess(IdentityCardZ card) {
        identityCard = card;
        handler.obtainMessage(0, 0, 0, identityCard).sendToTarget();
        synchronized (waitLock) { waitLock.notifyAll(); }
    }

    @Override
    public android.content.Context getmContext() {
        return context;
    }

    /**
     * The context must be an Activity; a failed cast or any other exception is caught and gives
     * false, as does a missing or disabled adapter.
     */
    @Override
    public boolean EnableSystemNFCMessage(NfcAdapter.ReaderCallback readerCallback) {
        boolean bResult = false;

        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(context);
            if (nfcAdapter != null && nfcAdapter.isEnabled()) {
                // "presence" is the value of NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, so
                // presenceTimeout sets the tag presence-check delay.
                Bundle presenceCheckDelay = new Bundle();
                presenceCheckDelay.putInt("presence", presenceTimeout);
                presenceCheckDelay.putInt(detectFlagKey, readFlag);
                nfcAdapter.enableReaderMode((Activity) context, readerCallback, READER_FLAGS, presenceCheckDelay);
                bResult = true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return bResult;
    }

    /**
     * Does nothing if no adapter was obtained earlier.
     */
    @Override
    public void DisableSystemNFCMessage() {
        if (nfcAdapter != null) nfcAdapter.disableReaderMode((Activity) context);
    }

    /**
     * Blocks up to 10 seconds for a callback and always returns a card object, with resCode
     * carrying the failure code when no full card arrived.
     */
    @Override
    public IdentityCardZ readCardSync() {
        // wait releases waitLock, so callbacks on other threads block on their own synchronized
        // blocks until this thread is waiting and their notification is not lost.
        synchronized (waitLock) {
            identityCard = null;
            lastErrorCode = 0;
            readIDCard();
            try {
                waitLock.wait(10000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // A timeout with no error yields a new card with resCode 0; an error yields that code.
        if (identityCard == null || identityCard.avatar == null) {
            if (identityCard == null) {
                identityCard = new IdentityCardZ();
                identityCard.resCode = lastErrorCode;
            }
            else {
                // A card without an avatar and no recorded error gets -8; with an error, e.g. -6,
                // it keeps -6.
                if (lastErrorCode == 0) lastErrorCode = -8;
                identityCard.resCode = lastErrorCode;
            }
        }

        return identityCard;
    }

    /**
     * Returns a fresh DeviceInfo with no id and useFlg 2.
     */
    public DeviceInfo getDeviceInfo() {
        DeviceInfo device = new DeviceInfo();
        device.id = null;
        device.useFlg = 2;
        return device;
    }

    @Override
    public int getFailCode() {
        return reader.getFailCode();
    }

    @Override
    public ManagerInfo getManagerInfo() {
        return managerInfo;
    }

    /**
     * The decryption switch stays off for later reads too; nothing in this class turns it back on.
     */
    @Override
    public IdentityCardZ readCardSyncWithoutDecrypt() {
        managerInfo.isDecryptPhoto(false);

        return readCardSync();
    }

    /**
     * Asynchronous variant; the result arrives through the callbacks, not a return value.
     */
    @Override
    public void readCardWithIntentWithoutDecrypt() {
        managerInfo.isDecryptPhoto(false);
        readIDCard();
    }

    /**
     * Only leaves reader mode; foreground dispatch from fingMifareClassicCard is not disabled
     * here.
     */
    public void closeReader() {
        DisableSystemNFCMessage();
    }

    public void setDecodeServerListener(IDecodeIDServerListener listener) {
        nfcDecoder.setServerListener(listener);
    }

    public String getSoftVersion() {
        return managerInfo.driverVersion();
    }

    public String getAPIVersion() {
        return managerInfo.apiVersion();
    }

    // 由 appId、签名随机数和密钥生成签名
    public void setAppSecretKey(String key) {
        // The signature is the SHA-1 hex of appid, then sign random, then the key, concatenated in
        // that order.
        String appId = managerInfo.appid();
        String signRandom = managerInfo.getSignRandom();
        String signStr = appId+signRandom+key;
        managerInfo.setSignature(ReaderUtil.sha1Hex(signStr));
    }

    //注册码
    public String getRegisterCode(String authCode)
    {
        // Returns null when building, encrypting or encoding fails.
        String deviceInfo = "";
        try {
            JSONObject jsonUserInfo = new JSONObject();
            String deviceId = getDeviceId();
            String appId = getAppId();
            jsonUserInfo.put("IMEI", deviceId);
            jsonUserInfo.put("APP_ID", appId);
            jsonUserInfo.put("AUTH_CODE", authCode);
            // The JSON with device id, app id and auth code is encrypted with RsaUtil under
            // registerKey and a 512 size argument, then Base64 encoded.
            byte[] encryptBytes = RsaUtil.encrypt(jsonUserInfo.toString()
                    .getBytes("UTF-8"), registerKey, 512);
            deviceInfo = Base64Codec.encode(encryptBytes);
        } catch (Exception ex) {
            ex.printStackTrace();
            deviceInfo = null;
        }

        return deviceInfo;
    }

    /**
     * Only false has an effect, clearing the manager host; true leaves everything as it is.
     */
    public void enableAutoServer(boolean enable) {
        if (! enable) ReaderManager.getManager().intManagerHost(null, 0);
    }

    /**
     * Needs nfcB from isNFC; returns the whole reply as hex, or an empty string on IOException.
     */
    public String getDN() {
        String dn;
        try {
            byte[] command = new byte[5];
            command[1] = 0x36;
            command[4] = 0x08;
            byte[] response = nfcB.transceive(command);
            dn = ByteArrayUtil.bytesToHex(response, 0, 0, response.length);
        } catch (IOException e) {
            e.printStackTrace();
            dn = "";
        }
        return dn;
    }

    // 把 NFC 标签前台分发到当前 Activity
    public void fingMifareClassicCard(){
        // Uses foreground dispatch rather than reader mode, so tags arrive as Intents to the
        // Activity for doMifareClassicCard.
        nfcAdapter=NfcAdapter.getDefaultAdapter(context);
        // The Intent targets the context's own class; the null filter arrays let the Activity
        // receive all discovered tags.
        pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context,
                        context.getClass()),
                0);
        if (nfcAdapter!=null) {
            nfcAdapter.enableForegroundDispatch((Activity) context, pendingIntent, null, null);
        }
    }
    // 读取mifareClassic卡数据
    public String readMifareClassicCard(int nSector) {
        // Needs mifareClassic connected and its sector authenticated; the argument is passed to
        // readBlock as a block index.
        String strRead = MIFARECARD_ERROR_DATAEXCEPTION;

        byte[] buff;
        try {
            // Returns from finally, so the result is the hex of the block on success and -2 after
            // an IOException.
            buff = mifareClassic.readBlock(nSector);
            strRead = ByteArrayUtil.bytesToHex(buff, 0, 0, buff.length);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            return strRead;
        }
    }
    // 写入mifareClassic卡数据后回读
    public String writeMifareClassicCard(int nSector, String strData) {
        // Writes the block and reads it back, so the result shows what the card now holds rather
        // than what was sent.
        String strRead = MIFARECARD_ERROR_DATAEXCEPTION;

        // Null data skips the write and returns -2.
        if (strData != null) {
            byte[] buff = ByteArrayUtil.hexToBytes(strData);
            try {
                // Same block-index argument as the read; a failed write leaves -2.
                mifareClassic.writeBlock(nSector, buff);
                strRead = readMifareClassicCard(nSector);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return strRead;
    }
    // 处理 NFC 意图中的 mifareClassic 卡，按 flag 读或写
    public String doMifareClassicCard(Intent intent, int flag, int nSector, String strData) {
        // Starts from -1 so every early exit, failed authentication and unknown flag reports a
        // lost card.
        String strRead = MIFARECARD_ERROR_LOSTCARD;
        Tag tag=intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag == null) return strRead;

        // Assigned before the tech check because the read and write methods use this field.
        mifareClassic = MifareClassic.get(tag);
        String[] techList = tag.getTechList();
        // Scans the tech list for a MifareClassic entry; a tag without one returns -1.
        if (techList == null || techList.length <= 0) return strRead;
        boolean flagMifareClassic = false;
        for (int i=0;i<techList.length;i++) {
            if (techList[i].contains("MifareClassic")) {
                flagMifareClassic = true;
                break;
            }
        }

        if (!flagMifareClassic) return strRead;

        try {
            // Connect and authentication happen once here, before the read or write helpers touch
            // the card.
            mifareClassic.connect();
            // 用默认密钥认证该块所在的扇区
            if (mifareClassic.authenticateSectorWithKeyA(mifareClassic.blockToSector(nSector), MifareClassic.KEY_DEFAULT)) {
                // An IOException from connect or authentication leaves -1; read and write failures
                // come back from the helpers as -2.
                switch (flag) {
                    case READ_MIFARECARD:
                        strRead = readMifareClassicCard(nSector);
                        break;
                    case WRITE_MIFARECARD:
                        strRead = writeMifareClassicCard(nSector, strData);
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return strRead;
    }

    /**
     * Each POS type has its own stop call; type 4 and unknown types do nothing.
     */
    public void stopCheckCard(){
        switch (posType) {
            case 1:
                wangPosReader.stopCheckCard();
                break;
            case 2:newLandReader.disconnectDevice();
                break;
            case 3:lianDiReader.stopSearch();
                break;
            case 4:
                break;
            default:
                break;
        }
    }
    /**
     * Returns false for an unknown POS type.
     */
    public boolean iCCardPowerOn(){
        boolean success = false;

        switch (posType) {
            case 1:
                success = wangPosReader.cardPowerOn();
                break;
            case 2:
                success = newLandReader.cardPowerOn();
                break;
            case 3:
                success = lianDiReader.cardPowerOn();
                break;
            case 4:
                success = cardAdapter.cardPowerOn();
                break;
            default:
                break;
        }
        return success;
    }
    /**
     * Does nothing for an unknown POS type.
     */
    public void iCCardPowerOff(){
        switch (posType) {
            case 1:
                wangPosReader.cardPowerOff();
                break;
            case 2:
                newLandReader.cardPowerOff();
                break;
            case 3:
                lianDiReader.cardPowerOff();
                break;
            case 4:
                cardAdapter.cardPowerOff();
                break;
            default:
                break;
        }
    }
    /**
     * Sends the APDU to the selected back end; an unknown POS type gives null.
     */
    public byte[] iCCardTransmit(byte[] cmdApdu){
        byte[] data = null;
        switch (posType) {
            case 1:
                data = wangPosReader.transmitCard(cmdApdu);
                break;
            case 2:
                data = newLandReader.transmitCard(cmdApdu);
                break;
            case 3:
                data = lianDiReader.transmitCard(cmdApdu);
                break;
            case 4:
                data = cardAdapter.transmitCard(cmdApdu);
                break;
            default:
                break;
        }
        return data;
    }
    /**
     * Returns null for an unknown POS type.
     */
    public IDReadCardInfo readICCardInfo(){
        IDReadCardInfo info = null;
        switch (posType) {
            case 1:
                info = wangPosReader.readCardInfo();
                break;
            case 2:
                info = newLandReader.readCardInfo();
                break;
            case 3:
                info = lianDiReader.readCardInfo();
                break;
            case 4:
                info = cardAdapter.readCardInfo();
                break;
            default:
                break;
        }
        return info;
    }
    /**
     * Checks the wangPosReader back end again first, so it switches posType to 1 whenever that
     * back end reports a POS.
     */
    public boolean startCheckCard(NfcAdapter.ReaderCallback readerCallback){

        boolean success = true;

        // Only type 1 reports the back end's own result; types 2 to 4 return true without
        // checking, and no type gives false.
        if (wangPosReader.isPos()) {
            posType = 1;
            success = wangPosReader.startCheckCard(readerCallback);
        } else if (posType == 2) {
            newLandReader.iRegisterICCardListerReady();
        } else if (posType == 3) {
            lianDiReader.searchCard(context);
        } else if (posType == 4) {

            // Calls isPos before startCheckCard and discards its result.
            cardAdapter.isPos();
            cardAdapter.startCheckCard();
        } else  success = false;
        return success;

    }
    /**
     * Fills the given array through the selected back end and returns its result, or -1 for an
     * unknown POS type.
     */
    public int readSimICCID(byte[] ICCID){
        int result = -1;
        switch (posType) {
            case 1:
                result = wangPosReader.readSimICCID(ICCID);
                break;
            case 2:
                result = newLandReader.readSimICCID(ICCID);
                break;
            case 3:
                result = lianDiReader.readSimICCID(ICCID);
                break;
            case 4:
                result = cardAdapter.readSimICCID(ICCID);
                break;
            default:
                break;
        }
        return result;
    }
    /**
     * Returns an empty string for an unknown POS type.
     */
    public String readBankCardNum(){
        String cardNum = "";
        switch (posType) {
            case 1:
                cardNum = wangPosReader.readBankCardNum();
                break;
            case 2:
                cardNum = newLandReader.readBankCardNum();
                break;
            case 3:
                cardNum = lianDiReader.readBankCardNum();
                break;
            case 4:
                cardNum = cardAdapter.readBankCardNum();
                break;
            default:
                break;
        }
        return cardNum;
    }
    /**
     * Probes back ends in a fixed order and keeps the first that answers; connectDevice on the
     * second opens a connection as part of the probe, and type 3 is the fallback when none
     * answers.
     */
    private void whichPos(){
        if (wangPosReader.isPos()) {
            posType = 1;
        } else if (newLandReader.connectDevice(context)) {
            posType = 2;
        } else if(cardAdapter.isPos()) {
            // The shorter presence delay only affects readers enabled after this point through
            // EnableSystemNFCMessage.
            posType = 4;
            presenceTimeout = 100;
        } else posType = 3;
    }

    /**
     * Returns an empty string for an unknown POS type.
     */
    public String readMobileCardICCID(){
        String simICCID = "";
        switch (posType) {
            case 1:
                simICCID =  wangPosReader.readMobileCardInfo();
                break;
            case 2:
                simICCID =  newLandReader.readMobileCardInfo();
                break;
            case 3:
                simICCID =  lianDiReader.readMobileCardInfo();
                break;
            case 4:
                simICCID =  cardAdapter.readMobileCardInfo();
                break;
            default:
                break;
        }
        return simICCID;
    }
    /**
     * Returns an empty string for an unknown POS type.
     */
    public String writeMobileCard(String strSetCard){
        String result = "";
        switch (posType) {
            case 1:
                result =  wangPosReader.writeMobileCard(strSetCard);
                break;
            case 2:
                result =  newLandReader.writeMobileCard(strSetCard);
                break;
            case 3:
                result =  lianDiReader.writeMobileCard(strSetCard);
                break;
            case 4:
                result =  cardAdapter.writeMobileCard(strSetCard);
                break;
            default:
                break;
        }
        return result;
    }
    /**
     * Returns an empty string for an unknown POS type.
     */
    public String readMobileCardSN(){
        String result = "";
        switch (posType) {
            case 1:
                result =  wangPosReader.readMobileICCardSN();
                break;
            case 2:
                result =  newLandReader.readMobileICCardSN();
                break;
            case 3:
                result =  lianDiReader.readMobileICCardSN();
                break;
            case 4:
                result =  cardAdapter.readMobileICCardSN();
                break;
            default:
                break;
        }
        return result;

    }
    /**
     * Returns false for an unknown POS type.
     */
    public boolean writeSimCard(String imsi, String smsNumber){
        boolean success = false;
        switch (posType) {
            case 1:
                success =  wangPosReader.writeSimCard(imsi, smsNumber);
                break;
            case 2:
                success =  newLandReader.writeSimCard(imsi, smsNumber);
                break;
            case 3:
                success =  lianDiReader.writeSimCard(imsi, smsNumber);
                break;
            case 4:
                success =  cardAdapter.writeSimCard(imsi, smsNumber);
                break;
            default:
                break;
        }
        return success;
    }

    /**
     * Acts only when posType is 1; other types ignore the tag.
     */
    public void registerSimCard(Tag tag){
        if(posType ==1) wangPosReader.registerSimCard(tag);
    }

    /**
     * Passes the listener to the back end selected by posType; an unknown type drops it.
     */
    public void setRegisterICCardLister(IRegisterICCardLister iRegisterICCardLister) {
        switch (posType) {
            case 1:
                wangPosReader.setRegisterICCardLister(iRegisterICCardLister);
                break;
            case 2:
                newLandReader.setRegisterICCardLister(iRegisterICCardLister);
                break;
            case 3:
                lianDiReader.setRegisterICCardLister(iRegisterICCardLister);
                break;
            case 4:
                cardAdapter.setRegisterICCardLister(iRegisterICCardLister);
                break;
            default:
                break;
        }

    }

    /**
     * Signs prefix, suffix and token concatenated in that order with RsaSigner.
     */
    public String signData(String token) {
        String authHeadValue = signPrefix+ signSuffix + token;
        return new RsaSigner().sign("", authHeadValue);
    }

}
