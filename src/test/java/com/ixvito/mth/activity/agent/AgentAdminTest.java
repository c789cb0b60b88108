package com.ixvito.mth.activity.agent;

import static com.ixvito.mth.TestSupport.waitUntil;
import static com.ixvito.mth.activity.agent.AgentLoginTest.loggedInInfo;
import static com.ixvito.mth.activity.agent.AgentLoginTest.prefs;
import static com.ixvito.mth.activity.agent.AgentLoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixvito.mth.R;
import com.ixvito.mth.TestSupport;
import com.ixvito.mth.activity.ImageViewerActivity;

import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 7: the agent's own listings, refreshes now and booked, and a listing's detail. */
@RunWith(RobolectricTestRunner.class)
public class AgentAdminTest {
	static final String S101 = "凯旋花园南向三房 送全屋装修";

	@Before
	public void reset() throws Exception {
		TestSupport.server(null);
	}

	/** Waits until the screen's progress dialog (the last one shown) is gone. */
	static void loaded() {
		waitUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, i).setup().get();
		loaded();
		return a;
	}

	static AgentAdminActivity admin() {
		AgentInfoActivity info = loggedInInfo();
		info.findViewById(R.id.aginfo_sh_admin).performClick();
		return next(info, AgentAdminActivity.class);
	}

	static ListView list(Activity a, int id) {
		ListView list = (ListView) a.findViewById(id);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	static String cell(ListView list, int row, int id) {
		return ((android.widget.TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	static void tick(AgentAdminActivity a, int row) {
		list(a, R.id.agadmin_listview).getChildAt(row).findViewById(R.id.cell_agadmin_checkbox)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}

	static String toastAfterClick(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void ownListingsForSaleAndRentWithTheRefreshHint() {
		AgentAdminActivity a = admin();
		assertEquals("刷新二手房 ▼", text(a, R.id.agadmin_title));
		assertEquals("今日已刷新2次，还可以刷新18次", text(a, R.id.agadmin_hint_tv));
		ListView list = list(a, R.id.agadmin_listview);
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals(S101, cell(list, 0, R.id.cell_agadmin_title));
		assertEquals("3房2厅  98m²", cell(list, 0, R.id.cell_agadmin_roomarea));
		assertEquals("520万", cell(list, 0, R.id.cell_agadmin_price));
		a.findViewById(R.id.agadmin_title).performClick();
		a.findViewById(R.id.switch_view).findViewById(R.id.switch_button).performClick();
		loaded();
		assertEquals("刷新租房 ▼", text(a, R.id.agadmin_title));
		list = list(a, R.id.agadmin_listview);
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("凯旋花园 精装两房 拎包入住", cell(list, 0, R.id.cell_agadmin_title));
	}

	@Test
	public void refreshTheSelectedRowsNow() throws Exception {
		AgentAdminActivity a = admin();
		tick(a, 0);
		tick(a, 2);
		assertEquals("成功刷新2条房源", toastAfterClick(a, R.id.agadmin_refreshnow));
		loaded();
		assertEquals("今日已刷新4次，还可以刷新16次", text(a, R.id.agadmin_hint_tv));
		ListView list = list(a, R.id.agadmin_listview);
		assertTrue(cell(list, 0, R.id.cell_agadmin_rdate).matches("最后刷新:(刚刚|\\d+秒前)"));
		assertTrue(cell(list, 2, R.id.cell_agadmin_rdate).matches("最后刷新:(刚刚|\\d+秒前)"));
		assertTrue(TestSupport.server("refreshes").contains("\"1001 " + LocalDate.now() + "\":4"));
	}

	@Test
	public void bookRefreshesTenMinutesApartAndTheSelectionClears() throws Exception {
		AgentAdminActivity a = admin();
		tick(a, 0);
		tick(a, 1);
		a.findViewById(R.id.agadmin_reserve).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		MakeReserveActivity r = Robolectric.buildActivity(MakeReserveActivity.class, asked.intent).setup().get();
		assertEquals(View.VISIBLE, r.findViewById(R.id.reserve_timepannel).getVisibility());
		r.findViewById(R.id.reserve_difftime).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		LocalDate day = LocalDate.now().plusDays(1);
		r.findViewById(R.id.reserve_pick_date).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		date.getButton(Dialog.BUTTON_POSITIVE).performClick();
		r.findViewById(R.id.reserve_pick_time).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertEquals(day + " 09:30:00", text(r, R.id.reserve_date_tv) + " " + text(r, R.id.reserve_time_tv));
		r.findViewById(R.id.add_pic).performClick();
		waitUntil(r::isFinishing);
		assertEquals("预约成功，请等待刷新房源", ShadowToast.getTextOfLatestToast());
		String booked = TestSupport.server("reservations");
		assertTrue(booked.contains("\"time\":\"" + day + " 09:30:00\""));
		assertTrue(booked.contains("\"time\":\"" + day + " 09:40:00\""));
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(r).getResultIntent());
		assertEquals("请选择刷新的房源", toastAfterClick(a, R.id.agadmin_refreshnow));
	}

	@Test
	public void bookedRefreshesAreListedAndOneIsCancelled() throws Exception {
		AgentAdminActivity a = admin();
		String day = LocalDate.now().plusDays(1).toString();
		new URL("http://api.agent-portal.example/service/agentRefres.do?userId=1001&token=" + prefs().getString("KEY_PRE_UTOKEN", "")
				+ "&propIds=S101,R201&intervalTime=10&refresTime=" + day + "+08:00:00").openStream().close();
		a.findViewById(R.id.agadmin_title).performClick();
		a.findViewById(R.id.switch_view).findViewById(R.id.switch_button).performClick();
		loaded();
		a.findViewById(R.id.agadmin_history).performClick();
		ReserveHistoryActivity h = next(a, ReserveHistoryActivity.class);
		ListView list = list(h, R.id.reserve_history_listview);
		assertEquals(1, list.getCount());
		assertEquals("凯旋花园 精装两房 拎包入住", cell(list, 0, R.id.reserve_title));
		assertEquals("预约刷新时间" + day + " 08:10", cell(list, 0, R.id.reserve_refresh_time));
		list.getChildAt(0).findViewById(R.id.reserve_cancel_btn).performClick();
		waitUntil(() -> list.getCount() == 0);
		assertEquals("取消预约成功", ShadowToast.getTextOfLatestToast());
		assertFalse(TestSupport.server("reservations").contains("R201"));
		assertTrue(TestSupport.server("reservations").contains("S101"));
	}

	@Test
	public void listingDetailWithPicturesRefreshAndShare() throws Exception {
		AgentAdminActivity a = admin();
		ListView list = list(a, R.id.agadmin_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		AgentPropDetailActivity d = next(a, AgentPropDetailActivity.class);
		assertEquals(View.VISIBLE, d.findViewById(R.id.agdetail_scrollview).getVisibility());
		assertEquals("S101", text(d, R.id.agdetail_pid));
		assertEquals(S101, text(d, R.id.agdetail_title));
		assertEquals("已有5人预约看房", text(d, R.id.agdetail_booknum));
		assertEquals("共2张 共4张 共2张", text(d, R.id.agdetail_designnum) + " " + text(d, R.id.agdetail_inner) + " " + text(d, R.id.agdetail_outnum));
		d.findViewById(R.id.agdetail_inner_btn).performClick();
		ImageViewerActivity v = next(d, ImageViewerActivity.class);
		assertEquals("1 / 4", text(v, R.id.page_title));
		((ViewPager) v.findViewById(R.id.vimage_pager)).setCurrentItem(2);
		assertEquals("3 / 4", text(v, R.id.page_title));
		String before = TestSupport.server("listings");
		assertEquals("刷新成功", toastAfterClick(d, R.id.agdetail_refresh));
		assertFalse(TestSupport.server("listings").equals(before));
		String shared = toastAfterClick(d, R.id.agdetail_share);
		assertTrue(shared, shared.contains("#广州二手房#凯旋花园，3室2厅  98m²，520万，欢迎来电咨询:" + S101 + "，张伟，13800001001，http://gz.homelisting.example/prop/view/S101.html"));
	}

	@Test
	public void refreshAndBookingNeedSelectedRowsAndATimeTenMinutesAhead() throws Exception {
		AgentAdminActivity a = admin();
		assertEquals("请选择刷新的房源", toastAfterClick(a, R.id.agadmin_refreshnow));
		tick(a, 0);
		a.findViewById(R.id.agadmin_cancelsel).performClick();
		assertEquals("请选择刷新的房源", toastAfterClick(a, R.id.agadmin_reserve));
		tick(a, 1);
		a.findViewById(R.id.agadmin_reserve).performClick();
		MakeReserveActivity r = Robolectric.buildActivity(MakeReserveActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, r.findViewById(R.id.reserve_timepannel).getVisibility());
		r.findViewById(R.id.reserve_pick_time).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		LocalTime now = LocalTime.now();
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(now.getHour(), now.getMinute());
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertEquals("时间选择错误", toastAfterClick(r, R.id.add_pic));
		assertFalse(r.isFinishing());
		assertEquals("{\"reservations\":[]}", TestSupport.server("reservations"));
	}
}
