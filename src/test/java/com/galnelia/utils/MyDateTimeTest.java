/*
 * Checks MyDateTime's conversions between the stored digit forms and the shown dashed forms, that
 * text in neither form passes through unchanged, that today's date agrees across forms, and year
 * arithmetic and comparison.
 */
package com.galnelia.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyDateTimeTest {

	@Test
	public void convertsBetweenStoredAndShownForms() {
		assertEquals("2024-03-05", MyDateTime.toLong("20240305"));
		assertEquals("2024-03-05 08:09:10", MyDateTime.toLong("20240305080910"));
		assertEquals("20240305", MyDateTime.toShort("2024-03-05"));
		assertEquals("20240305080910", MyDateTime.toShort("2024-03-05 08:09:10"));
	}

	@Test
	public void leavesOtherTextAsItIs() {
		assertEquals("", MyDateTime.toLong(""));
		assertEquals("2024-03-05", MyDateTime.toLong("2024-03-05"));
		assertEquals("20240305", MyDateTime.toShort("20240305"));
		assertEquals("1984年1月2日", MyDateTime.toShort("1984年1月2日"));
	}

	@Test
	public void nowFormsAgree() {
		String now = MyDateTime.getNowShort(false);
		assertEquals(8, now.length());
		assertEquals(now, MyDateTime.toShort(MyDateTime.getNowLong(false)));
		assertTrue(MyDateTime.getNowShort(true).startsWith(now));
	}

	@Test
	public void addsYearsInTheSameForm() {
		assertEquals("2025-06-30", MyDateTime.addYears("2024-06-30", 1));
		// 2023 has no February 29, so Calendar.add settles on the 28th, and the result keeps the
		// eight-digit form of the input.
		assertEquals("20230228", MyDateTime.addYears("20240229", -1));
	}

	@Test
	public void comparesDatesOfEitherForm() {
		// Both sides go through toShort first, so a dashed and a digit form of one day compare
		// equal.
		assertEquals(0, MyDateTime.compare("2024-03-05", "20240305"));
		assertEquals(1, MyDateTime.compare("2024-03-06", "2024-03-05"));
		assertEquals(-1, MyDateTime.compare("2023-12-31", "20240101"));
	}
}
