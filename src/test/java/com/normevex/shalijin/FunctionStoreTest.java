/*
 * Saves, updates and deletes records through CG_TXD and reads them back through CG_CX, checking
 * the exact javascript: URL that carries the rows to the page. In these tests CG_TXD's first
 * argument is "1" to save and "2" to delete by GUID. Its third argument packs five fields joined
 * by '|||', which come back as T2 to T6, with the GUID as T1. query() passes a condition and a key
 * name, then idles the main looper because the rows arrive as a URL load.
 */
package com.normevex.shalijin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The function store: table cg in YiBa.db, saved, deleted and queried by the page.
@RunWith(RobolectricTestRunner.class)
public class FunctionStoreTest {

	private WebView webView;
	private MainActivity.JSInterface page;

	@Before
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		webView = activity.mWebView;
		page = (MainActivity.JSInterface) shadowOf(webView).getJavascriptInterface("android");
	}

	@Test
	public void savedRecordsComeBackToThePageByCondition() {
		assertTrue(page.CG_TXD("1", "G1", "名称一|||MCY|||P1|||1|||内容一"));
		assertTrue(page.CG_TXD("1", "G2", "名称二|||MCE|||P1|||0|||内容二"));
		assertTrue(page.CG_TXD("1", "G3", "名称三|||MCS|||P2|||1|||内容三"));
		// Only the two P1 records come back, in the order they were saved.
		assertEquals("javascript:showRows('CX1','[{\"T1\": \"G1\",\"T2\": \"名称一\",\"T3\": \"MCY\",\"T4\": \"P1\",\"T5\": \"1\",\"T6\": \"内容一\"},"
				+ "{\"T1\": \"G2\",\"T2\": \"名称二\",\"T3\": \"MCE\",\"T4\": \"P1\",\"T5\": \"0\",\"T6\": \"内容二\"}]');",
				query("T4='P1'", "T4"));
	}

	@Test
	public void aSavedGuidIsUpdatedThenDeleted() {
		page.CG_TXD("1", "G1", "旧|||J|||P1|||1|||旧内容");
		// Saving the same GUID again replaces the record instead of adding a second one.
		page.CG_TXD("1", "G1", "新|||X|||P2|||0|||新内容");
		assertEquals("javascript:showRows('CX1','[{\"T1\": \"G1\",\"T2\": \"新\",\"T3\": \"X\",\"T4\": \"P2\",\"T5\": \"0\",\"T6\": \"新内容\"}]');",
				query("", ""));
		assertTrue(page.CG_TXD("2", "G1", ""));
		assertEquals("javascript:showRows('CX1','[]');", query("", ""));
	}

	@Test
	public void quotesInSavedTextReachThePageAsText() {
		page.CG_TXD("1", "G1", "O'Neil|||ON|||P1|||1|||他说\"好\"");
		// The apostrophe gets one backslash for the single-quoted JavaScript string. The double
		// quotes get two levels of escaping, one for the JSON and one for the JavaScript string
		// around it.
		assertEquals("javascript:showRows('CX1','[{\"T1\": \"G1\",\"T2\": \"O\\'Neil\",\"T3\": \"ON\",\"T4\": \"P1\",\"T5\": \"1\",\"T6\": \"他说\\\\\"好\\\\\"\"}]');",
				query("", ""));
	}

	@Test
	public void aLowerCaseGuidIsFoundByCondition() {
		// The lower-case GUID is stored and matched as given.
		page.CG_TXD("1", "3f2a9c", "名称|||MC|||P1|||1|||内容");
		assertEquals("javascript:showRows('CX1','[{\"T1\": \"3f2a9c\",\"T2\": \"名称\",\"T3\": \"MC\",\"T4\": \"P1\",\"T5\": \"1\",\"T6\": \"内容\"}]');",
				query("T1='3f2a9c'", "T1"));
	}

	private String query(String cxtj, String tjgjz) {
		assertTrue(page.CG_CX(cxtj, tjgjz, "showRows", "CX1"));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}
}
