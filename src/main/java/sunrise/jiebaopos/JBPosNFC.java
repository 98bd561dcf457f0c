/*
 * Implements IPOSCardReader on a POS terminal SDK. findIDCard opens the default PosCardManager,
 * registers mListener and starts contactless detection with a timeout. When a card is found, the
 * listener fires the stored NfcAdapter.ReaderCallback once with a null tag, then clears it and the
 * bank-card callback. After that, the icCard methods reset, exchange APDUs with and remove the
 * card, while transceive sends raw commands and flattens the TLV reply. init sets an RF register
 * and opens a printer, whose listener and parameters the printing helpers share. A missing SDK is
 * logged rather than thrown.
 */
package sunrise.jiebaopos;

import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.printer.PosPrinter;
import com.pos.sdk.utils.PosByteArray;
import com.pos.sdk.utils.PosTlv;
import com.renletro.util.ByteArrayUtil;
import com.renletro.reader.ReaderLogger;
import com.renletro.reader.pos.IPOSCardReader;

public class JBPosNFC implements IPOSCardReader{
	
	String TAG = this.getClass().getName();
    private PosPrinter mPrinter;
    /**
     * Zero means the 60000 ms default. findIDCard resets it to 0 after each detection, so a custom
     * value applies to one detection only.
     */
    private int timeoutMs = 0;
    private PosPrinter.Parameters param = null;
    private IJBPOSBankCardCallback ijbposBankCardCallback;
    /**
     * Replaced only when findIDCard gets a non-null callback, and cleared after the first
     * detection, so each callback fires at most once.
     */
    NfcAdapter.ReaderCallback nfcCallBack = null;

    private PosCardManager mPosCardManager;

    //定义检卡事件监听器
    private PosCardManager.EventListener mListener = new PosCardManager.EventListener() {
        @Override
        public void onInfo(PosCardManager posCardManager, int what, int extra) {
        	 Log.d(TAG, "onInfo what=" + what + ", extra= " + extra);
        }

        @Override
        public void onError(PosCardManager posCardManager, int what, int extra) {
            Log.d(TAG, "onError what= " + what + ", extra= " + extra);
        }

        @Override
        public void onCardDetected(PosCardManager posCardManager, int category) {
            Log.d(TAG, "onCardDetected category=" + category);
            // The tag argument is always null, so receivers must treat this purely as a
            // card-present signal.
            if(nfcCallBack != null)
            	nfcCallBack.onTagDiscovered(null);
            nfcCallBack = null;
            setBankCardCallback(null);
        }
    };
    
    public JBPosNFC(){
    }

    public JBPosNFC(PosCardManager mPosCardManager) {
        this.mPosCardManager = mPosCardManager;
    }

	@Override
	public boolean findICCard() {
		// Reuses the stored callback, which is null after a detection, in which case no callback
		// fires.
		return findIDCard(nfcCallBack);
	}

