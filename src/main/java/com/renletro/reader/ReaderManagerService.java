/*
 * Keeps a list of reader servers for one shared manager instance, ranks them by measured delay,
 * and hands callers a server to use. The list comes from a JSON cache in SharedPreferences, falls
 * back to the preferred servers in ManagerInfo, and is replaced by getService, which asks the
 * management host for its services and can time and sort them through checkNetwork. Probes open a
 * socket to each server's manage port, and the average round trip becomes its priority, where
 * lower sorts first and Integer.MAX_VALUE means unreachable. fastServer and fastServerUicom read
 * the head of that list under its lock and wake the monitor thread through monitorLock when
 * results are unreachable or slow. start launches that thread, quit stops it, and upload sends a
 * file to the management host.
 */
package com.renletro.reader;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.renletro.apdu.ApduFrame;
import com.renletro.apdu.ApduMessage;
import com.renletro.channel.FrameChannel;
import com.renletro.channel.FrameException;
import com.renletro.json.JsonArray;
import com.renletro.json.JsonObject;
import com.renletro.json.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

//设备管理器
public class ReaderManagerService {
	
	/**
	 * Static, so every instance shares the context passed last through the constructor or
	 * iniManager; when it is null, caching, receiver registration and preference access are all
	 * skipped.
	 */
	static Context context = null;
	
	public static final String SHAREDPREFERENCE_NAME = "READERMANAGER_SERVER_LIST";

	static String tag = "ReaderManager";
	
	
	/**
	 * One minute in milliseconds, computed as 1000*60 = 60000.
	 */
	public static final long MAX_CHECK_SERVER_SPAN = 1000*60;
	/**
	 * One day in milliseconds: 1000*60*60*24 = 86400000.
	 */
	public static final long MAX_UPDATE_LIST_SPAN = 1000*60*60*24;
	
	
	/**
	 * @uml.property  name="serverList"
	 * @uml.associationEnd
	 * @uml.property  name="serverList" multiplicity="(0 -1)" elementType="com.renletro.reader.ReaderServerInfo" qualifier="host:java.lang.String port:java.lang.Integer"
	 */
	List serverList = new ArrayList();

	/**
	 * Starts true; start sets it to false when it launches the monitor thread, and quit sets it
	 * back to true.
	 */
	boolean stopped = true;

	/**
	 * Lock object whose notify is called by the connectivity receiver, fastServerUicom and quit to
	 * wake whoever is waiting on it.
	 */
	Object monitorLock = new Object();

	/**
	 * @uml.property  name="updateListSpan"
	 */
	long updateListSpan = 1000*60*60*24;
	/**
	 * @uml.property  name="checkServerSpan"
	 */
	private long checkServerSpan = 60*1000;

	/**
	 * Both timestamps are set to 0 right before monitorLock is notified, whenever a fresh check or
	 * list update is wanted.
	 */
	long lastCheckTime = 0;
	long lastUpdateTime = 0;

	/**
	 * @uml.property  name="serverComparator"
	 */
	private Comparator serverComparator = null;

	/**
	 * @uml.property  name="monitorThread"
	 * @uml.associationEnd
	 */
	private NetworkCheckThread monitorThread = null;
	
	/**
	 * @uml.property  name="busy"
	 */
	protected boolean busy;

	//网络状态广播接受者
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver(){

		// Either way the check timestamp is zeroed and the lock notified; only when a network
		// comes back are the servers reloaded and the preferred server probed.
		public void onReceive(final Context context, Intent intent) {
			if(! isNetWorkEnable(context)){
				AppLog.log(tag,"网络停止");
				ReaderLogger.writeLog("网络停止");
				lastCheckTime = 0;
				synchronized (monitorLock) {
					monitorLock.notify();
				}
			}
			else{
				lastCheckTime = 0;
				synchronized (monitorLock) {
					monitorLock.notify();
				}
				// Registered receivers run onReceive on the main thread, and the probe blocks for
				// up to 5 s to connect and 10 s to read, so the reload and probe run on a separate
				// thread.
				new Thread(){

					public void run() {
						initReaderServers();
						AppLog.log(tag,"网络恢复，开始测试服务器");
						ReaderLogger.writeLog("网络恢复，开始测试服务器");
						checkPreferServerNetwork();
					}
				}.start();
			}
		}
	};


