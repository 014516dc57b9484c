package com.lenovo.leos.cloud.lcp.file.pilot2;

import com.lenovo.leos.cloud.lcp.common.httpclient.URIRoller;

/**
 * Access settings of the storage service: the developer key pair and app id (fetched from the
 * photo server's netdisk config) and the address rollers of its three services: cos (object
 * creation), air (session login) and iocos (batch transfer).
 */
public class Config implements Cloneable {

	/** The settings every operator starts from; PilotUtils.loadPilotParameter fills them. */
	public static final Config DEFAULT = new Config();

	private String developerKid;
	private String developerKey;
	private String appId;
	private URIRoller cosURIRoller;
	private URIRoller airURIRoller;
	private URIRoller iocosURIRoller;

	public String getDeveloperKid() {
		return developerKid;
	}

	public void setDeveloperKid(String developerKid) {
		this.developerKid = developerKid;
	}

	public String getDeveloperKey() {
		return developerKey;
	}

	public void setDeveloperKey(String developerKey) {
		this.developerKey = developerKey;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public URIRoller getCosURIRoller() {
		return cosURIRoller;
	}

	public void setCosURIRoller(URIRoller cosURIRoller) {
		this.cosURIRoller = cosURIRoller;
	}

	public URIRoller getAirURIRoller() {
		return airURIRoller;
	}

	public void setAirURIRoller(URIRoller airURIRoller) {
		this.airURIRoller = airURIRoller;
	}

	public URIRoller getIocosURIRoller() {
		return iocosURIRoller;
	}

	public void setIocosURIRoller(URIRoller iocosURIRoller) {
		this.iocosURIRoller = iocosURIRoller;
	}

	@Override
	public Config clone() throws CloneNotSupportedException {
		return (Config) super.clone();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Config)) {
			return false;
		}
		Config c = (Config) o;
		return eq(developerKid, c.developerKid) && eq(developerKey, c.developerKey)
				&& eq(appId, c.appId) && cosURIRoller == c.cosURIRoller
				&& airURIRoller == c.airURIRoller && iocosURIRoller == c.iocosURIRoller;
	}

	@Override
	public int hashCode() {
		int h = developerKid == null ? 0 : developerKid.hashCode();
		h = h * 31 + (appId == null ? 0 : appId.hashCode());
		return h;
	}

	private static boolean eq(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}
}
