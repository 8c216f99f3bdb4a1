// Stand-in for the dbydx framework library (not served by any registry): string helpers.
package com.dbydx.framework.utils.stringutils;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
