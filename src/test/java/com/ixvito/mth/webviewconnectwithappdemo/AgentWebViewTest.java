package com.ixvito.mth.webviewconnectwithappdemo;

import static com.ixvito.mth.StartTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.ixvito.mth.MoreTest;
import com.ixvito.mth.R;
import com.ixvito.mth.TestSupport;
import com.ixvito.mth.activity.TabBarActivity;
import com.ixvito.mth.activity.agent.AgentCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: the agent web page's drift board and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class AgentWebViewTest {
	static final String HOME = "http://m.home-site.example:3800/";

	/** What the site's page hands the HTMLOUT bridge once it has loaded. */
	static void pageLoaded(AgentWebViewActivity page, String body) {
		WebView web = (WebView) page.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, HOME + "MDefault.aspx");
		((AgentWebViewActivity.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("HTMLOUT"))
				.processHTML("<html><body>" + body + "</body></html>");
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void tapBoard(AgentWebViewActivity page) {
		TestSupport.waitUntil(() -> page.m_animtion_timer == null);
		View skating = page.findViewById(R.id.skating);
		long t = SystemClock.uptimeMillis();
		skating.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		skating.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		View overflow = page.findViewById(R.id.overflow);
		TestSupport.waitUntil(() -> overflow.isShown());
	}

	@Test
	public void agentCodeShowsTheBoardAndItsButtonsWork() {
		ListView rows = (ListView) MoreTest.more().findViewById(R.id.more_listview);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Intent intent = next(AgentWebViewActivity.class);
		AgentWebViewActivity page = Robolectric.buildActivity(AgentWebViewActivity.class, intent).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
		View board = page.findViewById(R.id.skating_board);

		pageLoaded(page, "<p>welcome</p>");
		assertEquals(View.GONE, board.getVisibility());
		pageLoaded(page, "<input id='hidAPPAgentCode' value='GZ1001'><input id='hidAPPPhoto' value='show'>");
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
