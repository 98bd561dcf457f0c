/*
 * Adapts a Bluetooth card reader to the CardChannel interface, so that SimCardManager can send its
 * APDUs through this object, and wraps SIM read and write operations around it. Most operations
 * share one pattern. They check the connected flag that registerBluePos sets, power the card on
 * and build a fresh SimCardManager over this channel. A finally block then calls closedReader,
 * which clears connected, so registerBluePos must be called again before the next such call. The
 * APDU-only methods skip the connection check and power the card off instead of closing the
 * reader.
 */
package sunrise.bluetooth;

import android.content.Context;
import android.util.Log;

import com.renletro.util.ByteArrayUtil;
import com.renletro.icardreader.model.IDReadCardInfo;
import com.renletro.nfc.CardChannel;
import com.renletro.nfc.SimCardManager;
import com.renletro.reader.BluetoothReader;

/**
 * 
 * 蓝牙卡阅读器
 *
 */
public class SRBtPosReader implements CardChannel
{

	private BluetoothReader reader;
	private String logTag=this.getClass().getName();
	/**
	 * Set only by registerBluePos and cleared by closedReader; the guarded operations return the
	 * no-device code while it is false.
	 */
	private boolean connected = false;
	
	public SRBtPosReader(Context context)
	{
		reader=new BluetoothReader(context);
	}
	
