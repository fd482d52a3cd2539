/*
 * Validates a mainland ID number held in a field: call setCardNumber first, then validate checks
 * the format, the birth date and the check character in that order, returning false at the first
 * failure. A null or unset number gives false.
 */
package com.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 校验大陆居民身份证号：18 位（17 位数字 + 校验位 0-9/X，ISO 7064 MOD 11-2），出生日期有效。
 * 不收 15 位旧号：一代证 2013 年起停用，界面也都按 18 位打码显示（如前 6 后 2）。
 */
public class CheckIdCard {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	private String cardNumber;

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public boolean validate() {
		// 小写 x 与 X 为同一校验位
		if (cardNumber == null || !cardNumber.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Non-lenient parsing rejects impossible dates such as 19990230 instead of rolling them
		// over into March.
		format.setLenient(false);
		try {
			Date birthday = format.parse(cardNumber.substring(6, 14));
			if (Integer.parseInt(cardNumber.substring(6, 10)) < 1900 || birthday.after(new Date())) {
				return false;
			}
		} catch (ParseException e) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (cardNumber.charAt(i) - '0') * WEIGHTS[i];
		}
		// The weighted sum of the first 17 digits modulo 11 indexes CHECK_CODES: remainder 0 needs
		// '1' and remainder 2 needs 'X'. toUpperCase lets a trailing 'x' match 'X'.
		return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(cardNumber.charAt(17));
	}
}
