package com.ixvito.mth.activity;

import static com.ixvito.mth.TestSupport.server;
import static com.ixvito.mth.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvito.mth.R;
import com.ixvito.mth.bean.ListPropBean;
import com.ixvito.mth.util.Config;
import com.ixvito.mth.util.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The group-deal list, a deal's detail and joining a deal, on the stand-in server's deals. */
@RunWith(RobolectricTestRunner.class)
public class GrouponTest {

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Guangzhou's deal list, as Home opens it, once its pages are shown. */
	private static FragmentActivity openList() {
		Config.CITYID = "20";
		FragmentActivity list = Robolectric.buildActivity(GrpouonActivity.class).setup().get();
		ViewPager pager = list.findViewById(R.id.vimage_pager);
		waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		return list;
	}

	/** The view of the list's page pos (FragmentPagerAdapter tags its fragments by pager id and position). */
	private static View page(FragmentActivity list, int pos) {
		ViewPager pager = list.findViewById(R.id.vimage_pager);
		pager.setCurrentItem(pos);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return list.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vimage_pager + ":" + pos).getView();
	}

	private static <T extends Activity> T next(Class<T> type, Intent started) {
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	@Test
	public void listShowsEachDealAndATapOpensIt() {
		FragmentActivity list = openList();
		ViewPager pager = list.findViewById(R.id.vimage_pager);
		assertEquals(4, pager.getAdapter().getCount());
		View first = page(list, 0);
		assertEquals("云山府", text(first, R.id.group_item_name));
		assertEquals("48000元/平方起", text(first, R.id.group_item_price));
		assertEquals("52000元/平方起", text(first, R.id.group_item_oldprice));
		assertEquals("36", text(first, R.id.group_item_memnum));
		assertTrue(text(first, R.id.g_item_countdown).matches("19天\\d\\d时\\d\\d分\\d\\d秒"));
		assertTrue(first.findViewById(R.id.g_item_join_btn).isEnabled());
		assertEquals("内部登记中", text(page(list, 2), R.id.group_item_price));
		View ended = page(list, 3);
		assertEquals("00天00时00分00秒", text(ended, R.id.g_item_countdown));
		assertFalse(ended.findViewById(R.id.g_item_join_btn).isEnabled());

		page(list, 1);
		tap(pager);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("L2", detail.getStringExtra("propId"));
	}

	private static FragmentActivity openDetail() {
		FragmentActivity list = openList();
		page(list, 0);
		tap(list.findViewById(R.id.vimage_pager));
		FragmentActivity detail = next(GroupDetailActivity.class, shadowOf(list).getNextStartedActivity());
		waitUntil(() -> ((TextView) detail.findViewById(R.id.gdetail_price)).length() > 0);
		return detail;
	}

	@Test
	public void detailShowsTheDealItsPicturesAndThePhoneDialog() {
		FragmentActivity detail = openDetail();
		View root = detail.getWindow().getDecorView();
		assertEquals("48000元/平方米", text(root, R.id.gdetail_price));
		assertEquals("住宅", text(root, R.id.gdetail_proptype));
		assertEquals("云山府", text(root, R.id.gdetail_estatename));
		assertEquals("天河区花城大道88号", text(root, R.id.gdetail_addr));
		assertEquals("广州云山置业有限公司", text(root, R.id.gdetail_builder));
		assertEquals("36人已报名", text(root, R.id.gdetail_memnum));
		WebView intro = detail.findViewById(R.id.gdetail_intro);
		assertTrue(shadowOf(intro).getLastLoadData().data.contains("云山府位于珠江新城核心区"));

		ViewPager gallery = detail.findViewById(R.id.gdetail_gallery);
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) detail.findViewById(R.id.gdetail_dot_container)).getChildCount());
		tap(gallery);
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("http://api.example/pic/deal_L1_3.png", viewer.getStringArrayExtra("imgUrls")[2]);

		detail.findViewById(R.id.gdetail_phone).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("拨打号码：020-88880001", text(dialog.getWindow().getDecorView(), R.id.message));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("android.intent.action.CALL", call.getAction());
		assertEquals("tel:020-88880001", call.getDataString());
	}

	@Test
	public void detailFavouritesSharesAndPagesTheAgentsComments() {
		FragmentActivity detail = openDetail();
		DBHelper db = new DBHelper(detail, "mth.db", null, 1);
		detail.findViewById(R.id.gdetail_mark).performClick();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		ListPropBean fav = db.getFavList().get(0);
		assertEquals("L1", fav.propId);
		assertEquals(2, fav.saleType);
		detail.findViewById(R.id.gdetail_mark).performClick();
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertFalse(db.checkIsFaved("L1"));

		detail.findViewById(R.id.gdetail_share).performClick();
		String shared = ShadowToast.getTextOfLatestToast();
		assertTrue(shared, shared.contains("云山府: 珠江新城云山府团购") && shared.contains("http://tuan.homedeal.example/20/L1.html"));

		TextView tab2 = detail.findViewById(R.id.gdetail_tab2);
		assertEquals("经纪点评(3)", tab2.getText().toString());
		tab2.performClick();
		ListView comments = detail.findViewById(R.id.gdetail_listview);
		waitUntil(() -> comments.getCount() > comments.getFooterViewsCount());
		assertEquals(View.VISIBLE, comments.getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.gdetail_scrollview).getVisibility());
		assertEquals(3, comments.getAdapter().getCount() - comments.getFooterViewsCount());
		View row = comments.getAdapter().getView(1, null, comments);
		assertEquals("周边配套成熟，地铁、商场步行可达。", text(row, R.id.cmt_text));
		assertEquals("1天前", text(row, R.id.cmt_date));

		detail.findViewById(R.id.gdetail_online).performClick();
		assertEquals("L1", shadowOf(detail).getNextStartedActivity().getStringExtra("linkageId"));
	}

	@Test
	public void joiningFromTheListGrowsTheServersMemberCount() throws Exception {
		FragmentActivity list = openList();
		page(list, 0).findViewById(R.id.g_item_join_btn).performClick();
		Activity join = next(JoinGrouponActivity.class, shadowOf(list).getNextStartedActivity());
		int before = Integer.parseInt(server("deals").replaceAll(".*\"L1\":(\\d+).*", "$1"));
		((EditText) join.findViewById(R.id.photo_crm)).setText("张三");
		((EditText) join.findViewById(R.id.joingroupon_phone)).setText("13812345678");
		join.findViewById(R.id.joingroupon_submit).performClick();
		waitUntil(join::isFinishing);
		assertEquals("报名成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(server("deals").contains("\"L1\":" + (before + 1)));
		assertTrue(server("signups").contains("13812345678"));
	}

	@Test
	public void joiningNeedsANameAndAnElevenDigitPhone() {
		Activity join = Robolectric.buildActivity(JoinGrouponActivity.class,
				new Intent().putExtra("linkageId", "L1")).setup().get();
		EditText name = join.findViewById(R.id.photo_crm), phone = join.findViewById(R.id.joingroupon_phone);
		View submit = join.findViewById(R.id.joingroupon_submit);
		phone.setText("13812345678");
		submit.performClick();
		assertEquals("请填写您的姓名", ShadowToast.getTextOfLatestToast());
		name.setText("张三");
		phone.setText("");
		submit.performClick();
		assertEquals("请填写您的联系方式", ShadowToast.getTextOfLatestToast());
		phone.setText("1381234567");
		submit.performClick();
		assertEquals("手机号填写错误!", ShadowToast.getTextOfLatestToast());
		assertFalse(join.isFinishing());
	}
}
