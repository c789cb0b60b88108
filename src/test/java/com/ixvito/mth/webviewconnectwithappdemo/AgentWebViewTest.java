package com.ixvito.mth.webviewconnectwithappdemo;

import static com.ixvito.mth.StartTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.*;
import android.view.*;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixvito.mth.*;
import com.ixvito.mth.activity.TabBarActivity;
import com.ixvito.mth.activity.agent.AgentCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** The agent web page's drift board and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class AgentWebViewTest {
	static final String HOME = "http://m.home-site.example:3800/";

	/** The site's page has loaded and hands its HTML to the HTMLOUT bridge. */
	static void pageLoaded(WebView web, String body) {
		shadowOf(web).getWebViewClient().onPageFinished(web, HOME + "MDefault.aspx");
		((AgentWebViewActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT"))
				.processHTML("<html><body>" + body + "</body></html>");
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tapBoard(AgentWebViewActivity page) {
		TestSupport.waitUntil(() -> page.m_animtion_timer == null);
		View skating = page.findViewById(R.id.skating);
		long t = SystemClock.uptimeMillis();
		skating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		skating.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		TestSupport.waitUntil(() -> page.findViewById(R.id.overflow).isShown());
	}

	@Test
	public void agentCodeShowsTheBoardAndItsButtonsWork() {
		ListView rows = (ListView) StartTest.moreTab().findViewById(R.id.more_listview);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		AgentWebViewActivity page = Robolectric.buildActivity(AgentWebViewActivity.class, next(AgentWebViewActivity.class)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		View board = page.findViewById(R.id.skating_board);
		pageLoaded(web, "<p>welcome</p>");
		assertEquals(View.GONE, board.getVisibility());
		pageLoaded(web, "<input id='hidAPPAgentCode' value='GZ1001'><input id='hidAPPPhoto' value='show'>");
		assertTrue(board.isShown());

		tapBoard(page);
		page.findViewById(R.id.refresh_button).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		page.findViewById(R.id.exit_button).performClick();
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
		page.findViewById(R.id.upload_picture_button).performClick();
		assertEquals("GZ1001", next(AgentCameraActivity.class).getStringExtra("agentcode"));
		tapBoard(page);
		page.findViewById(R.id.homepage_button).performClick();
		next(TabBarActivity.class);
		assertTrue(page.isFinishing());
	}
}
