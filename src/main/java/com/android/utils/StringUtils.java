package com.android.utils;

/**
 * 字符串判空、显示用的格式化
 */
public class StringUtils {

	/**
	 * 空串、只有空白、或文本 "null"（org.json 的 optString 对 JSON null 给出的文本）都算空
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	public static boolean isNotNull(String str) {
		return !isNull(str);
	}

	/**
	 * 对象转显示文本：null 为 ""，其余为 toString()（JSONObject 为其 JSON 文本，JSON null 为 "null"）。
	 * 不返回 "--"：很多调用方先 isNotNull 再按日期/数字解析结果，列表拼地址后再去掉 "-null"/".null"；
	 * 空值显示 "--" 由 setNullOfDefaultMinus 给出。
	 */
	public static String isCheckNullStringObj(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 空值显示为 "--"
	 */
	public static String setNullOfDefaultMinus(String str) {
		return isNull(str) ? "--" : str;
	}

	/**
	 * 从 "省-市-区" 中取出区，没有区时为 ""
	 */
	public static String getAreaData(String address) {
		String[] parts = address.split("-");
		return parts.length > 2 ? parts[2] : "";
	}

	public static String replaceString(String str, String target, String replacement) {
		return str == null ? "" : str.replace(target, replacement);
	}

	/**
	 * 把 [start, end) 的字符换成 *，如 ("张三丰", 1, 3) 为 "张**"；范围为空时原样返回
	 */
	public static String formatShowStarString(String str, int start, int end) {
		if (str == null) {
			return "";
		}
		start = Math.max(start, 0);
		end = Math.min(end, str.length());
		if (start >= end) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.substring(0, start));
		for (int i = start; i < end; i++) {
			sb.append('*');
		}
		return sb.append(str.substring(end)).toString();
	}

	/**
	 * 银行卡号只显示后四位，如 "**** **** **** 0123"
	 */
	public static String formatBankcardShowStarString(String cardNo) {
		if (cardNo == null || cardNo.length() <= 4) {
			return cardNo == null ? "" : cardNo;
		}
		return "**** **** **** " + cardNo.substring(cardNo.length() - 4);
	}

	/**
	 * 11 位手机号隐藏中间四位，如 "138****5678"；其他原样返回
	 */
	public static String showPhoneNum(String phoneNum) {
		if (phoneNum == null || phoneNum.length() != 11) {
			return phoneNum == null ? "" : phoneNum;
		}
		return phoneNum.substring(0, 3) + "****" + phoneNum.substring(7);
	}
}
