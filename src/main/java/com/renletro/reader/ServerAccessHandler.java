/*
 * Sends an access request to a managed server over an AccessChannel. requestAccess builds a
 * command-0 ApduMessage from managerInfo, the delays of every server the manager lists, and this
 * server's priority. It sends that message and reads one reply. A reply with result code 0 stores
 * its ACCESS_ID on the channel; the result code is returned, and -3 stands for a bad reply or an
 * exception.
 */
package com.renletro.reader;

import android.os.Build;

import com.renletro.access.AccessChannel;
import com.renletro.access.AccessHandler;
import com.renletro.apdu.ApduFrame;
import com.renletro.apdu.ApduMessage;
import com.renletro.util.ByteArrayUtil;
import com.renletro.crypto.Encryptor;
import com.renletro.json.JsonArray;
import com.renletro.json.JsonObject;

import java.util.List;

/**
 * 访问受控服务器处理器
 *
 */
public class ServerAccessHandler implements AccessHandler{
	private ReaderServerInfo serverInfo;
	private ManagerInfo managerInfo = null;
	/**
	 * 创建处理
	 * @param managerInfo 管理信息
	 * @param serverInfo 服务器信息
	 */
	public ServerAccessHandler(ManagerInfo managerInfo, ReaderServerInfo serverInfo){
		this.managerInfo = managerInfo;
		this.serverInfo = serverInfo;
	}
	@Override
	public int requestAccess(AccessChannel channel, ApduMessage original) {
		return this.requestAccess(channel);
	}

	public int requestAccess(AccessChannel channel) {
		//检验授权访问
		int ret = 0;
		// When authorise returns false, nothing is sent and 0 is returned.
		if(managerInfo.authorise()){
			try{
				//构造一个对象
				ApduMessage req = new ApduMessage();
				String seqid = GuidUtils.getInstance().getCurrentId();
				JsonArray delays = new JsonArray();
				List<ReaderServerInfo> listServer = ReaderManagerService.getManager().servers();
				ReaderServerInfo[] servers = new ReaderServerInfo[listServer.size()];
				listServer.toArray(servers);
				if(servers != null){
				
					// Each server becomes an entry with its host as IP and its priority as DELAY.
					for(ReaderServerInfo server : servers){
						JsonObject delay = new JsonObject();
						delay.put("IP",server.host());
						delay.put("DELAY", server.priority());
						delays.add(delay);
					}
				}
				// With no key, the password is sent as an empty string. Otherwise the access
				// password bytes are encrypted with the key read as hex after removing spaces, so
				// "0A 1B" becomes the bytes 0x0A and 0x1B, and the result is sent as hex.
				String pw = "";
				if(managerInfo.key()!=null&&!managerInfo.key().equals("")){
					//encrypt
					
					Encryptor encryptor = new Encryptor();
					byte[] encryptedPassword = encryptor.encrypt(managerInfo.accessPassword().getBytes(), ByteArrayUtil.hexToBytes(managerInfo.key().replaceAll(" ", "")));
					pw = ByteArrayUtil.bytesToHex(encryptedPassword, 0,0,encryptedPassword.length);
				}
				
				// NET_DELAY is this handler's server priority. TERMINAL joins manufacturer and
				// model with a space, and TERMINAL_VERSION falls back to an empty string when the
				// release is null.
				req.put("ACCESS_ACCOUNT",managerInfo.accessAccount())
					.put("ACCESS_PASSWORD", pw)//上送加密的AccessPassword
					.put("DEVICE_SN", managerInfo.deviceSn())
					.put("DEVICE_CONNECT_METHOD", managerInfo.connectMethod())
					.put("BUSINESS_DATA", managerInfo.datas())
					.put("SEQUENCE", seqid)
					.put("SERVER_NET_DELAY",delays)
					.put("NET_DELAY", serverInfo.priority())
					.put("TERMINAL",Build.MANUFACTURER+" "+Build.MODEL)
					.put("TERMINAL_VERSION", Build.VERSION.RELEASE==null?"":Build.VERSION.RELEASE)
					.put("DRIVER_VERSION", managerInfo.driverVersion())
					.put("IDENTITY", managerInfo.identity()) //身份信息
					.put("DECRYPT_PHOTO", managerInfo.isDecryptPhoto()) //是否解密图片
					.put("TOKEN", managerInfo.token())
					.put("REDIS_SERVER", managerInfo.redisServer())
					.put("APP_ID", managerInfo.appid())
					.put("API_VERSION", managerInfo.apiVersion())
					.put("FACTORY_NAME", managerInfo.getFactoryName())
					.put("HARDWARE_VERSION", managerInfo.getHardwareVersion())
					.put("HARDWARE_MODEL", managerInfo.getHardwareModel())
					.put("PRODUCTION_DATE", managerInfo.getProductionDate())
					.put("READER_SN", managerInfo.getReaderSN())
					.put("SIGN_RANDOM", managerInfo.getSignRandom())
					.put("SIGNATURE", managerInfo.getSignature())
					.put("PROCESS_FLAG", "safe")
					.put("TEL_TAMPER_RESISTANT", "ENABLE")
					.put("CRM_SN", managerInfo.crmSn())
					.setCommand((byte)0);
					
				
					channel.send(req);
					
						//接收
						ApduFrame rsp = channel.receive();
						// Only an ApduMessage reply counts; any other frame or null gives -3, as
						// do exceptions from sending or encryption.
						if(rsp != null && rsp instanceof ApduMessage){
							ApduMessage reply = (ApduMessage)rsp;
							// A non-zero result code is returned as is, and no ACCESS_ID is
							// stored.
							if(reply.getResultCode() == 0){
								channel.put("ACCESS_ID", reply.get("ACCESS_ID"));
							}
							ret = reply.getResultCode();
						}else{
							//接收失败
							ret = -3;
						}
					
				
			}catch(Exception e){
				e.printStackTrace();
				ret = -3;
			}
			
		}
		
		return ret;
	}

}
