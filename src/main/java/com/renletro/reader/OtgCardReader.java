/*
 * Reads identity cards from an OTG-attached reader by running one or more server-assisted read
 * attempts and turning the card response into an IdentityCardZ model for the listeners.
 * readWithTimeout is the entry point: on a background thread it may first exchange the reader
 * serial with a configured server to set a key, then calls readFromServers. readFromServers
 * rotates through a server list, calling readOnce for each attempt. readOnce runs an
 * OtgTransactionThread, blocks on waitLock until that wait is released, then resets the reader.
 * handleCardResponse decrypts and parses a returned frame, and the remaining public methods send
 * single framed commands through UsbReader, which must already be in the connected state.
 */
package com.renletro.reader;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Base64;
import android.util.Log;

import com.renletro.bluetooth.Reader;
import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.apdu.ApduFrame;
import com.renletro.codec.IdCardParser;
import com.renletro.codec.CardDecryptor;
import com.renletro.util.ByteArrayUtil;
import com.renletro.as.LengthDecoder;
import com.renletro.packet.PacketCodec;
import com.renletro.nfc.ByteStringEncoder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtgCardReader
{
    private Context context;
    /**
     * Receives the parsed card model, text bytes, avatar and network delay; every use is
     * null-checked, so it may be absent.
     */
    CardInfoListener cardListener;
    /**
     * Extra servers set through setServerList; readFromServers copies it before adding the
     * manager's servers, so the caller's list is never modified.
     */
    private List serverList;
    IDecodeIDServerListener decodeListener;
    private UsbReader readerHelper = null;
    /**
     * readOnce waits on this monitor while its transaction thread runs; whatever calls notify on
     * it ends that wait.
     */
    Object waitLock = new Object();
    private Reader sunriseReader;
    private RetryPolicy retryPolicy;
    /**
     * Set by readSerialBytes from four bytes of the reader's reply.
     */
    String serialNumber;
    private Object stateLock = new Object(); //流程状态同步锁

    /**
     * Cleared at the start of each readWithTimeout call.
     */
    public String resultMessage = "";

    /**
     * Holds the result of the latest readOnce inside readFromServers, so the fallback pass over
     * preferred servers can overwrite it and it is returned once the loops end.
     */
    int lastResult = -7;

    ReaderListener stateListener;  //状态监听
    /**
     * Set only on the china_telecom path of readWithTimeout; readOnce uses it to choose between
     * readerHelper.reset() and a raw five-byte command, and while it stays false every read ends
     * with reset().
     */
    boolean deviceSupported = false;


    public OtgCardReader(Context context,
                         CardInfoListener cardInfoListener, ReaderListener stateInfoListener,
                         RetryPolicy retryPolicy, ManagerInfo manager)
    {
        sunriseReader = new Reader();
        serialNumber = "";
        // Five empty placeholders.
        fieldNames = new String[]{"", "", "", "", ""};

        this.cardListener = cardInfoListener;
        this.stateListener = stateInfoListener;
        this.retryPolicy = retryPolicy;
        // managerInfo has to be assigned before initManager and the key conversion below, because
        // both read it.
        this.managerInfo = manager;
        this.context = context;

        readerHelper = new UsbReader(context);
        initManager();
        // The manager key is stored as hex text; the bytes are what CardDecryptor receives in
        // handleCardResponse.
        key = ByteArrayUtil.hexToBytes(managerInfo.key());

    }


    /**
     * Set to -1 by readWithTimeout before each read and replaced after every readOnce with the
     * transaction thread's value, so the listener receives the delay of the last attempt.
     */
    long netDelay;

    ReaderManagerService managerService;

    /**
     * Runs one read attempt against the server already set in the session and returns the
     * transaction thread's status; a missing reader helper returns ERR_NO_READER before any thread
     * is created.
     */
    private int readOnce(ReaderSession session)
    {
        if (readerHelper == null) {return ReadIDCardDriver.ERR_NO_READER;}

        OtgTransactionThread thread = new OtgTransactionThread(this, readerHelper, session);

        String randomStr = "";
        try {

            if (randomStr == null || randomStr.length() == 0) {
                randomStr = "";
            }

            if (managerInfo != null) {
                // Refreshes the shared manager service with this device's serial info and uses the
                // serial as the log prefix.
                managerService = ReaderManagerService.getManager().setManagerInfo(managerInfo.deviceSn(randomStr));
                ReaderLogger.setLogPrefix(managerInfo.deviceSn());

            }


            // Wakes readFromServers if it is waiting on stateLock for managerService to be
            // assigned.
            synchronized (stateLock) {
                stateLock.notifyAll();
            }
        } catch (Exception e) {
            Log.d("OTGReaderDrvier", "", e);
            ReaderLogger.writeLog(e.getMessage());
        }
        try {
            // start() is called while waitLock is held, so a notify from the started thread cannot
            // happen before wait() begins and be lost; the wait has no timeout.
            synchronized (waitLock) {
                thread.start();
                waitLock.wait();
            }

        } catch (InterruptedException e) {

            e.printStackTrace();
        } finally {
            // Runs whether the wait ended by notify or by interruption, so the thread is always
            // asked to stop and the reader is reset before the next attempt.
            thread.interrupt();

            if (!deviceSupported) {
                readerHelper.reset();

            } else {
                // Five-byte command with only bytes 0 and 3 set, sent instead of reset() when
                // deviceSupported is true.
                byte[] reset = new byte[5];


                reset[0] = 0x0000000A;
                reset[3] = 0x00000005;
                readerHelper.send_cmd_to_reader(reset);



            }
        }


        netDelay = thread.getNetDelay();

        return  thread.getStatus();
    }

    /**
     * Decrypts the frame data when the command byte is 0xf4, or when authorisation is on and a key
     * is configured; otherwise it uses the data as is.
     */
    void handleCardResponse(ApduFrame result) throws IOException {
        byte[] originalData;

        if (result.getCommand() == (byte) 0xf4) {
            originalData = new CardDecryptor().decrypt(result.getData(), this.key);
        }
        else if (managerInfo.authorise() && managerInfo.key() != null && !managerInfo.key().equals(""))
        {
            originalData = new CardDecryptor().decrypt(result.getData(), this.key);
        }
        else
        {
            originalData = result.getData();
        }

        byte[] textBytes;
        IdentityCardZ model = new IdentityCardZ();
        // Without a key, only the undecoded frame data is delivered, through idInfo alone; the
        // text and image callbacks are skipped.
        if (managerInfo.key() == null || managerInfo.key().equals(""))
        {
            model.originalStringNotDecode = new String(result.getData());
            model.originalBytesNotDecode = result.getData();
            if (cardListener != null)
            {
                cardListener.idInfo(model);
            }

        }
        else
        {
            // china_mobile responses carry UTF-8 JSON fields, while every other account uses the
            // fixed binary layout handled in the else branch.
            if (managerInfo.accessAccount().equals("china_mobile")) {


                textBytes = new byte[256];
                // Copies the 256 bytes that start at offset 3 into originalBytes, the same slice
                // the binary branch uses.
                System.arraycopy(originalData, 3, textBytes, 0, textBytes.length);

                try {
                    String infoStr = new String(originalData, "UTF-8");

                    JSONObject json = new JSONObject(infoStr);

                    model.originalString = ByteStringEncoder.encode(originalData);
                    model.originalBytes = textBytes;
                    model.name = json.getString("name");
                    model.address = json.getString("address");
                    model.authority = json.getString("authority");
                    model.birth = json.getString("birth");
                    model.birthPrim = model.formatBirth(json.getString("birth"));
                    model.cardNo = json.getString("cardNo");
                    model.ethnicity = json.getString("ethnicity");
                    model.period = json.getString("period");
                    // period is expected as start-end with a hyphen; the two halves become
                    // periodStart and periodEnd.
                    String[] split = model.period.split("-");
                    model.periodStart = split[0]; //开始时间
                    model.periodEnd = split[1]; //结束时间


                    model.periodPrim = model.formatPeriod(model.periodStart, model.periodEnd); //拼接的时间



                    model.sex = json.getString("");
                    // period and birth are replaced by their formatted forms once the raw values
                    // have been used.
                    model.period = model.periodPrim;
                    model.birth = model.birthPrim;



                    if (model.sex.equals("1"))
                    {
                        model.sex = "";
                    }
                    else
                    {
                        model.sex = "";
                    }


                    // The picture field is Base64 text decoded into the avatar bytes.
                    model.avatar = android.util.Base64.decode(json.getString("picture"), Base64.DEFAULT); //头像数据
                    model.dn = json.getString(""); //DN码

                    model.UUID = json.getString("UUID");
                    model.nfcSignature = json.getString("nfcSignature");
                    model.timeTag = json.getString("timeTag");


                } catch (JSONException e) {
                    // A missing or malformed JSON field ends parsing with an IOException, so no
                    // listener is called; an encoding error is only printed, and the partly filled
                    // model is still delivered.
                    throw new IOException(e);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            else
            {
                textBytes = new byte[256]; //256字节文字信息
                // Bytes 3 to 258 hold the 256-byte text block that IdCardParser turns into the
                // named fields read below.
                System.arraycopy(originalData, 3, textBytes, 0, textBytes.length);
                Map<String, String> mapInfo = null;
                mapInfo = IdCardParser.parse(textBytes, null);

                model.originalString = ByteStringEncoder.encode(originalData);
                model.originalBytes = textBytes;
                model.name = mapInfo.get("ID_NAME");
                model.address = mapInfo.get("ID_ADDRESS");
                model.authority = mapInfo.get("ID_ASSIGN_ORG");
                model.birth = mapInfo.get("ID_BIRTHDAY");
                model.birthPrim = model.formatBirth(mapInfo.get("ID_BIRTHDAY"));
                model.cardNo = mapInfo.get("ID_NUMBER");
                model.ethnicity = mapInfo.get("ID_NATION_NAME");
                // Built as from-to, for example 20200101-20300101 when the two parsed values are
                // 20200101 and 20300101.
                model.period = mapInfo.get("ID_VALID_FROM") + "-" + mapInfo.get("ID_VALID_TO");
                ReaderLogger.writeLog(model.period);

                model.periodPrim = model.formatPeriod(mapInfo.get("ID_VALID_FROM"), mapInfo.get("ID_VALID_TO"));
                model.sex = mapInfo.get("ID_GENDER_NAME");

                model.periodStart = mapInfo.get("ID_VALID_FROM");
                model.periodEnd = mapInfo.get("ID_VALID_TO");

                //头像数据长度（低字节在前）
                int size;
                // Example: bytes 260 and 261 equal to 0x00 and 0x04 give 0 + (4 << 8) = 1024
                // avatar bytes, copied from offset 262.
                size = ((originalData[260] & 0xff) +  ((originalData[261] & 0xff) << 8));
                Log.d("OTGReaderDrvier","len: " + size);
                byte[] avatarData = new byte[size];
                System.arraycopy(originalData, 262, avatarData, 0, avatarData.length);
                model.avatar = avatarData;

                // The 16 DN bytes start three bytes after the avatar ends; with size 1024 that is
                // offset 262 + 1024 + 3 = 1289, and the DN is read only when the data is longer
                // than that offset.
                if (originalData.length > 262 + size + 3) //处理DN
                {
                    //DN码
                    byte[] dnData = new byte[16];
                    System.arraycopy(originalData, 262 + size + 3, dnData, 0, dnData.length);
                    model.dn = ByteArrayUtil.bytesToHex(dnData, 0, 0, 16);
                    System.out.println(model.dn);
                }

            }

            // Listeners get text bytes, then image, then the full model; the log line reads
            // model.avatar.length, so the avatar has to be set by then.
            if (cardListener != null)
            {
                cardListener.idInfoText(model.originalBytes);
                cardListener.idImage(model.avatar);
                ReaderLogger.writeLog("idImageLen:" + model.avatar.length);
                cardListener.idInfo(model);
            }
        }

    }

    /**
     * Sends a command over a fresh TCP connection and returns only the data part of the reply
     * frame, or null after any socket or I/O error, which is printed rather than thrown.
     */
    final byte[] sendToServer(byte[] command, String addr, int port)
    {
        Socket sock = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;
        byte[] result = null;
        try
        {
            sock = new Socket();
            sock.setTrafficClass(0x12);
            sock.setReceiveBufferSize(64);
            sock.setSendBufferSize(64);
            sock.setTcpNoDelay(true);
            // Reads time out after 7000 ms and the connect after 4000 ms; a timeout surfaces as an
            // IOException and leads to a null result.
            sock.setSoTimeout(7000);
            sock.bind(null);
            sock.connect(new InetSocketAddress(addr, port), 4000);
            Log.e("", addr + ":" + port);
            dos = new DataOutputStream(sock.getOutputStream());

            dos.write(command, 0, command.length);
            dos.flush();

            dis = new DataInputStream(sock.getInputStream());



            // Reply frame: two header bytes, a two-byte length, one command byte, one parameter
            // byte, length minus 2 data bytes and one end byte; with length 10 eight data bytes
            // are read.
            if (dis != null)
            {
                byte[] head = new byte[2];
                dis.readFully(head);

                byte[] lenBuf = new byte[2];

                dis.readFully(lenBuf);
                int len = LengthDecoder.bytesToInt(false, 0, 2, lenBuf);
                // The length covers the command and parameter bytes, so anything below 2 cannot
                // describe a frame.
                if (len < 2 || len > 0xFFFF)
                {
                    throw new IOException("invalid length: " + len);
                }

                byte cla = dis.readByte();
                byte ins = dis.readByte();

                byte[] data = new byte[len - 2];

                dis.readFully(data);
                byte end = dis.readByte();

                result = new ApduFrame().setCommand(cla).setParam(ins).setHeader(head).setTail(end).setData(data).getData();

            }
            else
            {
                throw new IOException("无法获取输入流");
            }



        }
        catch (SocketException ex)
        {
            ex.printStackTrace();
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();
        }
        finally
        {
            // Streams and socket are closed in the finally block, so the connection is released on
            // success and on failure.
            try
            {
                if (dos != null)
                {
                    dos.close();
                }
                if (dis != null)
                {
                    dis.close();
                }
                if (sock != null)
                {
                    sock.close();
                }
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Formats the current time with the pattern shown and the default locale; initCryptoSettings
     * appends it to the device id to build the sign data.
     */
    public static String getCurrentTimeString()
    {

        SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());

        return sdf.format(new Date());
    }

    /**
     * Called once from the constructor; it sets the shared manager service and reports both reader
     * and network as absent before any read.
     */
    private void initManager()
    {
        managerService = ReaderManagerService.getManager().setManagerInfo(managerInfo);

        if (stateListener != null)
        {
            stateListener.stateChanged(ReadIDCardDriver.STATE_READER_NONE);
            stateListener.stateChanged(ReadIDCardDriver.STATE_NET_NONE);
        }
    }
    ManagerInfo managerInfo;
    private byte[] key;
    private String[] fieldNames;

    /**
     * Precondition of every reader command below: the helper exists and is in
     * STATE_READER_CONNECTED, which activateReader sets when open() succeeds; otherwise the state
     * is logged and an IOException is thrown.
     */
    private void checkReaderReady() throws IOException
    {
        if ((this.readerHelper == null) || (this.readerHelper.getState() != ReadIDCardDriver.STATE_READER_CONNECTED))
        {
            if (readerHelper != null)
            {
                ReaderLogger.writeLog("reader state: " + readerHelper.getState());
            }
            else
            {
                ReaderLogger.writeLog("reader null");
            }

            throw new IOException("");
        }
    }


    /**
     * Retries card reads across servers; it returns on success (0), on any positive result, on
     * ERR_NET_NOSERVER or ERR_NET_AUTHFAIL, or on ERR_READER_OPENID from the first attempt, and
     * otherwise keeps going while the retry policy allows.
     */
    final int readFromServers()
    {
        GuidUtils.getInstance().newRandom();
        // A new serial is generated per read and used both in the log and as the manager's sign
        // random.
        String currentId = GuidUtils.getInstance().getCurrentId();



        ReaderLogger.writeLog("OTG正在读取,流水号:" + currentId);

        managerInfo.setSignRandom(currentId);

        if(managerInfo.accessAccount().equals("unicom_china"))
        {
            // unicom_china reads need the PacketCodec settings in place before any attempt.
            initCryptoSettings();

        }





        ReaderSession session = new ReaderSession(stateListener);
        try
        {
            synchronized (stateLock)
            {
                if (managerService == null)
                {
                    // Waits only if managerService is still null; the notifyAll in readOnce
                    // releases this wait.
                    stateLock.wait();
                }
            }

            if(managerService == null) //ManagerService 未初始化，无法读卡.
            {
                return ReadIDCardDriver.ERR_NET_NOSERVER;
            }

            int count = 0;
            if (managerService == null)
            {
                return ReadIDCardDriver.ERR_NET_NOSERVER;
            }

            List servers = null;
            if (serverList == null)
            {
                servers = new ArrayList();
            }
            else
            {
                servers = new ArrayList(serverList); //copy 一个ServerList
            }
            // Manager servers are appended after any list from setServerList, and only when a host
            // is configured.
            if (managerService.getManagerInfo().host() != null && !managerService.getManagerInfo().host().equals(""))
            {
                if (managerService.servers() != null && managerService.servers().size() != 0)
                {
                    servers.addAll(new ArrayList(managerService.servers())); //把服务器组添加进来.
                }
            }
            if (servers == null || servers.size() == 0)
            {
                return ReadIDCardDriver.ERR_NET_NOSERVER;
            }

            // The first attempt uses this index directly, so it has to be a valid position in the
            // combined list.
            int index = managerService.getServerIndex(); //获取用的服务序号


            // Marks the server before the starting one, wrapping to the last entry when index is
            // 0; reaching it ends the rotation after a full pass.
            int endIndex = index > 0 ? index - 1 : servers.size() - 1; //获取上一台的服务器位置
            boolean isFirst = true;
            int switchToNextCount = 0;
            while (true)
            {

                if (count == 0) //第一次循环，直接使用当前序号的服务器
                {

                    session.setServerInfo((ReaderServerInfo) servers.get(index));
                }
                else
                {
                    // Each server gets two consecutive attempts before the index moves on. With 3
                    // servers and index 1, endIndex is 0 and the order is 1, 1, 2, 2, 0, 0; the
                    // next switch finds index == endIndex and leaves the loop.
                    if (switchToNextCount >= 2) //同一台服务器连续失败 2 次
                    {
                        if (index == endIndex) //已轮询回起始位置，结束
                        {
                            break;
                        }
                        index++;
                        if (index >= servers.size())
                        {
                            index = 0;
                        }


                        ReaderLogger.writeLog("" + session.getServerInfo() + "] 已经连续 2 次失败，切换到下一个服务器");

                        Log.d("OTGReaderDrvier", "" + session.getServerInfo() + "] 已经连续 2 次失败，切换到下一个服务器");
                        // The modulo repeats the wrap already done above, so the index stays
                        // within the list.
                        session.setServerInfo((ReaderServerInfo) servers.get(index % servers.size()));


                        switchToNextCount = 0;
                    }
                }


                try
                {
                    Thread.sleep(50);
                }
                catch (InterruptedException ex)
                {
                }

                ReaderLogger.writeLog("" + session.getServerInfo() + "");
                ReaderLogger.writeLog("" + (count + 1) + "");


                lastResult = readOnce(session);
                // The session is disconnected after every attempt, so the next attempt can
                // reconnect, possibly to another server.
                session.disconnect();
                count++; //读取次数+1
                switchToNextCount++; //当前服务器失败次数+1
                if (isFirst)
                {
                    if (lastResult == ReadIDCardDriver.ERR_READER_OPENID)
                    {
                        return lastResult;
                    }
                }

                if ((lastResult == ReadIDCardDriver.ERR_NET_NOSERVER) || (lastResult == ReadIDCardDriver.ERR_NET_AUTHFAIL))
                    return lastResult;


                if (lastResult > 0) {
                    return lastResult;
                }

                if (lastResult == 0) {
                    return lastResult;
                }


                // Without a retry policy only one attempt is made; otherwise tryAgain receives the
                // number the next attempt would have.
                if (retryPolicy == null || !retryPolicy.tryAgain(count + 1))
                {
                    break;
                }
                isFirst = false;
            }

            // Fallback pass: for accounts other than china_telecom with a host set, each preferred
            // server gets one attempt, stopping at the first 0.
            if (!managerInfo.accessAccount().equals("china_telecom") )
            {
                if(managerService.getManagerInfo().host() != null && !managerService.getManagerInfo().host().equals(""))
                {
                    List preferServersCopy = new ArrayList(managerService.getManagerInfo().preferServers());
                    for (int i = 0; i < preferServersCopy.size(); i++)
                    {
                        session.setServerInfo((ReaderServerInfo) preferServersCopy.get(i));

                        lastResult = readOnce(session);
                        if (lastResult == 0)
                        {
                            break;
                        }

                    }
                }

            }
            return lastResult;
        }
        catch (InterruptedException e)
        {
            Log.e("OTGReaderDrvier", "", e);
            ReaderLogger.writeLog(e.getMessage());
        }
        finally
        {
            // Runs on every exit path, including the early returns inside the loop.
            session.disconnect(); //无论如何都关闭会话
        }

        // Reached only when a wait is interrupted.
        return ReadIDCardDriver.ERR_NET_NOSERVER;
    }


    /**
     * Configures the static PacketCodec fields for unicom_china reads; any failure, including a
     * reader that is not ready for readDeviceId, is only printed, and whatever was set before the
     * failure stays in place.
     */
    private void initCryptoSettings()
    {
        try
        {
            PacketCodec.setReadType((byte)1);
            PacketCodec.setCommMode((byte)1);
            PacketCodec.setAuthId((byte)0);
            PacketCodec.setCompatMode((byte)3);
            PacketCodec.setEdition((byte)6);
            String deviceId = readDeviceId();

            //获取设备id
            String phone = ReaderUtil.deviceIdOrMac(context);
            PacketCodec.setDeviceId(ByteArrayUtil.hexToBytes(deviceId));
            // hexToBytes needs an even number of digits, so an odd-length value gets a trailing 0,
            // for example 12345 becoming 123450.
            PacketCodec.setCardNumber(ByteArrayUtil.hexToBytes(phone.length() % 2 != 0 ? phone + "0" : phone));
            PacketCodec.setSignData(ByteArrayUtil.hexToBytes(deviceId + getCurrentTimeString()));


        } catch (IOException e)
        {
            e.printStackTrace();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }
    /**
     * Runs the whole read on a new thread and waits at most timeout milliseconds; if time runs
     * out, ERR_SAM_ERROR is returned while the thread keeps working, and an interrupted wait
     * returns ERR_AGAIN.
     */
    public int readWithTimeout(long timeout) throws IOException
    {
        resultMessage = "";
        Object lock = new Object();
        final int[] rtn = new int[] { ReadIDCardDriver.ERR_SAM_ERROR };

        // The caller holds lock from before start() until wait() releases it, so the worker's
        // notify cannot happen before the wait begins; a timeout of 0 means Object.wait with no
        // limit.
        synchronized (lock)
        {
            netDelay = -1;

            Thread readThread = new Thread()
            {
                public void run()
                {
                    if (managerInfo.accessAccount() != null && managerInfo.accessAccount().equals("china_telecom"))
                    {
                        deviceSupported = isDeviceValid();
                        if (deviceSupported)
                        {
                            ReaderLogger.writeLog("");
                            byte[] msg;
                            msg = readSerialBytes();


                            if (msg != null && msg.length > 0)
                            {
                                // The serial frame goes to the first server in theSetServer, and
                                // its reply data, or null if the exchange failed, is passed to
                                // setReaderKey.
                                ReaderServerInfo info = ((ReaderServerInfo) managerInfo.theSetServer().get(0));
                                byte[] resultBytes = sendToServer(msg, info.host(), info.port());
                                //设置key的内容
                                setReaderKey(resultBytes);
                            }
                        }
                        else
                        {
                            ReaderLogger.writeLog("");
                        }

                    }
                    // rtn is a one-element array so the anonymous thread can write the result that
                    // the waiting caller returns.
                    rtn[0] = readFromServers();

                    if(cardListener != null) //把网络延迟时间传给监听器
                    {
                        cardListener.onNetDelayChange(netDelay);
                    }

                    try
                    {

                        synchronized (lock)
                        {
                            lock.notify();
                        }

                    }
                    catch (Exception ex)
                    {

                    }
                }
            };
            readThread.start();

            try
            {
                lock.wait(timeout);
            }
            catch (InterruptedException e)
            {
                rtn[0] = ReadIDCardDriver.ERR_AGAIN;
                e.printStackTrace();
            }
        }

        return rtn[0];
    }

    /**
     * Unregisters the manager service's receiver and closes the USB reader; both fields are used
     * without null checks.
     */
    public void release()
    {
        managerService.unRegisterReceiver();
        readerHelper.close();
    }


    public void setDecodeIDServerListener(IDecodeIDServerListener decodeIDServerListener)
    {
        decodeListener = decodeIDServerListener;
    }

    public void setServerList(List serverList)
    {
        this.serverList = serverList;
    }



    /**
     * Sends command 0x11 and returns the reply data when status is 0; a null or non-zero reply is
     * logged if present and raised as IOException.
     */
    public byte[] readIdBytes() throws IOException
    {
        checkReaderReady();

        ApduFrame result = this.readerHelper.transceive(new ApduFrame().setCommand((byte)0x11).setParam((byte)0x00).setTail((byte)0x11));
        if ((result != null) && (result.getStatus() == 0))
        {
            return result.getData();
        }
        if (result != null)
        {
            ReaderLogger.writeLog("" + ByteArrayUtil.bytesToHex(result.toBytes(), 0, 0, result.toBytes().length));
        }

        throw new IOException("");
    }

    /**
     * Passes data through command 0x12 and returns the reply data; a null reply or non-zero status
     * throws.
     */
    public byte[] transmitCard(byte[] data) throws IOException {
        checkReaderReady();

        ApduFrame result = this.readerHelper.transceive(new ApduFrame().setCommand((byte)0x12).setParam((byte)0x00).setData(data));
        if ((result == null) || (result.getStatus() != 0))
        {
            throw new IOException("TransmitCard失败");
        }
        return result.getData();
    }

    /**
     * Sends command 0x13 and ignores the reply.
     */
    public void deactivateCard() throws IOException {
        checkReaderReady();
        this.readerHelper.transceive(new ApduFrame().setCommand((byte)0x13).setParam((byte)0x00).setTail((byte)0x13));
    }

    /**
     * Rescales the float from the reply so 3.4 maps to 0 and 4.7 to 1; for example 4.05 gives
     * (4.05 - 3.4) / 1.3 = 0.5, and values outside that range go below 0 or above 1.
     */
    public double readBattery() throws IOException
    {
        checkReaderReady();

        ApduFrame result = this.readerHelper.transceive(new ApduFrame().setCommand((byte)0xf4).setTail((byte)0xf4));
        if ((result != null) && (result.getStatus() == 0))
        {
            double bat = ReaderUtil.bytesToFloat(result.getData(), 0);

            return (bat - 3.4) / 1.3000000000000003;
        }
        if (result != null)
        {
            Log.d("OTGReaderDrvier", "" + ByteArrayUtil.bytesToHex(result.toBytes(), 0, 0, result.toBytes().length));
            ReaderLogger.writeLog("" + ByteArrayUtil.bytesToHex(result.toBytes(), 0, 0, result.toBytes().length));
        }
        else
        {
            Log.d("OTGReaderDrvier", "电量返回为空 ");
            ReaderLogger.writeLog("电量返回为空 ");
        }

        throw new IOException("");
    }

    /**
     * Returns true for any manufacturer other than SUNRISE and when the name lookup throws;
     * SUNRISE readers pass only if their device id yields a value of at least 2017.
     */
    public boolean isDeviceValid()
    {
        String s;
        try
        {
            s = getUsbManufacturerName();
        } catch (Throwable ex) {
            Log.e("OTGReaderDrvier", "unsupport downer than api 21");
            return true;
        }

        if ("SUNRISE".equals(s))
        {
            int year = 0;
            try
            {
                // readDeviceId puts six zero bytes, twelve zero hex digits, before the id, and
                // these are removed before the hex is turned back into bytes.
                byte[] text = ByteArrayUtil.hexToBytes(readDeviceId().replace("000000000000", ""));
                String result = new String(text);
                String date = result.substring(1, 4);
                // Characters 1 to 3 of the decoded text are read as hex, so 7E1 gives 2017; a
                // parse failure leaves year at 0 and the check fails.
                year = Integer.parseInt(date, 0x10);
                Log.d("OTGReaderDrvier", result + "\n" + year);

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }


            return year >= 2017 ;

        }
        return true;
    }

    /**
     * getManufacturerName needs API level 21, which this annotation marks.
     */
    @TargetApi(21)
    public String getUsbManufacturerName()
    {
        try
        {
            UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

            Collection<UsbDevice> devices = manager.getDeviceList().values();
            for (Iterator<UsbDevice> iterator = devices.iterator(); iterator.hasNext();)
            {
                UsbDevice device = iterator.next();

                // Returns the name of whichever device the iterator yields first; an empty device
                // list or any throwable gives an empty string.
                return device.getManufacturerName();

            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
            return "";
        }
        return "";
    }

    /**
     * Sends a five-byte command with bytes 0 and 3 set, keeps four reply bytes from offset 4 as
     * serialNumber, and wraps them in a 0x0B frame; a null reply, or one of two bytes or fewer,
     * returns null.
     */
    public byte[] readSerialBytes()
    {
        byte[] mes = new byte[5];
        //发送给设备发送命令
        mes[0] = 0x01;
        mes[3] = 0x05;

        byte[] result = this.readerHelper.send_cmd_to_reader(mes);

        if ((result != null) && (result.length > 2))
        {
            byte[] serialBytes = new byte[4];
            System.arraycopy(result, 4, serialBytes, 0, serialBytes.length);
            serialNumber= new String(serialBytes);
            Log.d("OTGReaderDrvier", serialNumber);

            ApduFrame frameData = new ApduFrame().setCommand((byte)0x0B).setData(serialBytes).setTail((byte) 0x00);

            return frameData.toBytes();
        }


        return null;
    }

    /**
     * Opens the USB reader and records the state that checkReaderReady checks: 0 with
     * STATE_READER_CONNECTED on success, -1 with STATE_READER_NONE otherwise.
     */
    public int activateReader()
    {
        if (this.readerHelper.open())
        {
            this.readerHelper.setState(ReadIDCardDriver.STATE_READER_CONNECTED);
            return 0;
        }
        else
        {
            this.readerHelper.setState(ReadIDCardDriver.STATE_READER_NONE);
            return -1;
        }
    }

    /**
     * Sends command 0x28 and places the first 10 reply bytes at offset 6 of a 16-byte buffer,
     * giving 32 hex digits whose first twelve are zeros; a null reply returns null.
     */
    public String readDeviceId() throws IOException {
        checkReaderReady();

        ApduFrame result = readerHelper.transceive(new ApduFrame().setCommand((byte)0x28).setParam((byte)0x00).setTail((byte)0x28));

        if (result == null) {
            return null;
        }

        byte[] sid = result.getData();

        byte[] dst = new byte[0x10];
        System.arraycopy(sid, 0, dst, 6, 10);

        return ByteArrayUtil.bytesToHex(dst, 0, 0, 0x10);
    }

    /**
     * Hands the server reply from readWithTimeout to the static Reader.setKey.
     */
    public void setReaderKey(byte[] data) {
        Reader.setKey(data);
    }
}
