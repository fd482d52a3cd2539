/*
 * Pins the AppUtils behaviour that list, money, sign and password code relies on: numeric money
 * text is shown with two decimals, JSON text becomes row maps and goes back to text, the digest is
 * lowercase hex MD5, and Chinese or whitespace in a password is detected. Each test adds edge
 * inputs, such as empty text, JSON null or a non-array, to show exactly what callers get back.
 */
package com.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * AppUtils 中列表、金额、签名、密码检查依赖的规则
 */
public class AppUtilsRulesTest {

	@Test
	public void formatMoneyKeepsTwoDecimalsRoundingHalfUp() {
		assertEquals("12.50", AppUtils.formatMoney("12.5"));
		assertEquals("100.00", AppUtils.formatMoney("100"));
		assertEquals("1.01", AppUtils.formatMoney("1.005"));
		// Spaces around the number are trimmed before parsing, and 0.125 rounds half up to 0.13.
		assertEquals("0.13", AppUtils.formatMoney(" 0.125 "));
		// 不是数字时原样显示
		assertEquals("", AppUtils.formatMoney(""));
		assertEquals("null", AppUtils.formatMoney("null"));
		assertEquals("12.50", AppUtils.formatMoney(12.5));
		assertEquals("0.00", AppUtils.formatMoney(0.00));
		// As a double, 1.005 is stored slightly below 1.005. This case only gives 1.01 if rounding
		// works on the decimal text of the double rather than on its exact binary value.
		assertEquals("1.01", AppUtils.formatMoney(1.005));
		// 1.0E7 must come out in plain notation with two decimals, not in scientific form.
		assertEquals("10000000.00", AppUtils.formatMoney(1.0E7));
	}

	@Test
	public void jsonToListReadsArrayRowsAsCallersRead() {
		List<Map<String, Object>> rows = AppUtils.jsonToList(
				"[{\"ID\":\"7\",\"SUMMONEY\":1200.5,\"DEPARTURECOUNTY\":null},{\"ID\":8}]");
		assertEquals(2, rows.size());
		// Callers read each value through isCheckNullStringObj. The JSON string "7" and the JSON
		// number 8 therefore both arrive as plain text.
		assertEquals("7", StringUtils.isCheckNullStringObj(rows.get(0).get("ID")));
		// The number 1200.5 is turned into text first and then formatted, which gives "1200.50".
		assertEquals("1200.50", AppUtils.formatMoney(StringUtils.isCheckNullStringObj(rows.get(0).get("SUMMONEY"))));
		// JSON null 读作 "null"，列表拼地址后去掉 "-null"
		assertEquals("null", StringUtils.isCheckNullStringObj(rows.get(0).get("DEPARTURECOUNTY")));
		assertEquals("8", StringUtils.isCheckNullStringObj(rows.get(1).get("ID")));
		// 不是数组：jsonToList 为空列表（调用方直接 addAll），jsonArrayToListMap 为 null
		assertTrue(AppUtils.jsonToList("").isEmpty());
		assertTrue(AppUtils.jsonToList("{\"ID\":\"7\"}").isEmpty());
		assertNull(AppUtils.jsonArrayToListMap(null));
		assertEquals(2, AppUtils.jsonArrayToListMap("[{},{}]").size());
	}

	@Test
	public void jsonArrayOrJSONObjectToListMapTakesAnObjectOrAnArray() {
		List<Map<String, Object>> one = AppUtils.jsonArrayOrJSONObjectToListMap("{\"ID\":\"7\",\"GOODSNAME\":\"钢材\"}");
		assertEquals(1, one.size());
		assertEquals("钢材", one.get(0).get("GOODSNAME"));
		assertEquals(2, AppUtils.jsonArrayOrJSONObjectToListMap("[{\"ID\":1},{\"ID\":2}]").size());
		assertTrue(AppUtils.jsonArrayOrJSONObjectToListMap("").isEmpty());
		// 详情界面收到的是 listMapToJsonArray 的文本
		String extra = AppUtils.listMapToJsonArray(one).toString();
		// A single object read as one row survives the round trip through listMapToJsonArray text,
		// including Chinese characters.
		assertEquals("钢材", AppUtils.jsonArrayToListMap(extra).get(0).get("GOODSNAME"));
	}

	@Test
	public void encoderStringIsLowerCaseMd5OfUtf8() {
		// Expected values are 32-character lowercase hex digests. The empty string still yields a
		// digest, not empty text or null.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", AppUtils.encoderString("abc"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", AppUtils.encoderString(""));
		// The test name states that the digest is taken over the UTF-8 bytes, so non-ASCII input
		// like this depends on that encoding.
		assertEquals("7094b0e116afa56ef2b6a0c29b956587", AppUtils.encoderString("司机"));
		// 手机号 + appSignKey + 时间戳
		assertEquals("f459bc532d590745f38286241d7ed733", AppUtils.encoderString("13800138000key1462075200000"));
	}

	@Test
	public void passwordsWithChineseOrSpaceAreFound() {
		assertFalse(AppUtils.isContainChineseAndSpace("abc123"));
		assertFalse(AppUtils.isContainChineseAndSpace("!@#_-."));
		// A null password counts as containing neither, so the check returns false instead of
		// throwing.
		assertFalse(AppUtils.isContainChineseAndSpace(null));
		assertTrue(AppUtils.isContainChineseAndSpace("abc 123"));
		// A tab counts as whitespace too, not only the space character.
		assertTrue(AppUtils.isContainChineseAndSpace("abc\t123"));
		assertTrue(AppUtils.isContainChineseAndSpace("密码abc"));
	}
}
