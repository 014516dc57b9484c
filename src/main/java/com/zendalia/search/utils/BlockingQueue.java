package com.zendalia.search.utils;

import java.util.ArrayList;

public class BlockingQueue<T> {

	private final ArrayList<T> items = new ArrayList<T>();

	public synchronized T take() {
		// The loop re-checks after every wake-up. An interrupt is only logged and waiting goes on,
		// so take returns only once an item exists.
		while (items.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		T obj = null;
		if (!items.isEmpty()) {
			obj = items.get(0);
			items.remove(0);
		}
		return obj;
	}
	
	/**
	 * A null predicate removes nothing. Matches are collected first so the list is not changed
	 * while it is being iterated.
	 */
	public synchronized void removeIf(Predicate<T> p){
		if(p != null){
			ArrayList<T> delList = new ArrayList<T>();
			for (T item : items) {
				if(p.test(item)){
					delList.add(item);
				}
			}
			if(delList.size() > 0){
				for (T t : delList) {
					items.remove(t);
				}
			}
		}
	}

	public synchronized void put(T obj) {
		items.add(obj);
		// Wakes one waiting taker for each item added.
		notify();
	}
}