	@Override 
	public boolean findIDCard(NfcAdapter.ReaderCallback callBack) {
		boolean isResult = false; 
		try {
			// Replaces any manager passed to the constructor.
			mPosCardManager = PosCardManager.getDefault();
			if (mPosCardManager != null) 
			{
				// Unregisters the listener and closes any earlier session before reopening, so
				// repeated calls do not stack listeners.
				stopFindIDCard();
				int retCode = mPosCardManager.open(7, null);
				// Detection starts only when open returns 0; otherwise the method returns false.
				if (retCode == 0) 
				{
					if (callBack != null)
						nfcCallBack = callBack;
					mPosCardManager.registerListener(mListener);
					
					int mTimeoutMs = 60000;
					if(timeoutMs != 0)
						mTimeoutMs = timeoutMs;
					Bundle bundle = new Bundle();
					bundle.putInt("picccard-mode", 1);
					mPosCardManager.detectCard(bundle, mTimeoutMs);
					timeoutMs = 0;
					isResult =  true;
				}
			}
		} catch (ExceptionInInitializerError e) {
			e.printStackTrace();
			Log.d(TAG, "not shengben_pos");
			return false;
		} catch (NoClassDefFoundError e) {
			Log.d(TAG, "no shengben_pos");
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isResult;
	}

	@Override
	public void icCardPowerOff() {
		Bundle bundle = new Bundle();
		bundle.putString("picccard-mode", "h");
		mPosCardManager.removeCard(bundle);
	}

	@Override
	public boolean icCardPowerOn() {
		boolean iscon = false;
		// A reset status of 0 counts as powered on.
		if(mPosCardManager.resetCard() == 0){
			iscon =  true;
		}
		return iscon;
	}

	@Override
	public byte[] icCardTransmitApdu(byte[] apdu) {
		byte[] result = null;
		try {
			if (mPosCardManager != null) {
				PosByteArray recvData = new PosByteArray();
				PosByteArray SW = new PosByteArray();
				mPosCardManager.transmitApduToCard(apdu, apdu.length,recvData ,SW);
				// The reply is the data bytes followed by the status bytes. For example, 3 data
				// bytes and 2 status bytes give a 5-byte array. Without data, only the status
				// bytes are returned. An exception yields null.
				if (recvData.buffer != null) {
					result = new byte[recvData.buffer.length + SW.buffer.length];
					System.arraycopy(recvData.buffer, 0, result, 0, recvData.buffer.length);
					System.arraycopy(SW.buffer, 0, result, recvData.buffer.length, SW.buffer.length);
				}else {
					result= SW.buffer;
				}
				ReaderLogger.writeLog(ByteArrayUtil.bytesToHex(result, 0, 0, result.length));// 基层消息 阅读器日志
			}
		} catch (Exception e) {
			ReaderLogger.writeLog(e.getMessage());
			if (result != null)
				ReaderLogger.writeLog(ByteArrayUtil.bytesToHex(result, 0, 0, result.length));// 基层消息 阅读器日志
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void init() {
		try {
			PosAccessoryManager.getDefault().setRFRegister(0x3E, 0x27, 0);
			if(PosPrinter.getNumberOfPrinters() > 0) {
				mPrinter = PosPrinter.open();
			    mPrinter.setOnEventListener(mPrintListener);
				param = mPrinter.getParameters();	
			}
		} catch (Exception e) {
			Log.d(TAG, "no shengben_pos" + e.toString());
		} catch (NoClassDefFoundError e) {
			Log.d(TAG, "no shengben_pos" + e.getMessage());
		}
	}

	@Override
	public boolean isConnected() {
		// Always true; no connection state is tracked.
		return true;
	}

	@Override
	public void stopFindICCard() {
		stopFindIDCard();
	}

	@Override
	public void stopFindIDCard() {
		if (mPosCardManager != null) {
			mPosCardManager.unregisterListener(mListener);
			mPosCardManager.close();
		}
	}

	@Override
	public byte[] transceive(byte[] apdu) {
		try {
			byte[] response = null;
			if (mPosCardManager != null) {
				PosByteArray recvData = new PosByteArray();
				mPosCardManager.SidCardTransmitCmd(apdu, recvData);
				// Each TLV object's value is appended to a 3096-byte scratch buffer. The total is
				// trimmed to retLen and then copied into an array one byte longer, ending in a
				// zero byte. For example, values of 4 and 2 bytes give a 7-byte result. A null
				// manager or any exception returns null.
				PosTlv tlv = new PosTlv(recvData.buffer, 0, recvData.buffer.length);
				int retLen = 0;
				byte[] recvBuffer = new byte[3096];
				if (tlv != null) {

					while (tlv.isValidObject()) {
						byte[] newRecvBuffer = tlv.getData();

						System.arraycopy(newRecvBuffer, 0, recvBuffer, retLen,
								newRecvBuffer.length);
						retLen += tlv.getData().length;

						tlv.nextObject();
					}
				}
				response = new byte[retLen];
				System.arraycopy(recvBuffer, 0, response, 0, response.length);
				recvBuffer = response;
				response = new byte[recvBuffer.length + 1];
				System.arraycopy(recvBuffer, 0, response, 0, response.length - 1);
			}
			return response;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void setBankCardCallback(IJBPOSBankCardCallback ijbposBankCardCallback) {
		this.ijbposBankCardCallback = ijbposBankCardCallback;
	}

	
	/**
	 * Requires init to have opened a printer. It applies the saved parameters, clears the cache,
	 * adds only the non-empty text and image path, then prints.
	 */
	private void printTextAndImage(String text,String imgPath){

        try{
            mPrinter.setParameters(param);
            mPrinter.cleanCache();

            if((text!=null)&&(!text.equals(""))){
                mPrinter.addTextToCurCache(text);
            }
            
            if((imgPath!=null)&&(!imgPath.equals(""))){
            	mPrinter.addBmpToCurCache(imgPath);
            }
	          
	            mPrinter.print(); 	 
        }catch  (Exception e){
            e.printStackTrace();
        }
    }
    
    private PosPrinter.EventListener mPrintListener = new PosPrinter.EventListener() {
        @Override
        public void onInfo(PosPrinter posPrinter, int what, int extra) {
            Log.i(TAG, "onInfo: what= " + what + ", extra= " + extra);
        }

        @Override
        public void onError(PosPrinter posPrinter, int what, int extra) {
            // Codes 1 and 2 log the same message.
            switch (what) {
                case 1:
                    Log.e(TAG, "PRINTER_ERROR: PRINTER_ERROR_NO_PAPER");
                    break;
                case 2:
                    Log.e(TAG, "PRINTER_ERROR: PRINTER_ERROR_NO_PAPER");
                    break;
                default:
                    Log.e(TAG, "PRINTER_ERROR: " + what);
                    break;
            }
        }

        @Override
        public void onCursorChanged(PosPrinter posPrinter, int x, int y,
                                    int lastX, int lastY) {
            Log.d(TAG, "onCursorChanged: x= " + x + ", y= , lastX= , lastY=" + lastY);
        }
    };
      
    /**
     * The printer is set to null after release, so a repeated call does nothing.
     */
    private void deviceTurnOff() {
    	if(mPrinter != null){
    		mPrinter.setOnEventListener(null);
    		mPrinter.release();
    		mPrinter = null;
    	}
    }

}