	/**
	 * @uml.property  name="managerInfo"
	 * @uml.associationEnd
	 */
	ManagerInfo managerInfo;	


	/**
	 * @param context
	 * @param managerInfo
	 */
	private ReaderManagerService(Context context, ManagerInfo managerInfo) {
		super();

		// Stored in the static field, so creating a new instance replaces the context for all code
		// in this class.
		ReaderManagerService.context = context;
		this.managerInfo = managerInfo;
		// Sorts ascending by priority, so the fastest server comes first and an unreachable server
		// with priority Integer.MAX_VALUE goes last.
		this.serverComparator = new Comparator() {

			public int compare(Object arg0, Object arg1) {

				ReaderServerInfo prefer = ReaderManagerService.this.managerInfo.preferServer();
				// A server whose name matches the preferred server's name gets one point off as a
				// tie-breaker: with priorities 50 and 50, the preferred one counts as 49 and sorts
				// first.
				int p0 = ((ReaderServerInfo)arg0).priority() + (prefer != null && java.util.Objects.equals(((ReaderServerInfo)arg0).name(), prefer.name()) ? -1 : 0);
				int p1 = ((ReaderServerInfo)arg1).priority() + (prefer != null && java.util.Objects.equals(((ReaderServerInfo)arg1).name(), prefer.name()) ? -1 : 0);

				// Only the sign of the difference is returned; subtracting Integer.MAX_VALUE from
				// a negative value would overflow.
				int ret = p0 - p1;
				return ret > 0 ? 1 : ret == 0 ? 0 : -1;
			}
		}; 

	}

	/**
	 * @uml.property  name="instance"
	 * @uml.associationEnd
	 */
	private static ReaderManagerService instance = null;
	
	/**
	 * Creating the instance here passes a null context, so no receiver is registered and no cache
	 * is read until iniManager supplies a context.
	 */
	public static ReaderManagerService getManager() {
		if(instance == null) setDefault(null);
		return instance;
	}
	
	/**
	 * Calling this again with an instance already present swaps in the new context and registers
	 * the receiver on it.
	 */
	public static ReaderManagerService iniManager(Context context){
		if(instance == null) setDefault(context);
		else{
			ReaderManagerService.context = context;
			instance.registerReceiver();
		}
		
		return instance;
	}

	/**
	 * Prefers the cached list; when the cache is null or empty, it uses the preferred servers from
	 * ManagerInfo.
	 */
	private void initReaderServers(){

		List rList = loadFromCache();

		if(rList == null || rList.size() == 0){
			rList = managerInfo.preferServers();
		}

		// Clearing and refilling under the list's own lock means readers that also lock serverList
		// see either the old contents or the new ones, never a half-filled list.
		synchronized (serverList) {
			serverList.clear();
			serverList.addAll(rList);
		}
	}
	
	final boolean isNetWorkEnable(final Context context){
		
		if(context == null) return false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo info = cm.getActiveNetworkInfo();
		
		// Counts as online only when an active network exists, is available and is connected; no
		// active network returns false.
		if(info != null && info.isAvailable() == true) return info.isConnected();
		else return false;

	}

	/**
	 * Returns null when there is no context or the stored string is empty, which is what
	 * clearLocalService writes.
	 */
	private List loadFromCache() {
		List ret = null;
		
		if(context != null){
				SharedPreferences share = context.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
				String rString = share.getString("SERVER", "");
				
				if(!"".equals(rString)){
					JsonArray rArray = JsonParser.parse(rString);
					ret = new ArrayList();
					for(int i=0;i<rArray.size();i++){
						JsonObject entry = rArray.getJsonObject(i);
						Integer priority = entry.getInteger("priority");
						// Only host, port, mport and priority are read back; a missing priority
						// becomes 0.
						ret.add(new ReaderServerInfo().host(entry.getString("host")).port(entry.getIntValue("port")).mport(entry.getIntValue("mport")).priority(priority==null?0:priority.intValue()));
					}
					
					AppLog.log(tag, "成功加载本地数据");
					ReaderLogger.writeLog("成功加载本地数据");
					return ret;
				}
		}
		return ret;
	}

