/*
 * Shared action strings: three use the "car.action." prefix and four use a package-style prefix,
 * and FRIEND_LIST's value ends in "friend_list1", so matching must use the exact string.
 */
package com.priribex.car.utils;

public class ActionUtil {
	public static final String EXIT = "car.action.EXIT";
	public static final String ADD_FRIEND = "com.priribex.car.add_friend";
	public static final String ADD_FRIEND_NUM = "com.priribex.car.add_friend_num";
	public static final String REFRESH_FRIEND_LIST = "com.priribex.car.refresh_friend_list";
	public static final String FRIEND_LIST = "com.priribex.car.friend_list1";
	public static final String ISPHONE = "car.action.IS_PHONE";
	public static final String UPDATE_ICON = "car.action.UPDATE_ICON";
}
