/*
 * Wraps a list of Apk entries; the no-argument constructor leaves it null until setApks, or
 * addApk, which creates it on first use.
 */
package com.lenovo.lsf.upgrade.ipc.vo;

import java.util.ArrayList;
import java.util.List;

public class Apks {
	private List<Apk> apks;

	public Apks(){
		
	}
	public Apks(Apk apk){
		apks=new ArrayList<Apk>();
		apks.add(apk);
	}
	public void setApks(List<Apk> apks) {
		this.apks = apks;
	}
	public List<Apk> getApks() {
		return apks;
	}
	
	public void addApk(Apk apk){
		if(apks==null){
			apks=new ArrayList<Apk>();
		}
		apks.add(apk);
	}
}
