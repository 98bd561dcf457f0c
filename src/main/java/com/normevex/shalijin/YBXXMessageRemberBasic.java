/*
 * Runs a background Android service that keeps a partner service alive and polls a server for
 * notification messages to show. onCreate starts a watchdog thread that restarts YBXXMonitorLock
 * through serviceBinder while this service is still listed as running and stopLockFlag is "0". It
 * also reads settings from a shared file and starts a polling thread that, every ten seconds,
 * hands a GET request to a new XHHQXX_Thread. That thread posts the response to handler_Service,
 * which runs on its own HandlerThread and shows each returned entry as a notification, two seconds
 * apart. Other processes use the binder to set the flag or to start and stop the partner service;
 * onDestroy ends the polling loop and the handler thread.
 */
package com.normevex.shalijin;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("NewApi")
public class YBXXMessageRemberBasic extends Service {	
	private String ServiceName_JB="com.normevex.shalijin.YBXXMessageRemberBasic";//本服务名称
	private String ServiceName_SH="com.normevex.shalijin.YBXXMonitorLock";//守护服务名称
	/**
	 * Volatile because the binder thread writes it and the watchdog thread reads it; any value
	 * other than "0" makes the watchdog loop exit on its next pass.
	 */
	private volatile String stopLockFlag = "0";//结束进程互锁   （0否 1是） 实现双进程保护功能
	private String Process_Name_JB="com.normevex.shalijin:YBXXMessageRemberBasic";//本进程名称
	private String Process_Name_SH="com.normevex.shalijin:YBXXMonitorLock";//守护进程名称
	/**
	 * Read by the polling loop only at the top of each pass, so after onDestroy sets it the loop
	 * can still finish one sleep and one request.
	 */
	private boolean threadDisable = false;//线程停止
	private String KQCSXX ="1";//开启测试消息	    0否  1是
	private String ZJDCXXTS ="1";//最近动车信息提示     0否  1是
	/**
	 * Last value stored from the "dc" field in cltxxx; it is compared with each new value so the
	 * config file is written only when the value changes.
	 */
	public String SCFSDBTZYM ="";//上次返回动态通知页面
	public String SCFSDBTZYM_SCDQBJ ="0";//上次返回动态通知页面
	public String UID ="";
	public static final int XHHQXX_Service = 601 ;//心跳获取信息
	int TXSL = 0;//提醒数量
	int testCount = 0;//测试次数
	
