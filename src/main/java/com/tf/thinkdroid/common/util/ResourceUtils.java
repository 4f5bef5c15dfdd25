/*
 * Looks up resources by name at run time in the caller's own package, for code that has no
 * compiled R ids.
 */
package com.tf.thinkdroid.common.util;

import android.content.Context;

public class ResourceUtils {
	public static final String RES_STR_APP_NAME = "app_name";
	public static final String RES_STR_CANCEL = "cancel";
	public static final String RES_STR_OK = "ok";
	public static final String RES_STR_MSG_INSERT_SDCARD = "msg_insert_sdcard";
	public static final String RES_STR_MSG_NOT_ENOUGH_MEMORY = "msg_not_enough_memory";
	
	public static int getId(final Context context, final String name, final String defType) {
		// getIdentifier returns 0 when no resource with this name and type exists.
		return context.getResources().getIdentifier(name, defType, context.getPackageName());
	}
	
	public static String getString(final Context context, final String name) {
		// A missing or failing string lookup yields the empty string instead of an exception.
		String msg = "";
		final int msgid = getId(context, name, "string");
		try{
			msg = context.getString(msgid);
		} catch (Exception e) {
		}
		return msg;
	}
}
