/*
 * Detects and talks to contactless ID cards through PiccManager, while the IC-card methods do no
 * work and return false or an empty array. init must run first to obtain piccManager. findIDCard
 * then opens the reader, takes the IdCardReader singleton and starts a background poll that calls
 * the callback's onTagDiscovered with null once a card shows up within a minute. After that,
 * transceive forwards commands through idCardReader, and stopFindIDCard closes the reader.
 */
package com.renletro.reader.pos;

import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.pax.api.PiccException;
import com.pax.api.PiccManager;
import com.pax.api.PiccManager.PiccCardInfo;
import com.pax.idcard.IdCardReader;

public class BaifuPosReader implements IPOSCardReader {
    /**
     * Set by findIDCard, so transceive may only be called after a findIDCard that succeeded.
     */
    private IdCardReader idCardReader;
    /**
     * Assigned in init and used by findIDCard, the poll and stopFindIDCard, so init has to come
     * first.
     */
    PiccManager piccManager;
    String TAG = this.getClass().getName();

    /**
     * Reports success only: the callback runs on the main thread through onPostExecute and is not
     * called on timeout or error.
     */
    public void findCardInAsyncTask(final NfcAdapter.ReaderCallback nfcCallBackArg) {
        AsyncTask asyncTask = new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                boolean isFind = false;
                try {
                    long curTime = System.currentTimeMillis();
                    // Ends at the first detection or after 60,000 ms (1 * 60 * 1000), with a 30 ms
                    // pause after each miss.
                    while ((System.currentTimeMillis() - curTime) < 1 * 60 * 1000) {//超时时限一分钟
                        Log.d(TAG, "searching card...");

                        // A non-null result is the only signal that a card is present.
                        PiccCardInfo pc = piccManager.piccDetect((byte) 0x01);
                        if (pc != null) {
                            isFind = true;
                            Log.d(TAG, "CardType=" + pc.CardType);
                            break;
                        }
                        SystemClock.sleep(30);
                    }
                } catch (PiccException ex) {
                    isFind = false;
                    Log.d(TAG, "Picc errCode=" + ex.exceptionCode);
                    ex.printStackTrace();
                } catch (Throwable e) {
                    isFind = false;
                }
                return isFind;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The tag is passed as null, so callers must not expect a Tag object and should
                // use transceive instead.
                if (result && nfcCallBackArg != null) {
                    nfcCallBackArg.onTagDiscovered(null);
                }
                super.onPostExecute(result);
            }
        };
        asyncTask.execute();
    }

    @Override
    public boolean findICCard() {
        return false;
    }

    @Override
    public boolean findIDCard(NfcAdapter.ReaderCallback nfcCallBackArg) {
        // True means the poll was started, not that a card was found; the outcome arrives only
        // through the callback.
        boolean isOk = false;
        try {
            // Opened before the task starts so that piccDetect polls an open reader; a
            // PiccException here skips the task and returns false.
            piccManager.piccOpen();
            idCardReader = IdCardReader.getInstance();
            findCardInAsyncTask(nfcCallBackArg);
            isOk = true;
        } catch (PiccException ex) {
            Log.d(TAG, "Picc errCode=" + ex.exceptionCode);
            ex.printStackTrace();
        }
        return isOk;
    }

    @Override
    public void icCardPowerOff() {

    }

    @Override
    public boolean icCardPowerOn() {
        return false;
    }

    @Override
    public byte[] icCardTransmitApdu(byte[] apdu) {
        return new byte[0];
    }

    @Override
    public void init() {
        try {
            piccManager = PiccManager.getInstance();
        } catch (PiccException e) {
            Log.d(TAG, "Picc errCode=" + e.exceptionCode);
            e.printStackTrace();
        }
    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void stopFindICCard() {

    }

    @Override
    public void stopFindIDCard() {
        try {
            // Pairs with piccOpen in findIDCard.
            piccManager.piccClose();
        } catch (PiccException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] transceive(byte[] bytes) {
        // The reply is copied into an array one byte longer, whose last byte stays 0: for example
        // {1,2,3} becomes {1,2,3,0}.
        byte[] resp = idCardReader.exePiccCommand(bytes);
        int originLength = resp.length;
        byte[] ret = new byte[originLength + 1];
        System.arraycopy(resp, 0, ret, 0, resp.length);
        ret[originLength] = 0;
        return ret;
    }
}