	@Override  
    public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Clearing the flag on each start lets a watchdog loop that is still running keep
			// guarding the partner service.
			stopLockFlag = "0";
			Log.e("YBXXMessageRemberBasic", "onStartCommand 执行" );
			flags= START_STICKY ;
		} catch (Exception e) {
		}
		return super.onStartCommand(intent, flags, startId);
	}  
	
	public int getCount() {
		return 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The same Stub instance is returned to every client, so every caller shares one
		// stopLockFlag.
		return serviceBinder;
	}
	
	//定义打开接口
	private IYBXXMessageRemberBasic.Stub serviceBinder = new IYBXXMessageRemberBasic.Stub() {  
	    @Override  
	    public int getCount(String inVar)throws RemoteException {  
	    	Log.e("getCount","传入参数inVar："+inVar);
	        // Returns a fixed value and ignores inVar apart from logging it.
	        return 100000;  
	    }  
	  
	    //进程互锁
		@Override
		public void stopLock(String inVar) throws RemoteException {
			Log.e("stopLock","传入参数inVar："+inVar);
			// Stores the caller's string as-is; the watchdog treats only an exact "0" as
			// permission to keep running.
			stopLockFlag = inVar ;
		}
		
		//启动守护进程
		@Override
		public void startService() throws RemoteException {
			// Starts the partner service in this service's context; any failure is swallowed, so
			// the caller never sees an exception.
			try {
				Log.e("YBXXMessageRemberBasic","startService"+"  执行开始");
				Intent i = new Intent(YBXXMessageRemberBasic.this, YBXXMonitorLock.class); 
				YBXXMessageRemberBasic.this.startService(i);
				Log.e("YBXXMessageRemberBasic","startService"+"  执行结束");
			} catch (Exception e) {
			}
		}

		//卸载守护进程
		@Override
		public void stopService() throws RemoteException {
			try {
				Log.e("YBXXMessageRemberBasic","stopService"+"  执行开始");
				Intent i = new Intent(YBXXMessageRemberBasic.this, YBXXMonitorLock.class); 
				YBXXMessageRemberBasic.this.stopService(i);
				Log.e("YBXXMessageRemberBasic","stopService"+"  执行结束");
			} catch (Exception e) {
			}
		}  
		
	}; 
	
	
	
	@Override  
    public void onStart(Intent intent, int startId) {  
		stopLockFlag = "0";
        Log.e("YBXXMessageRemberBasic", "onStart  执行");  
        super.onStart(intent, startId);  
        
    } 
			
	
	@Override  
    public void onCreate() {  	
		super.onCreate();
		
		//守护服务被停掉时，重新启动守护服务
		Log.e("YBXXMessageRemberBasic  onCreate", "生成守护线程");
		// Watchdog thread: on each pass it records whether this service is still running, exits if
		// stopLockFlag is not "0", and otherwise restarts YBXXMonitorLock if that service is not
		// listed.
		Thread thread = new Thread(new Runnable() {  
            @Override  
            public void run() {
            	 try {
            		 Log.e("YBXXMessageRemberBasic  onCreate", "YBXXMessageRemberBasic  1");
            		boolean isRun = false ; 
            		boolean SRisRun = true; 
	 	            while (SRisRun) {
	 	            	
	 	            	// The result is only checked by the while condition, so when this service
	 	            	// is missing the current pass still runs to the end, including one more
	 	            	// restart check, before the loop ends.
	 	            	SRisRun =isServiceRunning(YBXXMessageRemberBasic.this,ServiceName_JB);
	    				if(SRisRun==false){
	    					Log.e("YBXXMessageRemberBasic  onCreate","YBXXMessageRemberBasic停止");
	    				}

	 	            	
	 	            	//查看停止进程互锁标志
	 	            	if (stopLockFlag.equals("0") == false) {
							// Once the loop breaks, the thread ends; resetting the flag later in
							// onStartCommand does not start a new watchdog.
							Log.e("YBXXMessageRemberBasic  onCreate","停止进程互锁");
	 	            		break;
	 	            	}

	 	            	isRun =isServiceRunning(YBXXMessageRemberBasic.this,ServiceName_SH);
	    				if(isRun==false){
		    				Log.e("YBXXMessageRemberBasic  onCreate","YBXXMessageRemberBasic中    重新启动服务：YBXXMonitorLock ");
	    					// Goes through the binder's own method, so restarting from here and
	    					// restarting from a remote client follow the same path.
	    					try {
								// 开启守护服务
	    						serviceBinder.startService();
							} catch (RemoteException e) {
								e.printStackTrace();
							}  
	    				}	
	    				
				}   
            	 } catch (Exception e) {
            	    	}     
		     }
		 });
		 // 启动线程
		 thread.start();
		 
		//注册时间、电量、屏幕广播接收器（这些广播只能动态注册），由它们启动本服务
		receiver = new MyBroadcastReceiver();
		// ACTION_TIME_TICK is delivered once a minute, so this receiver gets a regular wake-up
		// while the process lives; only this receiver instance is kept in a field.
		getApplicationContext().registerReceiver(receiver, new IntentFilter(Intent.ACTION_TIME_TICK));
		getApplicationContext().registerReceiver(new MyBatteryBroadReceiver(), new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		getApplicationContext().registerReceiver(new MyScreenBroadcastReceiver(), screenFilter);
		 
		 //读取配置
        String CKM_IN = SPOut_Sub("CKM_IN", "").replace("'", "");
        // These values are read once here and captured by the polling thread, so later config
        // changes take effect only after the service is created again; single quotes are removed
        // from each value.
        String DWJP_IN = SPOut_Sub("DWJP_IN", "").replace("'", "");
        String SPJKDI_IN = SPOut_Sub("SPJKDI_IN", "").replace("'", "");
		
        //是否开启测试消息   0否    1是
        String tm_KQCSXX = SPOut_Sub("KQCSXX_IN", "").replace("'", "");
        // An empty or missing setting falls back to "1", so both switches are on by default.
        if (tm_KQCSXX.length()<=0) {
        	tm_KQCSXX = "1";
		}
        //最近调车信息提示   0否    1是
        String tm_ZJDCXXTS = SPOut_Sub("ZJDCXXTS_IN", "").replace("'", "");
        if (tm_ZJDCXXTS.length()<=0) {
        	tm_ZJDCXXTS = "1";
		}
        KQCSXX = tm_KQCSXX;
        ZJDCXXTS = tm_ZJDCXXTS;  
        
        //循环查询消息
		Log.e("YBXXMessageRemberBasic  onCreate", "生成获取消息线程");
		// Polling thread: sends one request every ten seconds until threadDisable is set.
		Thread thread_XXQY = new Thread(new Runnable() {  
            @Override  
            public void run() {
                while(!threadDisable){  
                    try {  
                    	// Sleeping before the first request gives the rest of onCreate time to
                    	// assign handler_Service, which the request thread posts to.
                    	Thread.sleep(10*1000);

                    		Log.e("YBXXMessageRemberBasic  onCreate", "循环获取消息,对应CKM:"+CKM_IN+"   DWJP_IN:"+DWJP_IN+"   SPJKDI_IN:"+SPJKDI_IN);
                    		// Without a CKM_IN value or an active network the pass is skipped, and
                    		// the loop sleeps again.
                    		if ((CKM_IN.length()<=0) || (isOpenNetwork() == false) ) {
                    			continue;
							}
                    		
		        			UID  = SPOut_Sub("UID", "").replace("'", "");
		        			UID = CKM_IN;
		        			SPOut_Sub("SPJKDI_IN", "").replace("'", "");
		        			if (UID.equals("")) {
			        			Log.e("YBXXMessageRemberBasic", "UID 为空，重新读取调用"  );
								continue;
							}
				        	
				        	//请求YTG_APP_GetNotifyMsg
		        			XHHQXX_Thread request = new XHHQXX_Thread("GET", SPJKDI_IN + "/svcERP30/aa.aspx", "cmdKind=YTG_APP_GetNotifyMsg&inParam={\"Param\":"
				        			+"[{\"UID\":\""+UID+"\",\"MsgType\":\"\",\"Ext1\":\"\",\"Ext2\":\"\",\"Ext3\":\"\"}]}&inCtrl="
				        			+"[{\"DataWhere\":\"\",\"Ord\":\"\",\"BeginRecordNo\":\"\",\"RecordCnt\":\"\"}]", handler_Service, XHHQXX_Service);
				        	// Each pass starts a new request thread and does not wait for it, so a
				        	// reply slower than ten seconds can overlap the next request.
				        	new Thread(request).start();
				        	
				        	
				        	// testCount is never reset, so the URL is logged on the first three
				        	// passes only.
				        	if (testCount<3) {
				        		testCount++;
				        		Log.e("YBXXMessageRemberBasic", "发起请求的URL:" + SPJKDI_IN + "/svcERP30/aa.aspx?cmdKind=App_GetNotifyMsg&inParam={\"Param\":"
				        			+"[{\"UID\":\"admin\",\"MsgType\":\"\",\"Ext1\":\"\",\"Ext2\":\"\",\"Ext3\":\"\"}]}&inCtrl="
				        			+"[{\"DataWhere\":\"\",\"Ord\":\"\",\"BeginRecordNo\":\"\",\"RecordCnt\":\"\"}]" );
							}

						} catch (InterruptedException e) {
						}
                    } 
            }
        }); 
        
        thread_XXQY.start();
        
		 
		//监听消息返回，逐条显示在通知栏上（逐条间隔两秒，所以在自己的线程里处理，不占主线程）
		handlerThread = new HandlerThread("YBXXMessageRemberBasic");
		// The looper thread must be started before getLooper is called; getLooper waits until the
		// looper exists.
		handlerThread.start();
        // Messages are handled one at a time on the HandlerThread, so the two-second pauses in
        // cltxxx_XSDZ delay later replies but not the main thread.
        handler_Service = new Handler(handlerThread.getLooper()){  
            public void handleMessage(Message msg) {  
            try {  
            
                if(!Thread.currentThread().isInterrupted()){  
                    switch(msg.what){
                		case XHHQXX_Service:
                			
                			// A message with a null obj throws here; the catch below swallows it
                			// and that reply is dropped.
                			String result = msg.obj.toString();
                			
                			
                			//消息内容获取
							Log.e("handler_Service", "获取消息内容:" +result);
							
								cltxxx_XSDZ(result);
                		break;
                		


                		}
                	}
              
            	} catch (Exception e) {
            	}     
                // Runs for every message, whether or not its what value matched.
                super.handleMessage(msg);
				}  
            };  
			            
      } 

	
	@Override
    public void onDestroy() {
		// Setting threadDisable stops only the polling loop; the watchdog thread ends only through
		// its own checks.
		try {
			Log.e("YBXXMessageRemberBasic", "on destroy" );
			//关闭线程
			threadDisable = true;
			// Quitting the looper discards messages that have not been handled yet, so replies
			// still in flight are lost.
			handlerThread.quit();
			writeLog("on destroy");
		} catch (Exception e) {
		}
		super.onDestroy();
	}
	
	
	//通知栏提醒类1
	public void tmXXTZL(String XXSL,String TXSL){
		// Shows up to two notifications: ID 0 for a positive XXSL and ID 1 for a positive TXSL. A
		// value that is not an integer throws NumberFormatException, which the outer catch
		// swallows, and nothing is shown. Example: XXSL "3", TXSL "0" posts only ID 0, with the
		// count 3 in its text.
		try {
			Log.e("tmXXTZL ","接收参数：XXSL:"+XXSL+"   TXSL:"+TXSL);
	        NotificationManager manager=(NotificationManager) super.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                //再获取一个Notification 
        	Notification notification=null;

        	if (Integer.parseInt(XXSL) > 0) {
	        	//未读消息
	        	notification=new Notification(R.drawable.ic_launcher,"未读消息",System.currentTimeMillis()); 
		          //设置常驻 Flag 
		          notification.flags=Notification.FLAG_AUTO_CANCEL|Notification.FLAG_ONGOING_EVENT;
		          //设置默认铃声
		          notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		          //设置通知栏显示的通知数量
		          notification.number = Integer.parseInt(XXSL);
					
		          //系统将自动调出应用
			        Intent intent = new Intent(Intent.ACTION_MAIN);
			        intent.putExtra("JHLX", "0");//激活类型（0 未读信息 1超限提醒）
			        intent.putExtra("XXSL", XXSL);//消息数量
			        intent.putExtra("TXSL", TXSL);//提醒
			        intent.addCategory(Intent.CATEGORY_LAUNCHER);
			        intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MainActivity"));
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			        // Request code 0 here and 1 for the reminder keep the two PendingIntents
			        // apart, so FLAG_UPDATE_CURRENT does not overwrite one set of extras with the
			        // other.
			        PendingIntent pendingIntent = PendingIntent.getActivity(this,
			        		0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					// Below API 16, setLatestEventInfo is called through reflection on the legacy
					// Notification object. From 16 on, the object is replaced by a Builder result,
					// so the flags, defaults and number set above apply only on the reflection
					// path.
					if (Build.VERSION.SDK_INT < 16){  
						Class clazz = notification.getClass();  
						try {  
							Method m = clazz.getDeclaredMethod("setLatestEventInfo",android.content.Context.class,java.lang.CharSequence.class,java.lang.CharSequence.class,android.app.PendingIntent.class);  
						    m.invoke(notification,this,"易吧","您有  "+XXSL+" 条新消息.",pendingIntent);  
						    } catch (Exception e) {
						    	e.printStackTrace();  
						    }  
						
					    }else {  
					      notification = new Notification.Builder(this)  
					      .setSmallIcon(R.drawable.ic_launcher)
					      .setAutoCancel(true)
					      .setContentTitle("易吧")  
					      .setContentText(("您有  "+XXSL+" 条新消息."))  
					      .setContentIntent(pendingIntent)  
					      .setWhen(System.currentTimeMillis())  
					      .build();  
					    } 
		   	        //显示通知信息 
					manager.notify(0,notification);//唯一标识
			   
        	}

        	// Handled separately from the unread count, so both notifications can be shown at once
        	// under different IDs.
        	if (Integer.parseInt(TXSL) > 0) {
	        	//提醒消息
	        	notification=new Notification(R.drawable.ic_launcher,"提醒",System.currentTimeMillis()); 
		          //设置常驻 Flag 
		          notification.flags=Notification.FLAG_AUTO_CANCEL|Notification.FLAG_ONGOING_EVENT;
		          //设置默认铃声
		          notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		          //设置通知栏显示的通知数量
		          notification.number = Integer.parseInt(TXSL);
					
		          //系统将自动调出应用
			        Intent intent = new Intent(Intent.ACTION_MAIN);
			        intent.putExtra("JHLX", "1");//激活类型（0 未读信息 1超限提醒）
			        intent.putExtra("XXSL", XXSL);//未读消息数量
			        intent.putExtra("TXSL", TXSL);//提醒数量
			        intent.addCategory(Intent.CATEGORY_LAUNCHER);
			        intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MainActivity"));
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					PendingIntent  pendingIntent = PendingIntent.getActivity(this, 1,
			        		intent, PendingIntent.FLAG_UPDATE_CURRENT); 
					if (Build.VERSION.SDK_INT < 16){  
						Class clazz = notification.getClass();  
						try {  
							Method m = clazz.getDeclaredMethod("setLatestEventInfo",android.content.Context.class,java.lang.CharSequence.class,java.lang.CharSequence.class,android.app.PendingIntent.class);  
							m.invoke(notification,this,"易吧","您有  "+TXSL+" 条提醒.",pendingIntent);  
						    } catch (Exception e) {
						    	e.printStackTrace();  
						    }  
						
					    }else {  
					      notification = new Notification.Builder(this)  
					      .setSmallIcon(R.drawable.ic_launcher)
					      .setAutoCancel(true)
					      .setContentTitle("易吧")  
					      .setContentText(("您有  "+TXSL+" 条提醒."))  
					      .setContentIntent(pendingIntent)  
					      .setWhen(System.currentTimeMillis())  
					      .build();  
					    } 
		   	        //显示通知信息 
					manager.notify(1,notification);//唯一标识
			   
        	}
       
		} catch (Exception e) {
		}
	}
	//循环获取消息通知类
	public void cltxxx(String result){
		
		//是否继续
		try {
			// Anything null or of two characters or fewer is rejected before parsing; the next
			// check needs the text to start with "{".
			if ((result == null) || (result.length()<= 2)){
				Log.e("cltxxx","result为非法数值");
					return;
			}else{

				String result_Sub = result.substring(0 , 1);
				if (result_Sub.equals("{")==false) {
					Log.e("cltxxx:","返回消息不是JSON结构");
						return;
				}
					
			}
		} catch (Exception e2) {
		}
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			//jsonParser.nextValue():返回JSONObject类型的对象
			JSONObject outdata = (JSONObject) jsonParser.nextValue();
			//outdata.getJSONArray("outdata")获取到jsonarray
			JSONArray	tmList_xx = outdata.getJSONArray("outdata");
			// Each "outdata" entry's "msy" string is parsed as an int and added up. Example:
			// entries with "2" and "5" give xxsl 7.
			int length_xx = tmList_xx.length();
			int xxsl = 0;
							
			for (int i = 0; i < length_xx; i++) {
				xxsl = xxsl + Integer.parseInt(tmList_xx.getJSONObject(i).getString("msy"));
			}
			
			//提醒获取
			JSONArray	tmList_tx = outdata.getJSONArray("tx");
			// The reminder count is the length of the "tx" array, not a sum of its values.
			int txsl = tmList_tx.length();
			
			//是否提醒消息
			if (KQCSXX.equals("1")) {
				// When KQCSXX is "1", both counts are forced to zero, so the check below shows no
				// notification.
				xxsl = 0;
				txsl = 0;
			}
			if (xxsl > 0 || txsl > 0) {
				//通知栏，显示消息数量
				tmXXTZL(String.valueOf(xxsl),String.valueOf(txsl));
			}
			
			//是否弹出最近动车信息
			if (ZJDCXXTS.equals("1")) {
				// A missing "dc" key throws JSONException here, which the outer catch swallows,
				// leaving SCFSDBTZYM unchanged.
				String parsString = outdata.get("dc").toString();
				
				if (KQCSXX.equals("1")) {
					parsString = "0,0,0,0,0";
				}
				
				if (parsString.length()>0) {
					// Writing only on change keeps repeated identical replies from rewriting the
					// config file every ten seconds.
					if (SCFSDBTZYM.equals(parsString) == false) {
						Log.e("cltxxx","原始值SCFSDBTZYM："+SCFSDBTZYM+"  新值parsString："+parsString+"   需要重新写入");
						//保存到配置
						SPIn("SCFSDBTZYM_IN", parsString);
						SCFSDBTZYM = parsString;
						
					}
				}
					
			}

		} catch (JSONException e) {
		}

	}

	/**
	 * Handles replies from the polling request. Expected shape: an object with "rslt", and
	 * "rtnData" holding JSON text with a "Data" array. Each array entry becomes one notification,
	 * posted two seconds after the previous one.
	 */
	public void cltxxx_XSDZ(String result){
		
		//是否继续
		try {
			if ((result == null) || (result.length()<= 2)){
				Log.e("cltxxx_XSDZ","result为非法数值");
					return;
			}else{

				// Only the first character is checked here; malformed JSON after it fails in the
				// parse below and is swallowed.
				String result_Sub = result.substring(0 , 1);
				if (result_Sub.equals("{")==false) {
					Log.e("cltxxx_XSDZ:","返回消息不是JSON结构");
						return;
				}
					
			}
		} catch (Exception e2) {
		}
		try {
			JSONTokener jsonParser = new JSONTokener(result);
			JSONObject outdata = (JSONObject) jsonParser.nextValue();
			
			//判断消息是否正确
			String rslt = outdata.get("rslt").toString();//返回码，0代表处理正确
			// Any "rslt" other than "0" is ignored, with no notification and no log.
			if (rslt.equals("0")) {		
								
				//获取消息内容
				String rtnData = outdata.get("rtnData").toString();
				if (rtnData.length() > 0) {
					
					// rtnData is parsed a second time because it is taken as a string; this works
					// whether the server sends it as a string or as a nested object, since
					// toString gives JSON text in both cases.
					JSONTokener jsonrtnData = new JSONTokener(rtnData);
					JSONObject outdata_rtnData = (JSONObject) jsonrtnData.nextValue();
					
					//outdata.getJSONArray("Data")获取到jsonarray，循环信息逐条处理
					JSONArray	tmList_xx = outdata_rtnData.getJSONArray("Data");
					
					int length_xx = tmList_xx.length();

					// Example: three entries are shown with IDs "0", "1" and "2", roughly six
					// seconds in all, and the handler thread is blocked for that time.
					for (int i = 0; i < length_xx; i++) {
						JSONObject oj = tmList_xx.getJSONObject(i);

						

							
			              			// getString throws if any of these eight keys is missing,
			              			// which ends the loop for the remaining entries through the
			              			// outer catch.
			              			String MsgTitle = oj.getString("MsgTitle");//消息标题
			              			String Msg = oj.getString("Msg");//消息内容
			              			String PicUrl = oj.getString("PicUrl");//图片地址
			              			String Ext1 = oj.getString("Ext1");//扩展消息1
			              			String Ext2 = oj.getString("Ext2");//扩展消息2
			              			String Ext3 = oj.getString("Ext3");//扩展消息3
			              			String Ext4 = oj.getString("Ext4");//扩展消息4
			              			String Ext5 = oj.getString("Ext5");//扩展消息5
			              			
									//通知栏，显示消息
			              			try {
										TXSL = TXSL+i;
			              				// The pause comes before each notification, so even a
			              				// single entry appears two seconds after the reply
			              				// arrives.
			              				Thread.sleep(2000);
			              				
										// The loop index is passed as the notification ID, so
										// entries from the next reply that reach the same index
										// replace the ones shown earlier.
										XXTZL_XSDZ(Integer.toString(i),MsgTitle,Msg,PicUrl);

									} catch (InterruptedException e) {
										e.printStackTrace();
									}
						
					}
				}

				}
		} catch (JSONException e) {
		}

	}
	
	//通知栏提醒类（显著对话用，实现消息逐条显示,内部复制自tmXXTZL方法）
	public void XXTZL_XSDZ(String XXSL,String MsgTitle,String Msg,String PicUrl){
		// XXSL is parsed for the notification ID, the PendingIntent request code and the badge
		// number, so it must be an integer string. PicUrl is only logged, and an empty Msg posts
		// nothing.
		try {
			Log.e("tmXXTZL ","接收参数：MsgTitle:"+MsgTitle+"   Msg:"+Msg+"   PicUrl:"+PicUrl);
	        NotificationManager manager=(NotificationManager) super.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        	Notification notification=null;

        	
        	if (Msg.length() > 0) {
	        	//未读消息
        		notification=new Notification(R.drawable.ic_launcher,"报警",System.currentTimeMillis()); 
		          //设置常驻 Flag 
		          notification.flags=Notification.FLAG_AUTO_CANCEL|Notification.FLAG_ONGOING_EVENT;
		          //设置默认铃声
		          notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		          //设置通知栏显示的通知数量
		          notification.number = Integer.parseInt(XXSL);
					
		          //系统将自动调出应用
			        Intent intent = new Intent(Intent.ACTION_MAIN);
			        intent.putExtra("JHLX", "0");//激活类型（0 未读信息 1超限提醒）
			        intent.putExtra("XXSL", XXSL);//消息数量
			        intent.addCategory(Intent.CATEGORY_LAUNCHER);
			        intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MainActivity"));
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			        // Using the ID as the request code gives each entry its own PendingIntent;
			        // FLAG_IMMUTABLE stops the receiver from changing the intent.
			        PendingIntent pendingIntent = PendingIntent.getActivity(this,
			        		Integer.parseInt(XXSL), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			        
					if (Build.VERSION.SDK_INT < 16){  
						Class clazz = notification.getClass();  
						try {  
							Method m = clazz.getDeclaredMethod("setLatestEventInfo",android.content.Context.class,java.lang.CharSequence.class,java.lang.CharSequence.class,android.app.PendingIntent.class);  
							m.invoke(notification,this,MsgTitle,Msg,pendingIntent);  
						    } catch (Exception e) {
						    	e.printStackTrace();  
						    }  
						
					    }else {  
					      //Android 8 起通知须有渠道，且须有小图标
					      if (Build.VERSION.SDK_INT >= 26) manager.createNotificationChannel(new NotificationChannel("YBXX", "消息提醒", NotificationManager.IMPORTANCE_DEFAULT));
					      // On API 26 and later the builder is tied to the "YBXX" channel created
					      // just above; creating a channel that already exists does not add a
					      // second one.
					      notification = (Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, "YBXX") : new Notification.Builder(this))  
					      .setSmallIcon(R.drawable.ic_launcher)
					      .setAutoCancel(true)
					      .setContentTitle(MsgTitle)  
					      .setContentText((Msg))
					      .setContentIntent(pendingIntent)  
					      .setWhen(System.currentTimeMillis())  
					      .build();  
					    } 
		   	        //显示通知信息 
					manager.notify(Integer.parseInt(XXSL),notification);//唯一标识
			   
        	}
		} catch (Exception e) {
		}
	}
	
	//判断是否有网络
	private boolean isOpenNetwork() {
		// Returns true only when an active network exists and reports itself available; a null
		// result or any exception gives false.
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			if (connManager.getActiveNetworkInfo() != null) {
				return connManager.getActiveNetworkInfo().isAvailable();
			}

		} catch (Exception e) {
		}
		return false;
	}
		
	//通知栏提醒类3
	public void XXTZL(String tmDLTime,String tmDLUid,String XXSL){
		// Uses notification ID 0, the same as the unread-count notification in tmXXTZL, so
		// whichever is posted last replaces the other.
		Notification notification=null;
		
		try {
			writeLog("XXTZL传入参数:    tmDLTime:"+tmDLTime+"   tmDLUid:"+tmDLUid);
	        NotificationManager manager=(NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	      //再获取一个Notification 
	        notification=new Notification(R.drawable.ic_launcher,"通知",System.currentTimeMillis()); 
        	notification.flags=Notification.FLAG_AUTO_CANCEL;
	          //设置默认铃声
	          notification.defaults = Notification.DEFAULT_SOUND;
		
	          Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_LAUNCHER);
		        intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MainActivity"));
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
		                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	          // Passes no flags, so this PendingIntent matches the one tmXXTZL creates with
	          // request code 0 and keeps whatever extras that one already holds.
	          PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(),0,intent,0);
	          //添加“通知内容”、“通知标题”
				if (Build.VERSION.SDK_INT < 16){  
					Class clazz = notification.getClass();  
					try {  
						Method m = clazz.getDeclaredMethod("setLatestEventInfo",android.content.Context.class,java.lang.CharSequence.class,java.lang.CharSequence.class,android.app.PendingIntent.class);  
					    m.invoke(notification,this,"虚拟团队消息提醒","您有 "+XXSL+" 新消息.",pendingIntent);  
					    } catch (Exception e) {  
					    e.printStackTrace();  
					    }  
					
				    }else {  
				      notification = new Notification.Builder(this)  
				      .setSmallIcon(R.drawable.ic_launcher)
				      .setAutoCancel(true)
				      .setContentTitle("虚拟团队消息提醒")  
				      .setContentText(("您有 "+XXSL+" 新消息."))  
				      .setContentIntent(pendingIntent)  
				      .setWhen(System.currentTimeMillis())  
				      .build();  
				    } 
	   	        //显示通知信息 
				manager.notify(0,notification);//唯一标识
				
		} catch (Exception e) {
		}

	}
	
	//判断服务是否在运行
	public static boolean isServiceRunning(Context context, String serviceName) {
		// Compares each running service's full class name with serviceName; the loop does not stop
		// early, and any match makes the result true.
		boolean isRunning = false;
		// Integer.MAX_VALUE asks for every listed service, so the check is not cut off by a result
		// limit.
		List<ActivityManager.RunningServiceInfo> lists = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo info : lists) {
			if (info.service.getClassName().equals(serviceName)) {
				isRunning = true;
			}
		}
		return isRunning;
	}
	
	//判断进程是否在运行
	public static boolean isProessRunning(Context context, String proessName) {
		// Matches process names exactly, including the ":" suffix used for a separate process, as
		// in the Process_Name fields.
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo info : lists) {
			if (info.processName.equals(proessName)) {
				isRunning = true;
			}
		}
		return isRunning;
	}
		
	//通用GET&POST类,内部使用投递消息方式实现异步操作
    public class XHHQXX_Thread implements Runnable{
    	
    	   /**
    	    * Every field is set once in the constructor and only read in run, so one instance
    	    * serves one request.
    	    */
    	   private String url  ;
    	   private String params  ;
    	   private String op;
    	   private int MesWhat ;
    	   private Handler h;
    	
    	   /**
    	    * MesWhat becomes the message's what value; the handler acts only on XHHQXX_Service.
    	    */
    	   public XHHQXX_Thread(String op,String url,String params, Handler h,int MesWhat) {
    	      this.op  = op;
    	      this.url  = url ;
    	      this.params  = params ;
    	      this.h  = h ;
    	      this.MesWhat  = MesWhat ;
          }
    	   
        public void run() {  
        	try {
        		// Without a network, nothing is posted and the handler never hears about this
        		// request.
        		if (isOpenNetwork()) {
        			Message m=h.obtainMessage();
    	      		m.what=MesWhat;
        	
    	      	// Only "GET" and "POST" fill obj; any other op posts a message with a null obj.
    	      	if (op.equals("GET")) {
    	      		writeLog("发送GET请求");
    	      		writeLog("发送GET内容："+url+"?"+params);
	  				m.obj=GetPostUtil.sendGet(url,params); 
		  			writeLog("GET内容："+m.obj);
    	      	}
    	      	
    	      	if (op.equals("POST")) {
    	      		Log.e("iiiiiii", "发送POST请求");
	  				m.obj=GetPostUtil.sendPost(url,params); 
	  				Log.e("gggggggg", ">>>>>>>>>>>>"+m.obj);
    	      	}
    	      
    	      	// One message is sent per run once the network check passes; an exception thrown
    	      	// while sending the request skips this line, so no message is sent.
    	      	h.sendMessage(m);
    	      	
	        	}
        	} catch (Exception e) {
				e.printStackTrace();
			}
        		
                   
        }  
     } 
	
    //保存配置
    public void SPIn(String keyStrs, String keyvals) {
		// Writes the key and value through ShareFun to a fixed file on external storage; failures
		// are swallowed silently.
		try {
				String filePath = "/sdcard/slj/";
				String fileName = "File.txt";
				ShareFun.SPIn_Sub(keyStrs,keyvals,filePath,fileName);
		} catch (Exception e) {
		}
	}
	
	//读取配置
	public String SPOut_Sub(String keyStrs, String JSFunName) {
		// Starts as "" so any exception from ShareFun returns an empty string, which onCreate
		// treats as unset.
		String res = "";
		String filePath = "/sdcard/slj/";
		String fileName = "File.txt";		
		try {
				res = ShareFun.SPOut_Sub_Sub(keyStrs, JSFunName,filePath,fileName);
			
		} catch (Exception e) {
		}
		return res;
	}
	
	//消息处理Handler
    static Handler handler_Service;
    /**
     * handler_Service is static, so it is shared by every instance, and each onCreate replaces it
     * with a handler on its own new HandlerThread.
     */
    HandlerThread handlerThread;
    
    //定义接收器
    MyBroadcastReceiver receiver=null;

	//日志输出（空实现）
    private static void writeLog(String text) {
	}
	
}
