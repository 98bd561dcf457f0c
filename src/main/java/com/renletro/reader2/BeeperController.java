/*
 * Sounds the terminal beeper through the platform accessory manager; building it also stores the
 * accessory manager's getSpVersion value in the shared AppContext, where other code can read it.
 */
package com.renletro.reader2;

import android.content.Context;
import android.os.RemoteException;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.renletro.log.Logger;
import com.renletro.util.AppContext;

public class BeeperController {
    private PosAccessoryManager accessory;

    public BeeperController(Context context) {
        Logger.info(getClass(), "获取BeeperBinder");
        accessory = PosAccessoryManager.getDefault();
        AppContext.getInstance().spVersion = PosAccessoryManager.getDefault().getSpVersion();
        Logger.info(getClass(), "spVersion = " + AppContext.getInstance().spVersion);
    }

    public void beep(int volume, int duration, int frequency) throws RemoteException {
        Logger.info(getClass(), "beep");
        // setBeep takes duration before volume, which is the reverse of this method's parameter
        // order.
        accessory.setBeep(true, duration, volume);
    }
}
