/*
 * Routes results to a single PbocCallback. The numeric type, 0 to 11, selects the callback method,
 * and the one or two Object arguments are cast to that method's parameters. Types 0, 1 and 8 first
 * end the transaction through Utils. If no listener is set or the type is out of range, an error
 * is logged and nothing is delivered; a RemoteException from the callback is printed and
 * swallowed.
 */
package com.renletro.card;

import android.content.Intent;
import android.os.RemoteException;

import com.renletro.callback.PbocCallback;
import com.renletro.log.Logger;
import com.renletro.util.Utils;

import java.util.List;

public class ResultNotifier
{
  private static ResultNotifier instance = null;
  /**
   * Only one listener is held; each setListener call replaces it, and null stops all delivery.
   */
  private PbocCallback listener = null;
  
  public static ResultNotifier getInstance()
  {
    if (instance == null) {
      instance = new ResultNotifier();
    }
    return instance;
  }
  
  /**
   * Passes null for both arguments, so it suits only types whose callback ignores them or accepts
   * null, such as 2 and 9.
   */
  public void notifyResult(int type)
  {
    notifyResult(type, null, null);
  }
  
  public void notifyResult(int type, Object o)
  {
    notifyResult(type, o, null);
  }
  
  /**
   * Arguments must match the casts: type 1 needs an Integer in o1 and an Intent or null in o2. A
   * mismatched class throws ClassCastException, which is not caught here; a null where type 1, 6
   * or 8 unboxes throws NullPointerException.
   */
  public void notifyResult(int type, Object o1, Object o2)
  {
    Logger.debug(getClass(), "notifyResult:type = " + type);
    if (this.listener == null)
    {
      Logger.error(getClass(), new Exception("notifyResult 回调监听为空，报错"));
      return;
    }
    // For example, 12 or -1 is logged and dropped.
    if ((type > 11) || (type < 0))
    {
      Logger.error(getClass(), new Exception("notifyResult type错误，报错"));
      return;
    }
    switch (type)
    {
    case 0: 
      try
      {
        // endTransaction runs before the callback, so it has already happened even if the callback
        // throws.
        Utils.endTransaction();
        this.listener.onError((Intent)o1);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      break;
    case 1: 
      try
      {
        Utils.endTransaction();
        this.listener.onCardFound(((Integer)o1).intValue(), (Intent)o2);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      break;
    case 2: 
      try
      {
        this.listener.onReady();
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      break;
    case 3: 
      try
      {
        this.listener.onList((List)o1);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      break;
    case 4: 
      try
      {
        this.listener.onInfo((String)o1, (String)o2);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      break;
    case 5: 
      try
      {
        this.listener.onCancel((Intent)o1);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      break;
    case 6: 
      try
      {
        // Both arguments are unboxed, so neither may be null.
        this.listener.onFlag(((Boolean)o1).booleanValue(), ((Integer)o2).intValue());
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      break;
    case 7: 
      try
      {
        this.listener.onTimeout((Intent)o1);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      break;
    case 8: 
      try
      {
        Utils.endTransaction();
        this.listener.onCardRemoved(((Integer)o1).intValue(), (Intent)o2);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      break;
    case 9: 
      try
      {
        this.listener.onStop();
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      break;
    case 10: 
      try
      {
        this.listener.onDone((Intent)o1);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      break;
    case 11: 
      try
      {
        this.listener.onExit((Intent)o1);
      }
      catch (RemoteException e)
      {
        e.printStackTrace();
      }
      break;
    }
  }
  
  public void setListener(PbocCallback listener)
  {
    this.listener = listener;
  }
}
