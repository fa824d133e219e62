/*
 * Keeps objects in one static map keyed by string, shared by every caller, so screens can put,
 * read and remove values without holding an instance.
 */
package com.zaltefen.ydzf.henan.jysb.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 临时缓存容器
 */
public class AppStore {

	private static AppStore instance = null;
	/**
	 * Putting a key that already exists replaces its earlier value.
	 */
	private static Map<String, Object> cache = new HashMap<String, Object>();
	
	public static AppStore getAppStore(){
		// Created on the first call only, and then reused.
		if(null == instance) {
			instance = new AppStore();
		}
		return instance;
	}

	/**
	 * 把一些不太敏感的数据(如编码,列表等)临时存入缓存,方便其他页面赋值
	 * @param key 
	 * @param value 
	 */
	public static void addCache(String key, Object value){
		cache.put(key, value);
	}
	
	/**
	 * 删除缓存
	 * @param key 
	 */
	public static void removeCache(String key){
		cache.remove(key);
	}
	
	/**
	 * 根据key取缓存数据
	 * @param key 
	 */
	public static Object getCache(String key){ 
		// Returns null both for an absent key and for a key stored with null.
		return cache.get(key);
	}

}
