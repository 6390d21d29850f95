package com.mellalix.lime;

import java.util.HashMap;

/**
 * Holds the ClassInfo of each stored type, built once
 */
class Schema {
	private static final HashMap<Class<?>, ClassInfo> infos = new HashMap<Class<?>, ClassInfo>();

	public static synchronized ClassInfo getInfo(Class<?> type){
		ClassInfo info = infos.get(type);
		if (info == null){
			info = new ClassInfo(type);
			infos.put(type, info);
		}
		return info;
	}
}
