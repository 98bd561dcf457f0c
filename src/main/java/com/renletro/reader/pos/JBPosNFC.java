/*
 * Detection runs asynchronously. findIDCard stores the callback and asks the shared card reader to
 * open and detect within a 60000 timeout. On success the stored callback gets
 * onTagDiscovered(null) once and is then cleared; on error the reader is closed. findICCard reuses
 * that same path with whatever callback is still stored. Both transceive and icCardTransmitApdu
 * return the card's reply as a plain byte array, and transceive appends a trailing zero byte.
 */
package com.renletro.reader.pos;

import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.util.Log;

import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;
import com.renletro.callback.CardCallback;
import com.renletro.util.ByteArrayUtil;
import com.renletro.reader.ReaderLogger;
import com.renletro.reader2.ReaderManager2;

/**
 * Reads ID cards through ReaderManager2's card reader; the IC-card methods go through
 * mPosCardManager, which init assigns.
 */
public class JBPosNFC implements IPOSCardReader {
    String TAG = this.getClass().getName();
    private PosCardManager mPosCardManager;
    /**
     * Holds the callback from findIDCard until onSuccess clears it, so a later success without a
     * new findIDCard call notifies no one.
     */
    NfcAdapter.ReaderCallback nfcCallBack = null;

    @Override
    public boolean findICCard() {
        // When no callback is stored, detection still runs but nothing is notified.
        return findIDCard(nfcCallBack);
    }

    @Override
    public boolean findIDCard(NfcAdapter.ReaderCallback nfcCallBackArg) {
        nfcCallBack = nfcCallBackArg;
        try {
            // Returns at once; the result arrives later through this CardCallback.
            ReaderManager2.getInstance().getCardReader().openAndDetectCard(60000, new CardCallback() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.d(TAG, "身份证寻卡失败");
                    try {
                        // Closes the reader after any detection error; a failure to close is only
                        // logged.
                        ReaderManager2.getInstance().getCardReader().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(int result) {
                    Log.d(TAG, "身份证寻卡成功");
                    if (nfcCallBack != null) {
                        nfcCallBack.onTagDiscovered(null);
                    }
                    // Cleared so the callback fires at most once for each findIDCard call.
                    nfcCallBack = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Only an Exception while starting detection gives false; any other Throwable falls
            // through to true.
            return false;
        } catch (Throwable e) {
        }
        return true;

    }

    @Override
    public void icCardPowerOff() {
        Bundle bundle = new Bundle();
        // removeCard takes its options through a Bundle, and this key/value pair is the only
        // option sent.
        bundle.putString("picccard-mode", "h");
        mPosCardManager.removeCard(bundle);
    }

    @Override
    public boolean icCardPowerOn() {
        // Power-on counts as successful only when resetCard returns 0.
        return mPosCardManager.resetCard() == 0;
    }

    @Override
    public byte[] icCardTransmitApdu(byte[] apdu) {
        // Stays null when init has not run or when the transmit throws before ret is set.
        byte[] ret = null;
        try {
            if (mPosCardManager != null) {
                PosByteArray output = new PosByteArray();
                PosByteArray sw = new PosByteArray();
                mPosCardManager.transmitApduToCard(apdu, apdu.length, output, sw);
                // Reply data comes first and status bytes last: output {1,2} and sw {3,4} give
                // {1,2,3,4}; with no output, only the status bytes are returned.
                if (output.buffer != null) {
                    ret = new byte[output.buffer.length + sw.buffer.length];
                    System.arraycopy(output.buffer, 0, ret, 0, output.buffer.length);
                    System.arraycopy(sw.buffer, 0, ret, output.buffer.length, sw.buffer.length);
                } else {
                    ret = sw.buffer;
                }
                ReaderLogger.writeLog(ByteArrayUtil.bytesToHex(ret, 0, 0, ret.length));
            }
        } catch (Exception e) {
            ReaderLogger.writeLog(e.getMessage());
            if (ret != null) {
                ReaderLogger.writeLog(ByteArrayUtil.bytesToHex(ret, 0, 0, ret.length));
            }
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void init() {
        mPosCardManager = PosCardManager.getDefault();
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void stopFindICCard() {
        // IC and ID searches share one stop path.
        this.stopFindIDCard();
    }

    @Override
    public void stopFindIDCard() {
    }

    @Override
    public byte[] transceive(byte[] bytes) {
        byte[] ret = null;
        try {
            byte[] buffer = ReaderManager2.getInstance().getCardReader().transmitApdu(bytes).buffer;
            // One spare byte; new arrays are zero-filled, so a reply of {1,2} is returned as
            // {1,2,0}, and ret stays null if the transmit throws.
            ret = new byte[buffer.length + 1];
            System.arraycopy(buffer, 0, ret, 0, ret.length - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
