package bee.tool.string;

import java.util.regex.Pattern;

/**
 * Stand-in for the bee.tool library's Format (string helpers), which no registry serves.
 * Only the members that bee.cloud.parser calls.
 */
public class Format {

	/**
	 * True when the string is null or blank.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean noEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * True when any of the strings is empty.
	 */
	public static boolean isEmptys(String[] strs) {
		for (String str : strs) {
			if (isEmpty(str)) {
				return true;
			}
		}
		return false;
	}

	public static int strToInt(String str) {
		return Integer.parseInt(str.trim());
	}

	/**
	 * Splits on the separator as plain text; null gives null.
	 */
	public static String[] strToStrArr(String str, String separator) {
		return str == null ? null : str.split(Pattern.quote(separator));
	}
}
