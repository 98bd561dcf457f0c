/*
 * Drives a card reader that lives in another app, reached over a bound service interface. init
 * binds by action and package; Myconn sets iService once the connection arrives and clears it on
 * disconnect, so service calls work only after that asynchronous step. findIDCard starts a
 * background task that waits 200 ms, calls rfidOpenEx, treats a positive ret[1] as a found card
 * and reports it to the callback with a null tag on the main thread. transceive sends commands
 * through rfidApduEx and unpacks the length-prefixed reply, while stopFindIDCard closes through
 * rfidCloseEx and unBind releases the binding. The IC-card methods do no work.
 */
package com.renletro.reader.pos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;

import com.yifengcom.yfpos.service.IService;

public class YifengPosReader implements IPOSCardReader {
    private String TAG = this.getClass().getName().toString();
    private Context context;
    public Myconn myconn;
    /**
     * True when bindService accepted the request; iService may still be null until
     * onServiceConnected runs.
     */
    public boolean isBind = false;
    /**
     * Null before the connection and after a disconnect; findCardInAsyncTask and transceive call
     * it directly, so their catch blocks turn a missing service into not found or a null reply.
     */
    public IService iService;

    public YifengPosReader(Context context) {
        this.context = context;
    }

    public void bind() {
        Intent intent = new Intent();
        intent.setAction("com.yifeng.aidl");
        intent.setPackage("com.yifengcom.yfpos");
        myconn = new Myconn();
        // bindService returns at once, and the connection is delivered later to Myconn.
        isBind = context.bindService(intent, myconn, Context.BIND_AUTO_CREATE);
        if (isBind) {
            System.out.println("绑定成功");

        } else {
            System.out.println("绑定失败");
        }
    }

    public void findCardInAsyncTask(final NfcAdapter.ReaderCallback nfcCallBackArg) {
        AsyncTask asyncTask = new AsyncTask<Object, Object, Boolean>() {

            @Override
            protected Boolean doInBackground(Object... params) {
                boolean isFind = false;
                try {
                    // Waits 200 ms before the first service call; an interrupt is logged and the
                    // task carries on.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                try {
                    // Only ret decides the result below; a reply shorter than two bytes throws and
                    // counts as not found.
                    byte[] ret  = iService.rfidOpenEx(0x3c);
                    byte[] buf = new byte[]{0x1d, 0x00, 0x00, 0x00, 0x00, 0x00, 0x08, 0x01, 0x08};
                    // Its reply is discarded and does not affect isFind.
                    iService.rfidApduEx(buf, 0x02);
                    // ret[1] is a signed byte, so values 0x80 to 0xFF read as negative and also
                    // give false.
                    if (ret[1] > 0) {
                        isFind = true;
                    } else {
                        isFind = false;
                    }
                } catch (RemoteException e) {
                    isFind = false;
                    e.printStackTrace();
                } catch (Exception e) {
                    isFind = false;
                    e.printStackTrace();
                } catch (Throwable e) {
                    isFind = false;
                }
                return isFind;
            }

            @Override
            protected void onPostExecute(Boolean result) {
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
        findCardInAsyncTask(nfcCallBackArg);
        // Always true; whether a card was found is reported only through the callback.
        return true;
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
        bind();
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
            if (iService != null) {
                // Skips the close when no service is connected.
                iService.rfidCloseEx();
            }
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        }
    }

    @Override
    public byte[] transceive(byte[] bytes) {
        byte[] ret = null;
        try {
            byte[] resp = iService.rfidApduEx(bytes, 0x02);
            // response starts with a little-endian 2-byte length
            int len = resp[0] & 0xff;
            len += (resp[1] & 0xff) * 256;
            ret = new byte[len + 1];
            System.arraycopy(resp, 2, ret, 0, len);
            ret[len] = 0;
        } catch (RemoteException remoteException) {
            remoteException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
        }
        return ret;
    }

    public void unBind() {
        if (myconn != null) {
            try {
                context.unbindService(myconn);
                System.out.println("解除绑定");
                isBind = false;
                // Cleared so that calling unBind again does nothing.
                myconn = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the binder from bindService and keeps iService in step with the connection state.
     */
    class Myconn implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in an IService proxy for the calls above.
            iService = IService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iService = null;
        }
    }
}
