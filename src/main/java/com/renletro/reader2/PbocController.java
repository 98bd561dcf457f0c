/*
 * Starts and stops a PBOC card transaction on top of singleton EMV, QPBOC and application managers
 * that share AppContext state. startPboc loads any missing configuration, opens the transaction
 * bracket with Utils.beginTransaction and copies the amount, timeout and flags from the Intent
 * into AppContext. It then registers the result listener with ResultNotifier and starts card
 * detection. selectApplication resumes a flow that is waiting for an application choice. stop
 * closes the card manager, releases the EMV controller and ends the bracket.
 */
package com.renletro.reader2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.pos.sdk.card.PosCardManager;
import com.renletro.callback.PbocCallback;
import com.renletro.params.TransParams;
import com.renletro.log.Logger;
import com.renletro.card.AppManager;
import com.renletro.card.EmvController;
import com.renletro.card.QpbocTransaction;
import com.renletro.card.ResultNotifier;
import com.renletro.util.AppContext;
import com.renletro.util.ConfigHelper;
import com.renletro.util.SequenceGenerator;
import com.renletro.util.Utils;

public class PbocController {
    private AppManager appManager;
    private QpbocTransaction transactionManager;
    private EmvController flowController;
    private AppContext transState;
    private Context context;
    private boolean amountZero = false;

    public PbocController(Context context) {
        Logger.debug(getClass(), "获取一次PBOC_SERVICE！！！");
        appManager = AppManager.getInstance();
        transactionManager = QpbocTransaction.getInstance();
        flowController = EmvController.getInstance();
        transState = AppContext.getInstance();
        this.context = context;
    }

    public void stop() throws Exception {
        PosCardManager.getDefault().close();
        flowController.release();
        Utils.endTransaction();
    }

    /**
     * 选择逻辑索引应用
     */
    public void selectApplication(int appIndex) throws Exception {
        // 258: magnetic stripe card
        if (transState.cardType == 258) {
            throw new Exception("磁条卡流程直接不需要走selectApplication接口，请直接联机");
        }
        Logger.info(getClass(), "selectApplication " + appIndex);
        // appIndex is 1-based while setCurrentApp takes a 0-based index, so index 1 selects entry
        // 0.
        appManager.setCurrentApp(appIndex - 1);
        // Selection continues on the application manager's handler through message 2; this method
        // returns without waiting for it.
        appManager.getHandler().sendEmptyMessage(2);
    }

    @SuppressLint("NewApi")
    public void startPboc(int transType, Intent extras, PbocCallback listener) throws Exception {
        if (!AppContext.getInstance().isConfigLoaded()) {
            ConfigHelper.getInstance().loadConfig();
        }
        if (!AppContext.getInstance().isDeviceConfigLoaded()) {
            ConfigHelper.getInstance().loadDeviceConfig();
        }
        Utils.beginTransaction();
        TransParams params = new TransParams(extras);
        Logger.info(getClass(), ">>PBOC开始金额为 " + params.getAmount());
        // transData is reset before the new amount and sequence number are written, so no field
        // from the previous transaction remains.
        AppContext.getInstance().transData.reset();
        AppContext.getInstance().transData.amount = params.getAmount() + "";
        AppContext.getInstance().transData.sequence = SequenceGenerator.next();
        AppContext.getInstance().detectTimeout = params.getTimeout();
        Logger.info(getClass(), ">>寻卡超时时间为 " + AppContext.getInstance().detectTimeout);
        AppContext.getInstance().qpbocSupported = params.isQpboc();
        Logger.info(getClass(), ">>是否支持QPBOC为 " + AppContext.getInstance().qpbocSupported);
        ResultNotifier.getInstance().setListener(listener);
        transactionManager.setApp(transState);
        transState.transInfo.setTransType(transType);
        transState.transInfo.setAmount(String.valueOf(params.getAmount()));
        transState.transInfo.setTransParams(params);
        Logger.info(getClass(), ">>是否支持EC交易 " + params.isEcSupported());
        transState.transInfo.setEcSupported(params.isEcSupported());
        Logger.info(getClass(), "PBOC开始金额为 " + transState.transInfo.getAmount());
        // A null, empty or non-positive amount sets amountZero: "0" gives true and "100" gives
        // false. A string that is not an integer makes parseInt throw NumberFormatException out of
        // startPboc.
        if (null == transState.transInfo.getAmount() || ("").equals(transState.transInfo.getAmount()) ||
                Integer.parseInt(transState.transInfo.getAmount()) <= 0) {
            amountZero = true;
        } else {
            amountZero = false;
        }
        EmvController.processing = false;
        // The card manager is closed just before startDetect, so detection begins from a closed
        // reader.
        PosCardManager.getDefault().close();
        flowController.startDetect();
    }
}
