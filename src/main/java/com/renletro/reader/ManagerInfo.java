/*
 * A serializable holder for connection, account and device settings that other code fills in and
 * reads back. Most fields have fluent setters that return this, so calls can be chained, and a
 * getter of the same name with no arguments. The hardware, signature and reader fields use void
 * setX and getX methods instead. Two server lists ignore duplicate entries when adding. No setter
 * checks its input, and the collection getters return the live lists and map.
 */
package com.renletro.reader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ManagerInfo implements Serializable  {
	private String accessAccount;
	private String accessPassword;
	private String appId;
	private boolean authorise = false;
	private boolean decryptPhoto = true;
	/**
	 * Declared null, but the constructor always replaces it with an empty HashMap before any
	 * method can run.
	 */
	private Map datas = null;
	private String host;
	private String name;
	private int port;
	private String token = "";
	/**
	 * Kept in insertion order; preferServer() with no arguments reads element 0, so the first
	 * server added takes precedence.
	 */
	private List preferServers = new ArrayList();
	private String redisServer = "";
	private String deviceSn ;
	private String crmSn = "";
	private String factoryName = "";
	private String hardwareVersion = "";
	private String hardwareModel = "";
	private String productionDate = "";
	private String readerSN = "";
	private String signRandom = "";
	private String key;
	/**
	 * Stays 3 unless setConnectMethod is called.
	 */
	private int connectMethod = 3;
	private Map identity;
	private String signature = "";
	private String driverVersion = "4.2";
	private String apiVersion = "2.0";

	/**
	 * A list separate from preferServers, filled by setServer and read back through theSetServer.
	 */
	private List servers = new ArrayList();

	public ManagerInfo() {
		// Needed because datas(Map) calls putAll on this map; without it that call would throw
		// NullPointerException.
		datas = new HashMap();
	}

	public ManagerInfo accessAccount(String accessAccount) {
		this.accessAccount = accessAccount;
		return this;
	}

	public String accessAccount() {
		return accessAccount;
	}

	public ManagerInfo accessPassword(String accessPassword) {
		this.accessPassword = accessPassword;
		return this;
	}

	public String accessPassword() {
		return accessPassword;
	}

	public ManagerInfo apiVersion(String version) {
		// String.valueOf turns a null argument into the text "null", so apiVersion(null) stores
		// "null" rather than null.
		this.apiVersion = new StringBuilder(String.valueOf(version)).toString();
		return this;
	}

	public String apiVersion() {
		return apiVersion;
	}

	public ManagerInfo appid(String appid) {
		this.appId = appid;
		return this;
	}

	public String appid() {
		return appId;
	}

	public ManagerInfo authorise(boolean isAuthorise) {
		this.authorise = isAuthorise;
		return this;
	}

	public boolean authorise() {
		return authorise;
	}

	public int connectMethod() {
		return connectMethod;
	}

	public ManagerInfo crmSn(String crmSn) {
		this.crmSn = crmSn;
		return this;
	}

	public String crmSn() {
		return crmSn;
	}

	/**
	 * Merges into the existing map rather than replacing it: {a=1} then {b=2} leaves {a=1, b=2},
	 * and a repeated key takes the newer value. A null argument makes putAll throw.
	 */
	public ManagerInfo datas(Map map) {
		datas.putAll(map);
		return this;
	}

	/**
	 * The caller gets the same map instance, so changes to it change this object's data.
	 */
	public Map datas() {
		return datas;
	}

	public ManagerInfo deviceSn(String devSn) {
		this.deviceSn = devSn;
		return this;
	}

	public String deviceSn() {
		return deviceSn;
	}

	public ManagerInfo driverVersion(String version) {
		// As with apiVersion, a null version is stored as the text "null".
		this.driverVersion = new StringBuilder(String.valueOf(version)).toString();
		return this;
	}

	public String driverVersion() {
		return driverVersion;
	}

	public String getFactoryName() {
		return factoryName;
	}

	public String getHardwareModel() {
		return hardwareModel;
	}

	public String getHardwareVersion() {
		return hardwareVersion;
	}

	public String getProductionDate() {
		return productionDate;
	}

	public String getReaderSN() {
		return readerSN;
	}

	public String getSignRandom() {
		return signRandom;
	}

	public String getSignature() {
		return signature;
	}

	public ManagerInfo host(String host) {
		this.host = host;
		return this;
	}

	public String host() {
		return host;
	}

	public ManagerInfo identity(Map identity) {
		this.identity = identity;
		return this;
	}

	public Map identity() {
		return identity;
	}

	public ManagerInfo isDecryptPhoto(boolean isDecrypt) {
		this.decryptPhoto = isDecrypt;
		return this;
	}

	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Boolean isDecryptPhoto() {
		return decryptPhoto;
	}

	public ManagerInfo key(String key) {
		this.key = key;
		return this;
	}

	public String key() {
		return key;
	}

	public ManagerInfo name(String name) {
		this.name = name;
		return this;
	}

	public String name() {
		return name;
	}

	public int port() {
		return port;
	}

	public ManagerInfo port(int port) {
		this.port = port;
		return this;
	}

	public ManagerInfo preferServer(ReaderServerInfo server) {
		// The check uses the contains method of the list, so an equal server added twice appears
		// once, and the first one added stays preferred.
		if (!preferServers.contains(server))
			preferServers.add(server);
		return this;
	}

	public ReaderServerInfo preferServer() {
		// Returns null on an empty list instead of throwing.
		return preferServers.size() > 0 ? (ReaderServerInfo) preferServers.get(0) : null;
	}

	public List preferServers() {
		return preferServers;
	}

	public ManagerInfo redisServer(String redisSvr) {
		this.redisServer = redisSvr;
		return this;
	}

	public String redisServer() {
		return redisServer;
	}

	public ManagerInfo setConnectMethod(int method) {
		this.connectMethod = method;
		return this;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public void setHardwareModel(String hardModel) {
		this.hardwareModel = hardModel;
	}

	public void setHardwareVersion(String hardVersion) {
		this.hardwareVersion = hardVersion;
	}

	public void setProductionDate(String produceDate) {
		this.productionDate = produceDate;
	}

	public void setReaderSN(String readerSN) {
		this.readerSN = readerSN;
	}

	public ManagerInfo setServer(ReaderServerInfo server) {
		// Same duplicate rule as preferServer, applied to the separate servers list.
		if (!servers.contains(server))
			servers.add(server);
		return this;
	}

	public void setSignRandom(String signRandom) {
		this.signRandom = signRandom;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public List theSetServer() {
		return servers;
	}

	public String toString() {
		// Uses host when name is null, empty or only whitespace: a name of "  " with host
		// "reader-1" gives "reader-1". The result is null if both are unset.
		return ((name != null) && (name.trim().length() != 0)) ? name : host;
	}

	public ManagerInfo token(String token) {
		this.token = token;
		return this;
	}

	public String token() {
		return token;
	}
}