	/**
	 * Unlike writeIMSI, this does not close the reader, so writeSimCard can go straight on to
	 * writeMSGNumber over the same connection. The status constants are strings and are turned
	 * into ints with Integer.parseInt. An exception leaves the result at 0.
	 */
	private int writeIMSItoUnicom(String imsi)
	{
		int result = 0;
		try
		{
			if(!connected)
			{
				Log.e(logTag,"未连接写卡器");
				return Integer.parseInt(IDReadCardInfo.RES_CARD_NO_DERVICE);
			}
			else if(cardPowerOn()==false)
			{
				Log.e(logTag,"上电失败");
				return Integer.parseInt(IDReadCardInfo.RES_CARD_FAILED);
			}
			
			SimCardManager sCard = new SimCardManager(this);
			result = sCard.writeImsi(imsi);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void cardPowerOff()
	{
		reader.powerOff();
	}

	public boolean cardPowerOn()
	{
		return reader.powerOn();
	}

	/**
	 * The connected flag is cleared even when reader.close throws.
	 */
	public void closedReader()
	{
		System.out.println("关闭阅读器");
		try
		{
			reader.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		connected=false;
	}

	/**
	 * 
	 * 读取IMSI，失败：-1
	 * 
	 * @return
	 */
	public String queryImsi()
	{
		// "-1" is kept when SimCardManager throws. The early returns for the status codes still
		// run the finally block, so the reader is closed on every path.
		String revalue = "-1";
		try
		{
			if(!connected)
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			else if(cardPowerOn()==false)
				return IDReadCardInfo.RES_CARD_FAILED;
			revalue =  new SimCardManager(this).readImsi();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closedReader();
		}
		return revalue;
	}

	/**
	 * 
	 * 读取手机号码，失败：-1
	 * 
	 * @return
	 */
	public String queryPhoneNumber()
	{
		String revalue = "-1";
		try
		{
			if(!connected)
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			else if(cardPowerOn()==false)
				return IDReadCardInfo.RES_CARD_FAILED;
			
			revalue =  new SimCardManager(this).queryPhoneNumber();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closedReader();
		}
		return revalue;
	}

	/**
	 * 
	 * 读取USIMNO(卡序列号)，失败：-1
	 * 
	 * @return
	 */
	public String queryUsimNo()
	{
		String revalue="-1";
		try
		{
			if(!connected)
				return IDReadCardInfo.RES_CARD_NO_DERVICE;
			else if(cardPowerOn()==false)
				return IDReadCardInfo.RES_CARD_FAILED;
			
			revalue = new SimCardManager(this).queryUsimNumber();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closedReader();
		}
		return revalue;
	}

	/**
	 * 
	 * 读取银行卡号(APDU)
	 * 
	 * @return
	 */
	public String readBankCardNum()
	{
		// No connected check is made here. The card is powered off only after a successful
		// power-on.
		String revalue = IDReadCardInfo.RES_CARD_FAILED;
		if (cardPowerOn() == false)
		{
			revalue = IDReadCardInfo.RES_CARD_FAILED;
		}
		else
		{
			revalue  = new SimCardManager(this).readCardNumberAndExpiry();
			cardPowerOff();
		}
		return revalue;
	}

	/**
	 * 
	 * 读取卡片信息， 失败：-1
	 * 
	 * @return
	 */
	public IDReadCardInfo readCardInfo()
	{
		IDReadCardInfo info = new IDReadCardInfo();
		try
		{
			if(!connected)
			{
				info.retCode = IDReadCardInfo.RES_CARD_NO_DERVICE;
				return info;
			}
			else if(cardPowerOn()==false)
			{
				info.retCode = IDReadCardInfo.RES_CARD_FAILED;
				return info;
			}
			
			SimCardManager sCard=new SimCardManager(this);

			// A "-1" from checkCard sets CARDTYPE "1" (USIM); any other value sets "0" (SIM).
			String imsi = sCard.checkCard();
			String usimNumber = sCard.queryUsimNumber();
			if("-1".equalsIgnoreCase(imsi))
				info.CARDTYPE = "1"; //USIM卡
			else
				info.CARDTYPE = "0"; //SIM卡
			
			// Success depends only on the serial number read; the ICCID is left empty when that
			// read fails.
			if("-1".equalsIgnoreCase(usimNumber))
			{
				info.retCode = IDReadCardInfo.RES_CARD_FAILED;
				info.ICCID = "";
			}
			else
			{
				info.retCode = IDReadCardInfo.RES_CARD_SUCCESS;
				info.ICCID = usimNumber;
			}
			return info;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			info.retCode = IDReadCardInfo.RES_CARD_FAILED;
			return info;
		}
		finally
		{
			// Runs after the early returns as well, so every call leaves the reader disconnected.
			closedReader();
		}
	}
	
	/**
	 * 
	 * 读SIM卡卡号和IMSI(APDU)
	 * 
	 * @return
	 */
	public String readMobileCardInfo()
	{
		String result = "-2";
		if (cardPowerOn() == false)
		{
			result = "-2";
		}
		else
		{
			result  = new SimCardManager(this).readCardInfo();
			cardPowerOff();
		}
		return result;
	}

	/**
	 * 
	 * 读取SIM卡短信中心号码(APDU)
	 * 
	 * @return
	 */
	public String readMobileICCardSN()
	{
		String result = "-2";
		if (cardPowerOn() == false)
		{
			result = "-2";
		}
		else
		{
			SimCardManager sCard = new SimCardManager(this);
			result = sCard.readSmsCenter();
	
			cardPowerOff();
	
			// A "-1" from the full SMS-centre read triggers a second power cycle and a retry with
			// readSmsCenterShort on the same manager. If power-on fails on that retry, the result
			// is "-2".
			if (result.equals("-1"))
			{
				if (cardPowerOn() == false)
				{
					result = "-2";
				}
				else
				{
					result = sCard.readSmsCenterShort();
	
					cardPowerOff();
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * 读取卡序列号
	 * 
	 * @param result
	 * @return
	 */
	public int readSimICCID(byte[] result)
	{
		// The ICCID bytes, in the platform default charset, are copied to the start of the
		// caller's buffer, which must be at least that long. Returns 1 for CARDTYPE "1", 0 for "0"
		// and -1 otherwise. An overflowing copy is caught and also gives -1. readCardInfo closes
		// the reader first.
		try
		{
			IDReadCardInfo info = readCardInfo();
			if (info.retCode.equals(IDReadCardInfo.RES_CARD_SUCCESS))
			{
				if (info.CARDTYPE.equals("1"))// USIM
				{
					byte[] temp = info.ICCID.getBytes();
					System.arraycopy(temp, 0, result, 0, temp.length);
					return 1;
				}
				else if (info.CARDTYPE.equals("0"))// SIM
				{
					byte[] temp = info.ICCID.getBytes();
					System.arraycopy(temp, 0, result, 0, temp.length);
					return 0;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/** 注册蓝牙设备 */
	public boolean registerBluePos(String address)
	{
		connected = reader.connect(address);
		return connected;
	}
	
	//底层消息传输
	@Override
	public byte[] transmitCard(byte[] apdu)
	{
		byte[] returnMsg;
		// reader.transmit takes and returns hex strings, so the APDU is hex-encoded here and the
		// reply decoded back to bytes.
		String cmd=ByteArrayUtil.bytesToHex(apdu, 0, 0,apdu.length);
		
		String retMsg=reader.transmit(cmd);
		Log.d(logTag,cmd);
		returnMsg= ByteArrayUtil.hexToBytes(retMsg);
		return returnMsg;
	}

	/** 写IMSI号 */
	public int writeIMSI(String imsi)
	{
		try
		{
			if(!connected)
				return Integer.parseInt(IDReadCardInfo.RES_CARD_NO_DERVICE);
			else if(cardPowerOn()==false)
				return Integer.parseInt(IDReadCardInfo.RES_CARD_FAILED);
			SimCardManager sCard = new SimCardManager(this);
			return sCard.writeImsi(imsi);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closedReader();
		}
		// Reached only after an exception; finally has already closed the reader.
		return 0;
	}

	/** 写信息中心号 */
	public int writeMSGNumber(String MSGNumber,byte number)
	{
		try
		{
			if(!connected)
			{
				Log.e(logTag,"未连接写卡器");
				return Integer.parseInt(IDReadCardInfo.RES_CARD_NO_DERVICE);
			}
			else if(cardPowerOn()==false)
			{
				Log.e(logTag,"上电失败");
				return Integer.parseInt(IDReadCardInfo.RES_CARD_FAILED);
			}
			
			SimCardManager sCard=new SimCardManager(this);
			return sCard.writeMsgNumber(MSGNumber, number);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			closedReader();
		}
		return 0;
	}

	/**
	 * 
	 * 写移动ST卡，APDU
	 * 
	 * @param parm
	 * @return
	 */
	public String writeMobileCard(String parm)
	{
		String result = "-2";
		if (cardPowerOn() == false)
		{
			result = "-2";
		}
		else
		{
			SimCardManager sCard = new SimCardManager(this);
			result = sCard.writeMobileCard(parm);
			cardPowerOff();
		}
		return result;
	}
	
	

	public boolean writeSimCard(String imsi, String smsNo) {
		
		System.out.println("写入IMSI:"+imsi+",smsNo:"+smsNo); 
		
		// The message number is written only after the IMSI write returned 1. The IMSI step leaves
		// the reader open, and writeMSGNumber closes it; a failed IMSI write closes it here.
		if (writeIMSItoUnicom(imsi) != 1)
		{
			closedReader();
			return false;
		}
		// Index byte 0 is passed. The write counts as success only if writeMSGNumber returns 1,
		// and that call closes the reader either way.
		return writeMSGNumber(smsNo,(byte)0)==1;
		
	}
	
	
	/**
	 * 写卡
	 * 
	 * @param script
	 * @param iccid
	 *            ：ICCID
	 * @param imsi
	 *            ：IMSI
	 * @param number
	 *            ：号码
	 * <br />
	 *            <b>读写器写卡完成失败信息码;</b> <br />
	 *            0：写卡成功 <br />
	 *            -2：写卡过程失败 <br />
	 *            -3：没有找到卡片或设备未连接 <br />
	 *            -4：发送APDU命令失败 <br />
	 *            其他为写卡前商户系统订单编号
	 */
	public String writeScaleCard(String script, String iccid, String imsi,
			String number) {
		
		String result ="-3";
		try {
			if(!connected)
				return "-3";
			else if(cardPowerOn()==false)
				return "-3";
					
			SimCardManager sCard=new SimCardManager(this);
			String str = sCard.writeCard(script, iccid, imsi, number);
			Log.d("DEBUG", str+"");
			if("0".equals(str))  //如果写卡成功
			{
				result =  "0";
			}
			else
			{
				// Any result other than "0" is split on "||" and its second field is used as the
				// status. For example, "x||-4" gives "-4" and "x||57" gives "57". A reply without
				// "||" throws, which is caught, and result stays "-3".
				String[] strs = str.split("\\|\\|");
				String sResult = strs[1];	
				// The nested checks give "-2", "-4" and "-3" as themselves, and any other second
				// field, per the header an order number, passes through unchanged.
				if(!"-2".equals(sResult))//如果是-2则表示写卡失败需要重新写卡
				{
					if(!"-4".equals(sResult))//如果等于-4表示发送APDU命令失败
					{
						if("-3".equals(sResult))//如果等于-3表示没有检测到卡
							result = "-3";
						else
							result = sResult;
					}
					else
					{
						result = "-4";	
					}
				}
				else
				{
					result = "-2";
				}	
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			closedReader();
		}
		return result;
	}
	
}
