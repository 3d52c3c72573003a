/*
 * Checks MyIDCard.check against the weighted-sum check digit, the 17-digits-plus-one format and
 * the birth date in positions 7 to 14, and parser's sex and birthday fields; withCheckDigit
 * repeats the same weighted sum, so the date cases differ only in their date.
 */
package com.galnelia.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyIDCardTest {
	private static final MyIDCard.CheckLevel HIG = MyIDCard.CheckLevel.HIG;

	@Test
	public void acceptsNumbersWithTheirCheckDigit() {
		assertTrue(MyIDCard.check("11010519491231002X", HIG));
		assertTrue(MyIDCard.check("11010519491231002x", HIG));
		assertTrue(MyIDCard.check("440524188001010014", HIG));
	}

	@Test
	public void refusesWrongCheckDigitLengthOrCharacters() {
		assertFalse(MyIDCard.check("110105194912310021", HIG));
		assertFalse(MyIDCard.check("11010519491231002", HIG));
		assertFalse(MyIDCard.check("110105491231002", HIG));
		// X is accepted only as the 18th character, so an X among the first 17 fails the pattern.
		assertFalse(MyIDCard.check("1101051949123100X2", HIG));
		assertFalse(MyIDCard.check(null, HIG));
	}

	@Test
	public void refusesImpossibleOrFutureBirthDates() {
		// check digits computed for these bodies, so only the date is wrong
		assertFalse(MyIDCard.check(withCheckDigit("11010519490230002"), HIG));
		assertFalse(MyIDCard.check(withCheckDigit("11010520990101002"), HIG));
		// 2000 is a leap year, so February 29 passes the non-lenient parse.
		assertTrue(MyIDCard.check(withCheckDigit("11010520000229002"), HIG));
	}

	@Test
	public void parsesSexFromThe17thDigitAndTheBirthday() {
		MyIDCard.ParseResult woman = MyIDCard.parser("11010519491231002X");
		// The 17th digit here is 2, which is even, giving "2"; in the next number it is 1, which
		// is odd, giving "1".
		assertEquals("2", woman.sex);
		assertEquals("19491231", woman.birthday);
		MyIDCard.ParseResult man = MyIDCard.parser("440524188001010014");
		assertEquals("1", man.sex);
		assertEquals("18800101", man.birthday);
	}

	static String withCheckDigit(String body) {
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (body.charAt(i) - '0') * w[i];
		}
		return body + "10X98765432".charAt(sum % 11);
	}
}
