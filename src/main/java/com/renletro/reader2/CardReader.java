/*
 * Drives contactless card detection and APDU exchange through the platform card manager.
 * openAndDetectCard first resets any earlier session through close, then writes RF register
 * values, opens the reader, registers the shared event listener and starts detection. The result
 * arrives later on that listener, which removes itself and passes the result to the stored
 * CardCallback. Once a card is found, transmitApdu exchanges commands with it, and close writes
 * the register value back and shuts the reader.
 */
package com.renletro.reader2;

import android.content.Context;
import android.os.Bundle;

import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.utils.PosByteArray;
import com.renletro.callback.CardCallback;
import com.renletro.log.Logger;

import java.util.concurrent.CountDownLatch;

public class CardReader {

    private String cardType = "";

    PosCardManager cardManager;

    private PosAccessoryManager accessoryManager;

    CardCallback callback = null;

    private boolean detecting = false;

    private Context context;

    private CountDownLatch latch = null;

    private final int valueSixteen = 0x10;
    private final int valueSeventeen = 0x11;
    private final int valueEighteen = 0x12;
    private final int valueTwentyOne = 0x15;
    private final int valueTwentyTwo = 0x16;
    private final int valueTwentyThree = 0x17;
    private final int valueSix = 6;
    private final int valueSeven = 7;
    private final int valueZero = 0;
    private final int valueOne = 1;
    private final int valueTwo = 2;
    private final int valueThree = 3;
    private final int valueFour = 4;
    private final int valueFive = 5;
    private final int valueSixB = 6;
    private final int valueSevenB = 7;
    private final int valueEight = 8;
    private final int valueNine = 9;


    public CardReader(Context context) {
        cardManager = PosCardManager.getDefault();
        accessoryManager = PosAccessoryManager.getDefault();
        this.context = context;
    }


    /**
     * Writes 0xf8 to both RF registers, detaches the listener and returns the card manager's close
     * status. openAndDetectCard calls this first, so every detection starts from a closed reader.
     */
    public int close() {
        setRfRegister(0xf8);
        cardManager.unregisterListener(eventListener);
        int ret = cardManager.close();
        return ret;
    }

    /**
     * SidCardTransmitCmd fills a fresh PosByteArray with the response; it is returned on status 0,
     * and any other status returns null, so callers must check for null.
     */
    public PosByteArray transmitApdu(byte[] apdu) {
        PosByteArray posByteArray = new PosByteArray();
            Logger.info(this.getClass(), ">>>>  apdu with " + cardType);
            int ret = cardManager.SidCardTransmitCmd(apdu, posByteArray);
            Logger.info(getClass(), "transmitApduToCard = " + ret);
            if (ret == 0) {
                return posByteArray;
            } else {
                return null;
            }
    }

    /**
     * Both registers always receive the same value: 0 while detecting and 0xf8 on close.
     */
    public void setRfRegister(int value) {
        accessoryManager.setRFRegister(61, 39, value);
        accessoryManager.setRFRegister(62, 39, value);
    }

    /**
     * 打开感应设备并且寻卡
     */
    public void openAndDetectCard(int timeout, CardCallback callback) {
        Logger.info(getClass(), "openIDCardAndDetect");
        close();
        setRfRegister(valueZero);
        cardManager.registerListener(eventListener);
        this.callback = callback;
        Bundle bundleOption = new Bundle();

        int ret = cardManager.open(valueTwo, bundleOption);
        Logger.info(getClass(), "open卡片监听 " + ret);
        Bundle bundle = new Bundle();
        bundle.putInt("picccard-mode", valueOne);
        // The detect status is logged. When it is nonzero, the listener is removed and the status
        // goes to the callback as a detect error.
        ret = cardManager.detectCard(bundle, timeout);
        Logger.info(getClass(), "detectCard卡片监听 " + ret);
        // cardType is read only by the log line in transmitApdu.
        cardType = "cpu";
        if (ret != 0) {
            cardManager.unregisterListener(eventListener);
            callback.onError(ret, "寻卡出错");
        }
    }

    /**
     * One listener is shared by every detection. The detection and error handlers unregister it
     * before calling the callback, so it stops receiving events once a result is delivered; onInfo
     * only logs.
     */
    PosCardManager.EventListener eventListener = new PosCardManager.EventListener() {
        @Override
        public void onCardDetected(PosCardManager manager, int type) {
            Logger.info(this.getClass(), "onCardDetected =  " + type);
            cardManager.unregisterListener(eventListener);
            callback.onSuccess(type);
        }

        @Override
        public void onError(PosCardManager manager, int error, int extra) {
            Logger.info(this.getClass(), "onError =  " + error + " " + extra);
            cardManager.unregisterListener(eventListener);
            // Error code 1 gets the timeout message, and every other code gets the general
            // detection-error message.
            if (error == valueOne) {
                callback.onError(error, "寻卡超时");
            } else {
                callback.onError(error, "寻卡出错");
            }
        }

        @Override
        public void onInfo(PosCardManager manager, int what, int extra) {
            Logger.info(this.getClass(), "onInfo =  " + what + " " + extra);
        }
    };

}
