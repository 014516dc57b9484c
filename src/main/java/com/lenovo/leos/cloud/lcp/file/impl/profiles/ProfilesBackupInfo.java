package com.lenovo.leos.cloud.lcp.file.impl.profiles;

/**
 * One stored profile as the server lists it: when (time, "yyyy-MM-dd HH:mm:ss"), from which
 * device, its record id and text, and the download address (attachment) and size of its file.
 */
public class ProfilesBackupInfo {
	private String time;
	private String deviceId;
	private String deviceModel;
	private long dataId;
	private String dataValue;
	private String attachment;
	private long size;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public long getDataId() {
		return dataId;
	}

	public void setDataId(long dataId) {
		this.dataId = dataId;
	}

	public String getDataValue() {
		return dataValue;
	}

	public void setDataValue(String dataValue) {
		this.dataValue = dataValue;
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	@Override
	public String toString() {
		return "ProfilesBackupInfo[time=" + time + ", dataId=" + dataId + ", size=" + size
				+ ", attachment=" + attachment + "]";
	}
}
