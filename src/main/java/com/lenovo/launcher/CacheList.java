/*
 * Holds CacheInfo entries in a HashMap keyed by their component-based filter hash, so at most one
 * entry per hash is kept. Lookups and removals by Intent or CacheInfo go through
 * CacheInfo.filterIntentHashCode, while the position, container and package queries scan every
 * value. The map has no synchronization of its own.
 */
package com.lenovo.launcher;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CacheList {

	
	private HashMap<Integer,CacheInfo>cacheList = new HashMap<Integer, CacheInfo>();
	
	
	
	public int size(){
		return cacheList.size();
	}
	
	public void clear(){
			
		cacheList.clear();
		
	}
	
	private boolean hasCache(int filterHashCode){
		return cacheList.containsKey(filterHashCode);
		
	}
	
	public boolean hasCache(Intent intent){
		
		return intent == null?false:hasCache(CacheInfo
				.filterIntentHashCode(intent));
		
	}

	/**
	 * Does not replace existing entries: a second entry with the same component hash is rejected
	 * and false is returned. Entries without a component all hash to 0, so only the first of them
	 * is kept.
	 */
	public boolean addCache(CacheInfo cacheInfo){
		
		boolean result = false;
			if (cacheInfo != null
				&& !cacheList.containsKey(cacheInfo.filterIntentHashCode())) {
			
			cacheList.put(cacheInfo.filterIntentHashCode(), cacheInfo);
			result = true;
		}
		return result;
	}
	
	private boolean removeCache(Integer filterHashCode){
		
	    boolean result = false;
		if (!cacheList.containsKey(filterHashCode)) {
			
		} else {
			result = true;
			cacheList.remove(filterHashCode);
		}
		return result;

		
	}
	
	/**
	 * Entries with a null intent are never removed this way, even though addCache accepts them
	 * under hash 0.
	 */
	public boolean removeCache(CacheInfo cacheInfo){
		return cacheInfo == null || cacheInfo.intent == null?
				
		false:removeCache(Integer.valueOf(cacheInfo.filterIntentHashCode()));
		
	}
	
	
	
	/**
	 * Returns null when no entry has the intent's component hash.
	 */
	public CacheInfo getCacheInfo(Intent intent){
		return !hasCache(intent)?null:cacheList.get(CacheInfo.filterIntentHashCode(intent));
		
	}
	
	
	/**
	 * Matches cells in a half-open span. With cellX 2 and spanX 2, entries at cellX 2 and 3 match
	 * and 4 does not. Keys are gathered first and removed after the loop, because removing from
	 * the map during the values() iteration would throw ConcurrentModificationException.
	 */
	public void removeCacheByPosition(long container, long screenId, int cellX,
			int cellY, int spanX, int spanY) {
		
		List<Integer> hashCodes = new ArrayList<Integer>();
		
			HashMap<Integer, CacheInfo> cacheMap = cacheList;
			Iterator<CacheInfo>iterator = cacheMap.values().iterator();
			CacheInfo info = null;
			while (iterator.hasNext()) {
				info = iterator.next();
				if (info.container == container && info.screen == screenId
						&& info.cellX >= cellX && info.cellX < cellX + spanX
						&& info.cellY >= cellY && info.cellY < cellY + spanY) {
					
					hashCodes.add(info.filterIntentHashCode());
				
				}
			}

			for (Integer hashCode : hashCodes) {
				cacheMap.remove(hashCode);
				
			}
		
	}

	
	public void removeCacheByContainer(long container) {
		
		List<Integer> hashCodes = new ArrayList<Integer>();
			HashMap<Integer, CacheInfo> cacheMap =cacheList;
			Iterator<CacheInfo>iterator = cacheMap.values().iterator();
			CacheInfo info = null;
			while (iterator.hasNext()) {
				info = iterator.next();
				if (info.container == container) {
					
					hashCodes.add(info.filterIntentHashCode());
				
				}
			}

			// Uses the same two-pass removal as removeCacheByPosition, so the map is not changed
			// while its values are being iterated.
			for (Integer hashCode : hashCodes) {
				cacheMap.remove(hashCode);
				
			
		}
	}
	
	
/**
 * Returns the first match in HashMap iteration order, which is unspecified when several entries
 * share a package.
 */
public CacheInfo getCacheInfoByPackage(String packageName) {
		
		
		if (packageName != null) {
				HashMap<Integer, CacheInfo> infoMap = cacheList;
				Iterator<CacheInfo> iterator = infoMap.values().iterator();
				CacheInfo info = null;
				while (iterator.hasNext()) {
					info = iterator.next();
					if (packageName.equals(info.intent.getComponent().getPackageName())) {
						return info;
					}
				}
				return null;
		}
		return null;
	}
}
