/*
 * Holds one server's name, host, ports and priority as a Serializable value, with fluent setters
 * that return this for chaining; toString gives the label the driver logs when it switches
 * servers.
 */
package com.renletro.reader;

import java.io.Serializable;

/**
 * 服务器信息定义
 * 
 */
public class ReaderServerInfo implements Serializable {
	private String name;
	private String host;
	private int port;
	/**
	 * Defaults to 6001 unless set.
	 */
	private int mport = 6001;
	private int priority;
	private int reserved1 = 0;
	private int reserved2 = 0;
	private int reserved3 = 0;
	private int reserved4 = 0;

	public ReaderServerInfo host(String host) {
		this.host = host;
		return this;
	}

	public String host() {
		return host;
	}

	public int mport() {
		return mport;
	}

	public ReaderServerInfo mport(int mport) {
		this.mport = mport;
		return this;
	}

	public ReaderServerInfo name(String name) {
		this.name = name;
		return this;
	}

	public String name() {
		return name;
	}

	public int port() {
		return port;
	}

	public ReaderServerInfo port(int port) {
		this.port = port;
		return this;
	}

	public int priority() {
		return priority;
	}

	public ReaderServerInfo priority(int priority) {
		this.priority = priority;
		return this;
	}

	@Override
	public String toString() {
		// A null or blank name falls back to host, which may itself be null.
		if (this.name != null && this.name.trim().length() != 0)
			return this.name;
		return this.host;
	}
}
