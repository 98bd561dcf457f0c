/*
 * Drives card detection on the EMV core. startDetect builds a device mask from the card
 * configuration and transaction type, registers a shared listener, and asks the core to detect a
 * card within a timeout. The listener handles the first detected card: it records the card type in
 * the shared AppContext, unregisters itself and reports through ResultNotifier. Contactless cards
 * then continue into dealWithPiccEvent, magstripe tracks are read into a packet, and chip cards
 * post a message to the AppManager handler. getInstance must run first, because it sets the
 * comService that every other path reads.
 */
package com.renletro.card;

import android.content.Intent;

import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.renletro.log.Logger;
import com.renletro.model.CardStatus;
import com.renletro.model.MagCardPacket;
import com.renletro.model.OnlineResult;
import com.renletro.model.PiccPacket;
import com.renletro.reader2.ReaderManager2;
import com.renletro.util.AppContext;
import com.renletro.util.CardNumberUtil;
import com.renletro.util.DeviceConfig;
import com.renletro.util.ByteArrayUtil;

public class EmvController
{
  private static EmvController instance = null;
  /**
   * Null until startDetect fetches it, and reset to null by release, so the listener's magstripe
   * reads depend on a prior startDetect.
   */
  static PosEmvCoreManager emvManager = null;
  static AppContext comService = null;
  static AppManager appManager = AppManager.getInstance();
  private static QpbocTransaction qpbocTransaction = QpbocTransaction.getInstance();
  /**
   * Public and static; this class only ever sets it to true, on the first detection.
   */
  public static boolean processing = false;
  /**
   * One shared instance; each reporting path unregisters this same object so the core stops
   * calling back for the current detection.
   */
  static PosEmvCoreManager.EventListener eventListener = new PosEmvCoreManager.EventListener()
	{
    public void onCardDetected(PosEmvCoreManager manager, int type)
    {
      Logger.info(getClass(), "onCardDetected = " + type);
      // While processing is already true, a repeated detection skips the switch and only reaches
      // the final log.
      if (!EmvController.processing)
      {
        EmvController.processing = true;
        switch (type)
        {
        // An unrecognised type reports nothing but still leaves processing set.
        default: 
          break;
        case 1: 
          EmvController.comService.cardType = 259;
          
          AppContext.getInstance().transLog.cardKind = "icc";
          
          EmvController.comService.transInfo.setCardStatus(CardStatus.ICC);
          Logger.info(getClass(), "icc");
          
          PosEmvCoreManager.getDefault().unregisterListener(EmvController.eventListener);
          // The card is reported with type 259 and no intent, followed by a type 2 notification.
          // Message 1 to the AppManager handler hands further chip processing on. The return skips
          // the final log.
          ResultNotifier.getInstance().notifyResult(1, Integer.valueOf(259), null);
          
          ResultNotifier.getInstance().notifyResult(2);
          
          EmvController.appManager.getHandler().sendEmptyMessage(1);
          return;
        case 2: 
          EmvController.comService.cardType = 260;
          
          AppContext.getInstance().transLog.cardKind = "picc";
          
          EmvController.comService.transInfo.setCardStatus(CardStatus.PICC);
          Logger.debug(getClass(), "已检测到 PICC ");
          
          // The contactless packet starts from an empty intent and carries only the card type.
          PiccPacket piccPacket = new PiccPacket(new Intent());
          piccPacket.setCardType(260);

          PosEmvCoreManager.getDefault().unregisterListener(EmvController.eventListener);
          ResultNotifier.getInstance().notifyResult(1, Integer.valueOf(260), piccPacket.toIntent());
          // Any exception from the contactless flow becomes an error notification with state PBOC
          // and code 65297 instead of escaping the core callback.
          try
          {
            EmvController.dealWithPiccEvent();
          }
          catch (Exception e)
          {
            Logger.debug(getClass(), "dealWithPiccEvent检测到异常 ");
            Intent intent = new Intent();
            intent.putExtra("state", "PBOC");
            intent.putExtra("code", 65297);
            ResultNotifier.getInstance().notifyResult(0, intent, null);
          }
          break;
        case 4: 
          EmvController.comService.cardType = 258;
          
          AppContext.getInstance().transLog.cardKind = "mag";

          // flag[0] marks track 2 as present and flag[1] track 3; track holds tracks 1 to 3 as
          // strings, with null where a read returned nothing.
          boolean[] flag = new boolean[2];
          Intent intent = new Intent();
          MagCardPacket magPacket = new MagCardPacket(intent);
          String[] track = new String[3];
          byte[] value = EmvController.emvManager.EmvReadMagData(1);
          if (value != null) {
            track[0] = new String(value);
          }
          byte[] value2 = EmvController.emvManager.EmvReadMagData(2);
          // Without track 2 there is no card number, so the device is released and the card is
          // reported with both flags false and no track data.
          if (value2 == null)
          {
            EmvController.emvManager.EmvDevRelease();
            flag[0] = false;
            flag[1] = false;
            magPacket.setTrackFlags(flag);
            PosEmvCoreManager.getDefault().unregisterListener(EmvController.eventListener);
            ResultNotifier.getInstance().notifyResult(1, Integer.valueOf(258), magPacket.toIntent());
          }
          else
          {
            track[1] = new String(value2);
            
            Logger.info(getClass(), "磁道数据长度为:" + value2.length);
            magPacket.setTrack2(new String(value2));
            // The expiry date, service code and card number are all derived by CardNumberUtil from
            // the raw track 2 bytes, using their full length.
            magPacket.setExpiryDate(CardNumberUtil.getExpiryDate(value2));
            magPacket.setServiceCode(CardNumberUtil.getServiceCode(value2));
            flag[0] = true;
            byte[] value3 = EmvController.emvManager.EmvReadMagData(3);
            if (value3 != null)
            {
              magPacket.setTrack3(new String(value3));
              track[2] = new String(value3);
              flag[1] = true;
            }
            else
            {
              flag[1] = false;
            }
            magPacket.setTrackFlags(flag);
            magPacket.setCardNumber(CardNumberUtil.getCardNumber(value2, value2.length));
            Logger.debug(getClass(), "磁条卡maskcardno = " + CardNumberUtil.maskCardNumber(CardNumberUtil.getCardNumber(value2, value2.length), true));
            // The packet carries the masked number, while transInfo receives the full number.
            magPacket.setMaskedCardNumber(CardNumberUtil.maskCardNumber(CardNumberUtil.getCardNumber(value2, value2.length), true));
            EmvController.comService.transInfo.setCardNumber(
              CardNumberUtil.getCardNumber(value2, value2.length));
            magPacket.setTrackFlags(flag);
            magPacket.setTracks(track);
            PosEmvCoreManager.getDefault().unregisterListener(EmvController.eventListener);
            
            // The card info is stored in the transaction log and the event logged before the
            // caller is notified.
            AppContext.getInstance().transLog.cardInfo = magPacket.getCardInfo();
            
            ReaderManager2.getInstance().logEvent(AppContext.getInstance().transLog.build());

            ResultNotifier.getInstance().notifyResult(1, Integer.valueOf(258), magPacket.toIntent());
          }
          break;
        }
      }
      Logger.debug(getClass(), "unregisterListener");
    }
      
    // Every error unregisters the listener and marks the card type 257; only what == 1 reports
    // code -8, all other values report 170.
    public void onError(PosEmvCoreManager manager, int what, int extra)
    {
      Logger.info(getClass(), "onError = " + what);
      Intent intent = new Intent();
      switch (what)
      {
      case 2: 
        PosEmvCoreManager.getDefault().unregisterListener(EmvController.eventListener);
        EmvController.comService.cardType = 257;
        intent.putExtra("state", "PBOC");
        intent.putExtra("code", 170);
        Logger.info(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
        ResultNotifier.getInstance().notifyResult(0, intent);
        break;
      case 1: 
        PosEmvCoreManager.getDefault().unregisterListener(EmvController.eventListener);
        EmvController.comService.cardType = 257;
        intent.putExtra("state", "PBOC");
        intent.putExtra("code", -8);
        Logger.info(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
        ResultNotifier.getInstance().notifyResult(0, intent);
        break;
      default: 
        PosEmvCoreManager.getDefault().unregisterListener(EmvController.eventListener);
        EmvController.comService.cardType = 257;
        intent.putExtra("state", "PBOC");
        intent.putExtra("code", 170);
        Logger.info(getClass(), "PosEmvErrCode.EXCEPTION_ERR");
        ResultNotifier.getInstance().notifyResult(0, intent);
      }
      Logger.debug(getClass(), "unregisterListener");
    }
      
    // Info events only log; they change no state and leave the listener registered.
    public void onInfo(PosEmvCoreManager manager, int what, int extra)
    {
      Logger.debug(getClass(), "onInfo");
    }
  };
  private DeviceConfig deviceConfig = null;
  
  /**
   * The first call also sets the static comService and hands it to qpbocTransaction; later calls
   * return the same instance and only log.
   */
  public static EmvController getInstance()
  {
    if (instance == null)
    {
      Logger.debug(EmvController.class, "实例化comService");
      comService = AppContext.getInstance();
      instance = new EmvController();
      qpbocTransaction.setApp(comService);
      Logger.debug(EmvController.class, "获取comService");
    }
    Logger.debug(EmvController.class, "初始化comService完成");
    return instance;
  }
  
  /**
   * For transaction types 259, 260, 282 and 272 it runs the simple qPBOC flow. A result of 0 sends
   * type 5 with an empty OnlineResult intent; any other result sends an error with state
   * activate_rf_card and code 143. Other types need preprocessing data: without it a type 9
   * notification is sent, otherwise preprocessing and the full flow run.
   */
  public static void dealWithPiccEvent()
  {
    Logger.debug(EmvController.class, "dealWithPiccEvent");
    if ((comService.transInfo.getTransType() == 259) || 
      (comService.transInfo.getTransType() == 260) || 
      (comService.transInfo.getTransType() == 282) || 
      (comService.transInfo.getTransType() == 272))
    {
      Logger.debug(EmvController.class, "走简易流程");
      if (qpbocTransaction.doQpbocTransSimple() == 0)
      {
        OnlineResult onlineResult = new OnlineResult(new Intent());
        ResultNotifier.getInstance().notifyResult(5, onlineResult.toIntent());
      }
      else
      {
        Intent intent = new Intent();
        intent.putExtra("state", "activate_rf_card");
        intent.putExtra("code", 143);
        ResultNotifier.getInstance().notifyResult(0, intent);
      }
    }
    else
    {
      Logger.debug(EmvController.class, "不走简易流程");
      if (comService.transInfo.getPreProcData() == null)
      {
        ResultNotifier.getInstance().notifyResult(9);
      }
      else
      {
        qpbocTransaction.doPreProc(comService.transInfo.getPreProcData());
        qpbocTransaction.doQpbocFlowWithoutHandler();
      }
    }
  }
  
  public int startDetect()
  {
    Logger.debug(getClass(), "SendMagCardInitCmd>>>");
    // Frees any device left from an earlier detection, so emvManager is fetched again below.
    release();
    int timeout = 0;
    if (emvManager == null) {
      emvManager = PosEmvCoreManager.getDefault();
    }
    Logger.debug(getClass(), "registerListener");
    // Registration comes before EmvDevDetect so callbacks raised during detection reach the
    // listener.
    PosEmvCoreManager.getDefault().registerListener(eventListener);
    
    Logger.debug(getClass(), "进入设备检测----寻卡");
    // device mask: 0x1 IC, 0x2 magstripe, 0x4 contactless
    int DevMode = 0;
    if (comService.transInfo.getCardConfig().isMagCardUsed())
    {
      Logger.debug(getClass(), "isMagCardUsed");
      DevMode |= 0x2;
      Logger.debug(getClass(), "DevMode = " + DevMode);
    }
    if (comService.transInfo.getCardConfig().isIcCardUsed())
    {
      Logger.debug(getClass(), "isICCardUsed");
      DevMode |= 0x1;
      Logger.debug(getClass(), "DevMode = " + DevMode);
    }
    if (comService.transInfo.getCardConfig().isRfCardUsed())
    {
      Logger.debug(getClass(), "isRFCardUsed");
      DevMode |= 0x4;
      Logger.debug(getClass(), "DevMode = " + DevMode);
    }
    Logger.debug(getClass(), "DevMode = " + DevMode);
    // For example, with only magstripe and IC enabled the mask is 0x3; with nothing enabled it
    // falls back to 0x7.
    DevMode = DevMode != 0 ? DevMode : 0x7;
    // contactless stays enabled only for these transaction types
    if ((AppContext.getInstance().transInfo.getTransType() != 258) && 
      (AppContext.getInstance().transInfo.getTransType() != 259) && 
      (AppContext.getInstance().transInfo.getTransType() != 260) && 
      (AppContext.getInstance().transInfo.getTransType() != 278) && 
      (AppContext.getInstance().transInfo.getTransType() != 280) && 
      (AppContext.getInstance().transInfo.getTransType() != 281) && 
      (AppContext.getInstance().transInfo.getTransType() != 282)) {
      // Clearing bit 0x4 turns, for example, 0x7 into 0x3.
      DevMode &= 0xFFFFFFFB;
    }
    // The environment is initialised before the terminal attributes are read or written.
    emvManager.EmvEnvInit();
    // When transInfo has not set the attributes, only the first two bytes of the core's current
    // attributes are overwritten; the remaining bytes are written back unchanged.
    if (!comService.transInfo.isTransAttrSet())
    {
      byte[] transAttr = emvManager.QPbocGetTerminalTransAttr();
      transAttr[0] = 54;
      transAttr[1] = Byte.MIN_VALUE;
      emvManager.QPbocSetTerminalTransAttr(transAttr);
    }
    Logger.debug(getClass(), "EmvGetTermInfo = " + emvManager.EmvGetTermInfo().toString());
    Logger.debug(getClass(), "QPbocGetTerminalTransAttr = " + ByteArrayUtil.bytesToHex(emvManager.QPbocGetTerminalTransAttr(), 0, 0, emvManager.QPbocGetTerminalTransAttr().length));
    // detectTimeout is multiplied by 1000, so 30 becomes 30000.
    timeout = AppContext.getInstance().detectTimeout * 1000;
    int ret = emvManager.EmvDevDetect(DevMode, timeout);
    Logger.debug(getClass(), "EmvDevDetect() >>>> ret :" + ret);
    // On any nonzero result the listener is removed here, and the raw code is returned to the
    // caller.
    if (ret != 0) {
      PosEmvCoreManager.getDefault().unregisterListener(eventListener);
    }
    return ret;
  }
  
  /**
   * A second call does nothing, because emvManager is already null.
   */
  public void release()
  {
    if (emvManager != null)
    {
      emvManager.EmvDevRelease();
      emvManager = null;
    }
  }
  
  String text = "";
}
