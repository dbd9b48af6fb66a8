/*
 * Runs the parser under Robolectric, using a small subclass that records each entry handed to
 * parseIeProc as "tag=value" and applies updateResult for the server result tag 0x0013. The tests
 * check the hex and decimal string conversions, single-entry extraction by getIE, the order in
 * which parseProc delivers plain and nested entries, and how a result entry sets the error code
 * and success flag.
 */
package com.galnorel.infoelement;

import com.fenvoro.android.commonlib.CommStringUtils;

import junit.framework.Assert;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IEParseBaseTest {
	
	private static IEParseBaseTestHelper iepb = new IEParseBaseTestHelper();

	@Before
	public void setUp() throws Exception {}

	@After
	public void tearDown() throws Exception {}

	/**
	 * 测试 convertStrHex2Int 函数，该函数作用是：把一个字符串，转成一个数，注意之传入参数
	 * 是16进制字符串. 如果传入其他则后果未知.
	 */
	@Test
	public void testConvertStrHex2Int() {
		int upperCaseResult = CommStringUtils.convertStrHex2Int("EF10");
		int lowerCaseResult = CommStringUtils.convertStrHex2Int("ef10");
		Assert.assertEquals(0xef10, upperCaseResult);
		Assert.assertEquals(0xef10, lowerCaseResult);
	}

	/**
	 * 测试 convertStrDec2Int 函数，该函数的作用是：把一个字符串转成十进制的数,注意入参是十进制的
	 * 字符串，十进制字符串不可能出现 'a-f'之类的字符.所以出现这些字符，后果未知.
	 */
	@Test
	public void testConvertStrDec2Int() {
		int result = CommStringUtils.convertStrDec2Int("123");
		Assert.assertEquals(123, result);
	}

	/**
	 * 测试getIE 函数。该函数的作用是：从字符串解析出一个 TLV
	 */
	@Test
	public void testGetIE() {
		// Nine characters: tag "000C", length "0001" read as 1, leaving the single value character
		// "1".
		InfoElement ieActual = IEParseBaseTestHelper.getIE("000C00011");
		InfoElement ieExpected = new InfoElement();

		ieExpected.setTag("000C");
		ieExpected.setLen("0001");
		ieExpected.setValue("1");
		Assert.assertEquals(ieExpected, ieActual);
	}

	/**
	 * parseProc reads a descriptor's entries, then the entries after it in the outer body.
	 */
	@Test
	public void testParseProc() {
		IEParseBaseTestHelper parser = new IEParseBaseTestHelper();
		// The first descriptor declares 13 characters, "0103000207abc"; inside it, after entry
		// 0103, the tail "abc" is too short to be an entry, so that inner parse stops while the
		// outer one goes on.
		parser.parseProc("001300010" + "0102" + "000d" + "0103000207" + "abc" + "0102000a0103000208" + "001900016");
		Assert.assertEquals("[0013=0, 0103=07, 0103=08, 0019=6]", parser.seen.toString());
	}

	/**
	 * Each plain entry reaches parseIeProc whole; a result entry sets the error code from hex.
	 */
	@Test
	public void testParseIeProc() {
		IEParseBaseTestHelper parser = new IEParseBaseTestHelper();
		parser.parseProc("00130002cd0019000208");
		Assert.assertEquals("[0013=cd, 0019=08]", parser.seen.toString());
		// "cd" read as hex is 205, which is non-zero and therefore counts as failure.
		Assert.assertEquals(205, parser.getErrCode());
		Assert.assertFalse(parser.isSuccess());
	}
	
	private static class IEParseBaseTestHelper extends IEParseBase {
		final List<String> seen = new ArrayList<String>();

		@Override
		protected void parseIeProc(InfoElement ie) {
			seen.add(ie.getTag() + "=" + ie.getValue());
			// Only result entries change the error state; every other entry is just recorded.
			if (ie.getIntTag() == MSG_TAG_SERVER_OP_RESULT) {
				updateResult(ie.getValue());
			}
		}
	}
}
