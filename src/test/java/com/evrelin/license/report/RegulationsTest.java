/*
 * Checks that the regulations tab loads its start page in a WebView and that links stay inside
 * that view. The back key first steps back through the page history. On the start page, the first
 * press only warns and a second press finishes the home activity.
 */
package com.evrelin.license.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evrelin.license.report.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegulationsTest {

	@Test
	public void regulationsPageFollowsLinksAndBackLeavesHomeOnSecondPress() throws Exception {
		HomeActivity home = AppRunner.startHome();
		home.findViewById(R.id.home_bottom_regulations_rbtn).performClick();
		WebView web = home.findViewById(R.id.regulation_center_wv);
		assertEquals("http://203.0.113.10/apk/zc/zcindex.htm", shadowOf(web).getLastLoadedUrl());
		// The shadow WebView keeps no history by itself, so each loaded page is pushed by hand to
		// give goBack an entry to return to.
		shadowOf(web).pushEntryToHistory("http://203.0.113.10/apk/zc/zcindex.htm");

		// A link on the page opens in the same WebView.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://203.0.113.10/apk/zc/law1.htm");
		assertEquals("http://203.0.113.10/apk/zc/law1.htm", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://203.0.113.10/apk/zc/law1.htm");
		// With two history entries, back moves the WebView back one page instead of leaving the
		// screen.
		home.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals("http://203.0.113.10/apk/zc/zcindex.htm", web.getUrl());
		assertFalse(home.isFinishing());

		// At the first page, the first press only shows the warning toast and the next press
		// finishes.
		home.onBackPressed();
		assertEquals("再按一次返回键退出!", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
