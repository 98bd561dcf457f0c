/*
 * formatBirth turns yyyyMMdd into year, month and day marked with 年, 月 and 日; formatPeriod joins
 * dotted dates with "-" and keeps an end of 长期 as it is.
 */
package com.renletro.icardreader.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IdentityCardZTest {

	@Test
	public void birthAndPeriodAreFormatted() {
		IdentityCardZ card = new IdentityCardZ();
		assertEquals("1990年05月17日", card.formatBirth("19900517"));
		assertEquals("2011.08.01-2021.08.01", card.formatPeriod("20110801", "20210801"));
		assertEquals("2011.08.01-长期", card.formatPeriod("20110801", "长期"));
	}
}
