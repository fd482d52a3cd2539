/*
 * Checks CheckIdCard's validation of 18-character ID numbers, and the StringUtils null,
 * default-dash, area and masking rules that screens display with. idCard builds a fresh checker
 * for each number, so no state carries over between assertions.
 */
package com.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * 身份证号校验，以及界面依赖的 StringUtils 判空、打码规则
 */
public class UtilsRulesTest {

	private static boolean idCard(String number) {
		CheckIdCard check = new CheckIdCard();
		check.setCardNumber(number);
		return check.validate();
	}

	@Test
	public void idCardAcceptsValidNumbers() {
		// The last character is the MOD 11-2 check code. For 11010519491231002X the weighted sum
		// of the first 17 digits is 167, and 167 mod 11 = 2, which maps to X. Lowercase x is
		// accepted as well.
		assertTrue(idCard("11010519491231002X"));
		assertTrue(idCard("11010519491231002x"));
		assertTrue(idCard("440306200012315679"));
		assertTrue(idCard("530102199002281233"));
	}

	@Test
	public void idCardRejectsWrongCheckDigit() {
		// These are the same first 17 digits as the valid X example, so a final 1 fails on the
		// check code alone.
		assertFalse(idCard("110105194912310021"));
		assertFalse(idCard("440306200012315678"));
	}

	@Test
	public void idCardRejectsBadBirthDate() {
		// 校验位都按 MOD 11-2 算对，只有日期不对：2 月 30 日、3000 年
		assertFalse(idCard("530102199002301230"));
		assertFalse(idCard("530102300001011235"));
	}

	@Test
	public void idCardRejectsBadLengthOrCharacters() {
		assertFalse(idCard(null));
		assertFalse(idCard(""));
		// A 15-digit number is rejected even though it is all digits. So are 17 and 19 characters,
		// an X anywhere but last, and a leading space, which is not trimmed.
		assertFalse(idCard("110105491231002"));
		assertFalse(idCard("11010519491231002"));
		assertFalse(idCard("11010519491231002X1"));
		assertFalse(idCard("1101051949123100X2"));
		assertFalse(idCard(" 11010519491231002X"));
	}

	@Test
	public void nullValuesAreEmptyAndShowAsMinus() {
		// null becomes "", and any other object becomes its text, for example 12 becomes "12".
		assertEquals("", StringUtils.isCheckNullStringObj(null));
		assertEquals("12", StringUtils.isCheckNullStringObj(12));
		assertTrue(StringUtils.isNull(StringUtils.isCheckNullStringObj(null)));
		// optString 把 JSON null 变成 "null"：当作空，解析日期/数字前的 isNotNull 挡住它
		assertTrue(StringUtils.isNull("null"));
		assertTrue(StringUtils.isNull("  "));
		assertFalse(StringUtils.isNotNull("null"));
		// "0" is a real value, not an empty one.
		assertTrue(StringUtils.isNotNull("0"));
		assertEquals("--", StringUtils.setNullOfDefaultMinus(""));
		assertEquals("--", StringUtils.setNullOfDefaultMinus("null"));
		assertEquals("5", StringUtils.setNullOfDefaultMinus("5"));
		// 列表拼接的地址去掉空的区
		assertEquals("云南省-昆明市", StringUtils.replaceString("云南省-昆明市-" + StringUtils.isCheckNullStringObj("null"), "-null", ""));
		assertEquals("盘龙区", StringUtils.getAreaData("云南省-昆明市-盘龙区"));
		// getAreaData returns the third dash-separated part. With only two parts it returns "".
		assertEquals("", StringUtils.getAreaData("北京市-北京市"));
	}

	@Test
	public void maskingHidesTheMiddle() {
		// The arguments are the first starred index and an exclusive end. "张三丰" keeps index 0 and
		// stars indices 1 and 2. For the 18-character ID, (6,16) keeps six leading characters,
		// stars ten and keeps the last two.
		assertEquals("张**", StringUtils.formatShowStarString("张三丰", 1, 3));
		assertEquals("110105**********2X", StringUtils.formatShowStarString("11010519491231002X", 6, 16));
		assertEquals("1101**********002X", StringUtils.formatShowStarString("11010519491231002X", 4, 14));
		// An empty input, or a range that is negative or of zero width, returns the input
		// unchanged instead of throwing.
		assertEquals("", StringUtils.formatShowStarString("", 6, -2));
		assertEquals("张", StringUtils.formatShowStarString("张", 1, 1));
		// The 19-digit card shows only its last four digits, behind three groups of four stars.
		assertEquals("**** **** **** 0123", StringUtils.formatBankcardShowStarString("6222020200112340123"));
		assertEquals("", StringUtils.formatBankcardShowStarString(""));
		// A phone number keeps its first three and last four digits, with four stars between them.
		assertEquals("138****5678", StringUtils.showPhoneNum("13812345678"));
		assertEquals("", StringUtils.showPhoneNum(""));
	}
}