	/**
	 * Runs again on each iniManager call for an existing instance; registration errors are printed
	 * and otherwise ignored.
	 */
	private void registerReceiver() {
		if(context != null){
			try{
				IntentFilter intentFilter=new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
				//注册接收者
				context.registerReceiver(connectivityReceiver, intentFilter);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	final void saveToCache(){

		if(context != null){
			synchronized (serverList) {
				// An empty list is never written, so an earlier cached list survives.
				if(serverList.size() == 0){
					return;
				}
					
					SharedPreferences share = context.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
					JsonArray array = new JsonArray();
					Iterator it = serverList.iterator();
					while (it.hasNext()) {
						ReaderServerInfo si = (ReaderServerInfo) it.next();
						
						JsonObject entry = new JsonObject();
						entry.put("host",si.host());
						entry.put("port", si.port());
						entry.put("mport", si.mport());
						entry.put("priority", si.priority());
						array.add(entry);
					}
					
					SharedPreferences.Editor editor = share.edit();
					
					editor.putString("SERVER", array.toJsonString());
					
					// commit writes synchronously before returning.
					editor.commit();
			};
		}
	}


	//发送和接收数据包，给服务器
	final ApduFrame send(ApduFrame requestFrame,String host,int port) throws UnknownHostException, IOException, FrameException{

			// Connects with a 5000 ms timeout; the socket is closed here on failure because no
			// channel owns it yet.
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(host, port),5000);
			} catch (IOException e) {
				s.close();
				throw e;
			}
			FrameChannel channel = FrameChannel.forSocket(s, null, null);

			try {
				channel.write(requestFrame);
				ApduFrame rFrame = channel.read();
				// A reply status of -2 becomes a FrameException, which getService reports as
				// REP_VALIDATION_FAILURE.
				if(-2 == rFrame.getStatus()){
					throw new FrameException();
				}
				
				return rFrame;
			} finally{
				// Runs on success, on read failure and on the -2 status, so every connected
				// channel is closed.
				channel.close(false);
			}

	}

	
	/**
	 * Builds the instance with a fixed management host, port and two preferred server entries,
	 * then registers the receiver, which does nothing when context is null.
	 */
	private static void setDefault(Context context){
		
		instance = new ReaderManagerService(context,new ManagerInfo());
		instance.getManagerInfo().host("manager.example").port(6100).authorise(true);
		ReaderServerInfo rsi1 = new ReaderServerInfo().name("主站").host("203.0.113.10").port(6000);
		ReaderServerInfo rsi2 = new ReaderServerInfo().name("主站").host("203.0.113.11").port(6000);
		instance.getManagerInfo().preferServer(rsi1);	
		instance.getManagerInfo().preferServer(rsi2);	
		instance.registerReceiver();
		ReaderLogger.setLogPrefix("");
		
	}
	
	/**
	 * Any exception, including one from a null instance, is printed and swallowed.
	 */
	public static void stopServer(){
		try{
			instance.quit();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * is Busy
	 * @return
	 */
	public boolean IsBusy() {
		return busy;
	}
	
	/**
	 * 
	 * @param serverList
	 */
	public synchronized void checkNetwork(List serverList){

		// A null argument means the manager's own list; the given list is the one that gets locked
		// and sorted.
		if(serverList == null) serverList = this.serverList;
		if(serverList == null || serverList.size() == 0){
			return ;
		}
		long t = System.currentTimeMillis();

		ReaderServerInfo[] list = null;
		// Copies the servers into an array under the lock so the probe threads work on a fixed
		// snapshot.
		synchronized (serverList) {
			list = (ReaderServerInfo[]) serverList.toArray(new ReaderServerInfo[serverList.size()]);
		}
		// The counter expects list.length results; each probe thread reports to it and the last
		// one notifies the waiting caller.
		final CheckCounter counter = new CheckCounter(this,0,list.length);

		if(list != null) for (int i=0; i<list.length; i++) {

			final ReaderServerInfo server = list[i];
			// One thread per server, each running five probes, so total time is about that of the
			// slowest server rather than the sum.
			new Thread() {

				public void run() {
					int ret = checkServerNetWork(server, 5);
					synchronized (counter) {
						counter.add(server, ret);
						if(counter.isDone()) counter.notify();
					}
				};
			}.start();

		}

		// The loop re-checks isDone after each wake-up, so a notify sent before wait starts, or a
		// spurious wake-up, does not end the wait early.
		try {
			synchronized (counter) {
				// 等待执行完毕
				while(! counter.isDone()) counter.wait();
			}
		} catch (Exception e) {
			AppLog.logError(tag, "",e);
		}

		// Sorted only after all probes have finished, using the priorities present at that point.
		synchronized (serverList) {
			Collections.sort(serverList, serverComparator);
		}
		if(list != null) for (int i=0; i<list.length; i++) {
			ReaderServerInfo server = list[i];
			AppLog.log(tag, "检测结果："+server.host()+":"+server.port()+"\t"+server.priority());
			ReaderLogger.writeLog("检测结果："+server.host()+":"+server.port()+"\t"+server.priority());

		}

		// The method is synchronized, so overlapping calls, and getService calls on the same
		// instance, run one after another.
		AppLog.log(tag, "检测完毕,共"+serverList.size()+"个服务器,耗时："+(System.currentTimeMillis() - t)+"毫秒");

	}
	
	/**
	 * checkPreferServerNetwork
	 */
	public synchronized void checkPreferServerNetwork(){
		new NetCheckThread().start();
	}

	/**
	 * Probes only the preferred server and writes the measured average into its priority, off the
	 * calling thread.
	 */
	private class NetCheckThread extends Thread{
		
		@Override
		public void run() {
			ReaderServerInfo rsi = managerInfo.preferServer();
			
			int nRet = checkServerNetWork(rsi, 5);
			// A failed probe becomes Integer.MAX_VALUE so fastServer and fastServerUicom treat the
			// server as unreachable; otherwise five probes totalling 600 ms give priority 120.
			if(nRet == -1) rsi.priority(Integer.MAX_VALUE);
			else rsi.priority(nRet);
			AppLog.log(tag, "检测后台服务器 "+rsi.host()+":"+rsi.port()+"\t"+rsi.priority());
			ReaderLogger.writeLog("检测后台服务器 "+rsi.host()+":"+rsi.port()+"\t"+rsi.priority());
			return ;
		}
		
	}
	
	

	/**
	 * Check server
	 * @param server
	 * @param times
	 * @return
	 */
	public int checkServerNetWork(ReaderServerInfo server, int times){
		
			try {
				// A count of zero or less is replaced with 3.
				if(times <= 0) times = 3;
				
				int timeCount = 0;
				
				// One message is built and reused for every probe, so its SEND_TIME is the time of
				// the first probe only.
				ApduMessage checkframe = new ApduMessage().put("SEND_TIME", new Date().getTime()).put("TXT","ABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZABCDEFGHIJKLMNOPQRSTUVWXYZ");
				checkframe.setCommand((byte)0x06);
				
				// Each probe opens a new socket to the manage port (mport) and times one write and
				// read round trip.
				for (int i = 0; i < times; i++) {
					String host = server.host();
					FrameChannel channel = null;
					Socket socket = new Socket();
					try {
						socket.setTcpNoDelay(true);
						socket.setReceiveBufferSize(512);
						socket.setSendBufferSize(512);
						socket.setSoTimeout(10000);
						socket.setTrafficClass(0x12);
						// Connect waits up to 5000 ms and reads up to 10000 ms, so one dead server
						// can hold a probe for about 15 s.
						socket.connect(new InetSocketAddress(host, server.mport()), 5000);
						channel = FrameChannel.forSocket(socket, null, null);
						
						// Request time
						long rt = System.currentTimeMillis();
						channel.write(checkframe);
						channel.read();
						
						// Only the round trip is summed; connect time and the 200 ms pause are
						// left out.
						timeCount = (int)(System.currentTimeMillis() - rt + timeCount);
						// Pauses between probes but not after the last one.
						if(i < times-1)Thread.sleep(200);
					}
					finally{
						if(channel != null) channel.close(false);
						else socket.close();
					}


				}
				
				// Integer average: probes of 40, 50, 60, 45 and 55 ms sum to 250, giving 50.
				return timeCount/times;
				
			}
			catch (Exception e) {
				AppLog.logError(tag, "",e);
			}

		// Reached when any single probe throws, so one failed probe makes the whole check return
		// -1.
		return -1;
	}

	
	/**
	 * Writes an empty string rather than removing the key; loadFromCache treats that as no cache.
	 */
	public void clearLocalService(){
		if(context != null){
			SharedPreferences.Editor editor = context.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE).edit();
			editor.putString("SERVER", "");
			
			editor.commit();
		}
	}
	
	/**
	 * 列表中最快的服务器
	 * @return
	 */
	public ReaderServerInfo fastServer(){
		// Returns the head of the sorted list, or the preferred server when the list is empty or
		// its head is marked unreachable.
		synchronized (serverList) {
			ReaderServerInfo rServerInfo = null;

			if(serverList.size() > 0){
				rServerInfo = (ReaderServerInfo) serverList.get(0);
			}

			// The fallback may itself be null if ManagerInfo has no preferred server.
			if(rServerInfo == null || rServerInfo.priority() == Integer.MAX_VALUE){
				AppLog.log(tag, "由于没有可用的后台服务，或者后台服务延迟超过200毫秒，使用默认的服务"+managerInfo.preferServer());
				rServerInfo = managerInfo.preferServer();
			}
			else AppLog.log(tag, "使用服务 "+rServerInfo);
			return rServerInfo;
		}
	}
	
	/**
	 * Prefers the default server while its delay is low, otherwise takes the first of the server list
	 * @return ReaderServerInfo
	 */
	public ReaderServerInfo fastServerUicom(){
		
		// Tries the preferred server first and the list head second, then falls back to the
		// preferred server again.
		ReaderServerInfo rServerInfo = null;
		
		if(managerInfo != null) {
			//去默认地址
			rServerInfo = managerInfo.preferServer();

			if(rServerInfo != null) {
				// A priority of 0 returns the preferred server at once and starts a background
				// probe to measure it.
				if(rServerInfo.priority() == 0) {
					//Test please
					checkPreferServerNetwork();
					return rServerInfo;
				}else if (rServerInfo.priority() != Integer.MAX_VALUE) {
					// Up to 200 ms the preferred server is used; above that a new probe starts and
					// the list is tried instead; Integer.MAX_VALUE goes to the list without
					// probing.
					if(rServerInfo.priority() <= 200) return rServerInfo;
					else if(rServerInfo.priority() > 200){
						//Test please
						checkPreferServerNetwork();
					}
				}
			}
		}

		// The list lock is held while the head is inspected so a concurrent sort or refill cannot
		// change it mid-check.
		synchronized (serverList) {
			if(serverList != null &&  serverList.size() > 0){
				rServerInfo = (ReaderServerInfo) serverList.get(0);
				// An unreachable head is dropped, and both timestamps are zeroed before the
				// monitor is woken.
				if(rServerInfo.priority() == Integer.MAX_VALUE){
					AppLog.log(tag,"从服务器列表中获取,服务器连接超时");
					ReaderLogger.writeLog("从服务器列表中获取,服务器连接超时");
					lastCheckTime = 0;
					lastUpdateTime = 0;
					
					rServerInfo = null;
					synchronized (monitorLock) {
						monitorLock.notify();
					}
				}else{
					// A head slower than 200 ms is still returned, but only the update timestamp
					// is zeroed before waking the monitor.
					if(rServerInfo.priority() > 200){
						lastUpdateTime = 0;
						synchronized (monitorLock) {
							monitorLock.notify();
						}
					}
					
					AppLog.log(tag,"从服务器列表中获取");
					ReaderLogger.writeLog("从服务器列表中获取");
				}
			}
			else{
				rServerInfo = null;
			}
		}

		// && binds tighter than ||: the preferred server is used when nothing was chosen and one
		// exists, or when the chosen server has a null or empty host.
		if(rServerInfo == null && managerInfo.preferServer()!=null || rServerInfo != null && (rServerInfo.host()==null || "".equals(rServerInfo.host()))){
			AppLog.log(tag,"从默认配置中获取");
			ReaderLogger.writeLog("从默认配置中获取");
			rServerInfo = managerInfo.preferServer();
		}

		if(rServerInfo != null) {
			AppLog.log(tag, rServerInfo.host()+":"+rServerInfo.port()+"-"+rServerInfo.priority());
			ReaderLogger.writeLog(rServerInfo.host()+":"+rServerInfo.port()+"-"+rServerInfo.priority());
		}

		return rServerInfo;
	}
	

	/**
	 * @return
	 * @uml.property  name="managerInfo"
	 */
	public ManagerInfo getManagerInfo() {
		return managerInfo;
	}

	/**
	 * 
	 * @return
	 */
	public int getServerIndex(){
		 // Needs a non-null context; returns 0 when no index has been saved.
		 SharedPreferences server = context.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
		 return server.getInt("SERVER_INDEX", 0);
	}
	
	/**
	 * Fetches the list without timing the servers.
	 */
	public synchronized int getService(){
		return getService(false);
	}
	
	/**
	 * 
	 * @return
	 */
	public synchronized int getService(boolean checkNetWork){
		
		// Returns a ReaderManager result code rather than throwing.
		if(managerInfo == null){
			return ReaderManager.REP_CONNECT_FAILURE;
		}

		List servers = new ArrayList();
		try {
			
			String host = managerInfo.host(); 
			int port = managerInfo.port();
			
			ApduMessage reqframe = new ApduMessage();

			// A missing or empty serial is replaced with a fixed placeholder so the request always
			// carries DEVICE_SN.
			String rsn = managerInfo.deviceSn();
			if(rsn == null || "".equals(rsn)){
				rsn = "FFFFFFFFFF";
			}
			
			reqframe.put("ACCESS_ACCOUNT", managerInfo.accessAccount())
			.put("ACCESS_PASSWORD", managerInfo.accessPassword())
			.put("DEVICE_SN", rsn)
			.put("DEVICE_CONNECT_METHOD", managerInfo.connectMethod())
			.put("BUSINESS_DATA", managerInfo.datas())
			.put("TERMINAL", Build.MANUFACTURER+" "+Build.MODEL)
			.put("TERMINAL_VERSION", Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE)
			.put("DRIVER_VERSION", managerInfo.driverVersion())
			.put("APP_ID", managerInfo.appid());
			
			reqframe.setCommand((byte)0x02);
			AppLog.log(tag, "正在连接后台服务器 "+managerInfo.host()+":"+managerInfo.port());
			ReaderLogger.writeLog("正在连接后台服务器 "+managerInfo.host()+":"+managerInfo.port());
			// Goes through send, so a -2 reply status arrives here as a FrameException.
			ApduFrame rframe = send(reqframe,host, port);

			if(rframe instanceof ApduMessage){
				ApduMessage rmessage = (ApduMessage)rframe;

				Integer resultCode = rmessage.getResultCode();
				// Only result code 0 is accepted; each SERVICES entry supplies IP, PORT and
				// MANAGE_PORT, the last used as mport by the probes.
				if(resultCode.intValue() == 0){
					JsonArray rArray= (JsonArray) rmessage.get("SERVICES");
					for (int i = 0; i < rArray.size(); i++) {
						JsonObject rObject = rArray.getJsonObject(i);
						servers.add(new ReaderServerInfo()
						.host(rObject.getString("IP"))
						.port(rObject.getInteger("PORT").intValue())
						.mport(rObject.getInteger("MANAGE_PORT").intValue()));
					}
					
					// When requested, the new list is timed and sorted before it replaces
					// serverList, so readers never see it unsorted.
					if(checkNetWork == true){
						//测试并排序
						checkNetwork(servers);
					}
					
					// An empty reply fills the list with the preferred servers, yet the method
					// still reports REP_NO_AVAILABLE_SERVICE.
					synchronized (serverList) {
						//获取到列表之后移除所有元素
						serverList.clear();
						//判断列表的个数，如果没有则返回默认网络
						serverList.addAll(servers.size()==0?managerInfo.preferServers():servers);
					}
					
					AppLog.log(tag, "获取列表成功 :"+serverList.size());
					ReaderLogger.writeLog("获取列表成功 :"+serverList.size());
					
					return servers.size()==0?ReaderManager.REP_NO_AVAILABLE_SERVICE:ReaderManager.REP_SUCCESS_SERVICE;
				}
				else{
					AppLog.log(tag, "认证失败 ");
					return ReaderManager.REP_VALIDATION_FAILURE;
				}
			}
			else{
				AppLog.log(tag, "返回数据格式不正确 ");
				return ReaderManager.REP_CONNECT_FAILURE;
			}
		}catch (FrameException e) {
			AppLog.log(tag, "认证失败 ");
			ReaderLogger.writeLog("认证失败");
			AppLog.logError(tag, "",e);
			return ReaderManager.REP_VALIDATION_FAILURE;
		}catch (Exception e) {
			AppLog.log(tag, "连接管控系统失败");
			ReaderLogger.writeLog("连接管控系统失败");
			AppLog.logError(tag, "",e);
			return ReaderManager.REP_CONNECT_FAILURE;
		}
	}
	
	/**
	 * @param accessAccount 访问账号
	 * @param accessPassword 次账号的口令
	 * @return ReaderManagerService
	 */
	public ReaderManagerService intManagerAccess(String accessAccount, String accessPassword) {
		// Stored in ManagerInfo and sent by getService and upload in ACCESS_ACCOUNT and
		// ACCESS_PASSWORD.
		managerInfo.accessAccount(accessAccount).accessPassword(accessPassword);
		return this;
	}
	
	/**
	 * @param host 服务器的访问路径
	 * @param port 服务器端口
	 * @return ReaderManagerService
	 */
	public ReaderManagerService intManagerHost(String host, int port) {
		// Sets the management host used by getService and upload; returns this so calls can be
		// chained.
		managerInfo.host(host).port(port);
		return this;
	}

	/**
	 * 停止网络监测
	 */
	public void quit(){
		try{
			// Set first so start can launch the monitor again later.
			stopped = true;
			if(context != null){
				try{
					// Throws IllegalArgumentException when the receiver was never registered on
					// this context; that case is only logged.
					context.unregisterReceiver(connectivityReceiver);
				}
				catch (java.lang.IllegalArgumentException e){
					AppLog.log(tag, "Receiver not registered");
				}
			}
			synchronized (monitorLock){
				monitorLock.notify();
			}
			
			// join blocks the caller until the monitor thread ends; the field is then cleared
			// because start only creates a thread when it is null.
			if(monitorThread != null){
				if(monitorThread.isAlive()){
					monitorThread.join();
				}
				monitorThread = null;
			}
		}
		 catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param index
	 */
	public void saveServerIndex(int index){
		// Needs a non-null context; the index is stored under SERVER_INDEX and read back by
		// getServerIndex.
		Log.i(tag, ""+index);
		SharedPreferences share = context.getSharedPreferences(SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putInt("SERVER_INDEX", index);
		editor.commit();
	}

	/**
	 * 连接错误，标记服务器并重新排序
	 * @param readerServerInfo
	 */
	public void serverError(ReaderServerInfo readerServerInfo, int i){
		// The preferred server is never marked or moved here, and a null server is ignored.
		if(readerServerInfo == null || readerServerInfo.equals(managerInfo.preferServer())) return ;
		synchronized (serverList) {
			// Only i == 0 marks the server unreachable; any other value just re-sorts with the
			// current priorities.
			if(i == 0) readerServerInfo.priority(Integer.MAX_VALUE);
			Collections.sort(serverList, serverComparator);
		}

	}

	/**
	 * @return
	 * @uml.property  name="serverList"
	 */
	public List servers() {
		// Returns the live list, not a copy; callers iterating it should lock on it as this class
		// does.
		return serverList;
	}
	
	/**
	 * @param millis
	 * @return
	 */
	public ReaderManagerService setCheckServiceSpan(long millis) {
		// Values under 5000 ms are ignored and the previous span is kept.
		if(millis >= 5000) this.checkServerSpan = millis;
		return this;
	}

	/**
	 * is Busy
	 * @param mIsBusy
	 */
	public void setIsBusy(boolean mIsBusy) {
		// A plain field with no locking; IsBusy reads it back.
		this.busy = mIsBusy;
	}
	

	/**
	 * @param managerInfo
	 * @return
	 * @uml.property  name="managerInfo"
	 */
	public ReaderManagerService setManagerInfo(ManagerInfo managerInfo) {
		// Replaces the ManagerInfo that the comparator, getService, upload and fastServer read on
		// their next use.
		this.managerInfo = managerInfo;
		return this;
	}

	/**
	 * @param serverList
	 * @uml.property  name="serverList"
	 */
	public void setServers(List serverList) {
		// Swaps in the list object itself, so code already synchronized on the old list holds no
		// lock on the new one.
		this.serverList = serverList;
	}

	/**
	 * @param micro
	 * @return
	 */
	public ReaderManagerService setUpdateListSpan(long micro) {
		// Values under 5000 ms are ignored and the previous span is kept.
		if(micro >= 5000) this.updateListSpan = micro;
		return this;
	}

	/**
	 * Reloads the server list on every call, but the monitor thread is created only when stopped
	 * is true and no thread exists.
	 */
	public synchronized void start() {
		ReaderLogger.writeLog("初始化服务列表");
		initReaderServers();
		if(stopped){
			ReaderLogger.writeLog("启动管控线程");
			stopped = false;
			if(monitorThread == null) {
				monitorThread =new NetworkCheckThread(this);
				monitorThread.start();
			}
		}
	}
	
	/**
	 * Any error, such as an unregistered receiver, is silently ignored.
	 */
	public void unRegisterReceiver(){
		if(context != null){
			try{
				//反注册接收者
				context.unregisterReceiver(connectivityReceiver);
			}
			catch (Exception e) {
			}
		}
	}




	/**
	 * 上传文件
	 * @param upload
	 * @return 0 : success | -1 : no manager info | -2 : createSocketError | -3 : transferError | -4 : authFailed | -5 : receiveFailed
	 */
	@SuppressLint("SimpleDateFormat")
	
	public int upload(File upload){
		
		// Each exit returns a ReaderManager REP_UPLOAD_* code; success is returned only after the
		// server confirms the file.
		if(managerInfo == null){
			return ReaderManager.REP_UPLOAD_NO_SERVICE;
		}
		
		// The date sent in FILE_DATE is today's date in this pattern.
		SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd");
		final String host = managerInfo.host(); 
		final int port = managerInfo.port();
		String deviceUnitNo = "";
		if(context != null)
			deviceUnitNo = ReaderUtil.deviceIdOrMac(context);
		
		Socket socket = null;
		DataInputStream dis = null;
		DataOutputStream dos = null;
		FileInputStream fis = null;
		
		try {
			ApduMessage reqframe = new ApduMessage();
			
			reqframe.put("ACCESS_ACCOUNT", managerInfo.accessAccount())
				.put("ACCESS_PASSWORD", managerInfo.accessPassword())
				.put("FILE_NAME", upload.getName())
				.put("FILE_SIZE", upload.length())
				.put("FILE_DATE", format.format(new Date()))
				.put("TERMINAL_ID", deviceUnitNo == null ? "" : deviceUnitNo)
				.put("TERMINAL_TYPE", "Android");
			
			// The request is sent as a framed message; the file bytes that follow are written raw
			// on the same stream.
			reqframe.setCommand((byte)0x32).setParam((byte)0x00);
			
			try {
				// A blocking connect with no explicit timeout, unlike send and the probes.
				socket = new Socket(host, port);
			} catch (Exception e) {
				e.printStackTrace();
				return ReaderManager.REP_UPLOAD_CONN_FAILURE;
			}
			
			try{
				dos = new DataOutputStream(socket.getOutputStream());
				dis = new DataInputStream(socket.getInputStream());
			}
			catch (Exception e) {
				e.printStackTrace();
				return ReaderManager.REP_UPLOAD_ERROR;
			}

			FrameChannel channel = FrameChannel.forStreams(dis, dos);
			channel.write(reqframe);
			ApduFrame rframe = channel.read();
			
			// Any nonzero status on the first reply means the server refused the transfer, and no
			// file bytes are sent.
			if(rframe.getStatus() != 0){
				ReaderLogger.writeLog("认证失败，服务端不允许进行文件传输");
				return ReaderManager.REP_UPLOAD_NOT_ALLOWED;
			}
			
			ReaderLogger.writeLog("认证成功，服务端准备接受文件传输");
			
			fis = new FileInputStream(upload);
			
			int count = -1;
			byte[] data = new byte[1024];
			// Copies the file in chunks of up to 1024 bytes straight to the socket, outside any
			// frame.
			while((count = fis.read(data)) != -1){
				dos.write(data, 0, count);
			}
			
			// Flushing before the second read makes sure all file bytes have left before the
			// confirmation is awaited.
			dos.flush();
			
			// The second frame reports whether the server stored the file; status 0 means it did.
			rframe = channel.read();
			
			if(rframe.getStatus() == 0){
				ReaderLogger.writeLog("服务端文件接收成功");
			}
			else{
				ReaderLogger.writeLog("服务端文件接收失败");
				return ReaderManager.REP_UPLOAD_RECEIVE_FAILURE;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return ReaderManager.REP_UPLOAD_ERROR;
		} finally{
			// The socket and its streams are closed on every return path once the socket exists,
			// and the file stream separately when it was opened.
			if(socket != null)
				try {
					dos.close();
					dis.close();
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			if(fis != null)
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		
		return ReaderManager.REP_UPLOAD_SUCESS;
	}
}
