package com.ixvito.mth.activity;

import static com.ixvito.mth.activity.PropDetailActivityTest.click;
import static com.ixvito.mth.activity.PropDetailActivityTest.deleteRow;
import static com.ixvito.mth.activity.PropDetailActivityTest.row;
import static com.ixvito.mth.activity.PropDetailActivityTest.started;
import static com.ixvito.mth.activity.PropDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixvito.mth.R;
import com.ixvito.mth.bean.ContactPropBean;
import com.ixvito.mth.bean.FavPlaceBean;
import com.ixvito.mth.bean.ListPropBean;
import com.ixvito.mth.bean.SearchAgentInfoBean;
import com.ixvito.mth.util.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Favourites (job 6), saved places (job 7) and contact records (job 8). */
@RunWith(RobolectricTestRunner.class)
public class FavListActivityTest {
	DBHelper db = new DBHelper(RuntimeEnvironment.getApplication(), "mth.db", null, 1);

	void fav(String id, String title, int saleType) {
		ListPropBean b = new ListPropBean();
		b.propId = id;
		b.propTitle = title;
		b.saleType = saleType;
		b.uniqueFlag = b.isOnly = b.telecom = b.is5Years = "0";
		db.insertFavBean(b);
	}

	@Test
	public void favouriteTabsHintsEditDeleteAndRows() {
		FavListActivity a = Robolectric.buildActivity(FavListActivity.class).setup().get();
		int[] tabs = { R.id.fav_tab0, R.id.fav_tab1, R.id.fav_tab2, R.id.fav_tab3 };
		int[] hints = { R.string.fav_hint_title, R.string.fav_hint_title_rent, R.string.fav_hint_title_new,
				R.string.fav_hint_title_agent };
		for (int i = 3; i >= 0; i--) {
			click(a, tabs[i]);
			assertEquals(View.VISIBLE, a.findViewById(R.id.fav_hint_layout).getVisibility());
			assertEquals(a.getString(hints[i]), text(a, R.id.fav_hint_title));
		}

		fav("S101", "凯旋花园南向三房", 1);
		fav("S102", "凯旋花园高层两房", 1);
		fav("L1", "珠江新城团购", 2);
		SearchAgentInfoBean agent = new SearchAgentInfoBean();
		agent.userId = "1002";
		agent.agentName = "李娜";
		db.insertAgentBean(agent);
		a = Robolectric.buildActivity(FavListActivity.class).setup().get();
		assertEquals("共有2条收藏", text(a, R.id.fav_favnum_tv));
		assertEquals("凯旋花园高层两房", row(a.favListView, 1, R.id.house_item_title));
		a.favListView.performItemClick(null, 1, 1);
		Intent prop = started(a);
		assertEquals(PropDetailActivity.class.getName(), prop.getComponent().getClassName());
		assertEquals("S102", prop.getStringExtra("propId"));
		click(a, R.id.fav_edit_btn);
		deleteRow(a.favListView, 0, R.id.right_container);
		assertEquals("共有1条收藏", text(a, R.id.fav_favnum_tv));
		assertEquals("凯旋花园高层两房", row(a.favListView, 0, R.id.house_item_title));

		click(a, R.id.fav_tab2);
		a.favListView.performItemClick(null, 0, 0);
		Intent deal = started(a);
		assertEquals(GroupDetailActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("L1", deal.getStringExtra("propId"));

		click(a, R.id.fav_tab3);
		assertEquals(View.VISIBLE, a.FavAgentListView.getVisibility());
		assertEquals("李娜", row(a.FavAgentListView, 0, R.id.agent_name));
		a.FavAgentListView.performItemClick(null, 0, 0);
		Intent page = started(a);
		assertEquals(AgentSHRentActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("1002", page.getStringExtra("userID"));
		deleteRow(a.FavAgentListView, 0, R.id.right_container);
		assertEquals(0, db.getAgentCount());
		assertEquals(a.getString(R.string.fav_hint_title_agent), text(a, R.id.fav_hint_title));
	}

	@Test
	public void savedPlacesListDeleteAndOpenTheirSurroundings() {
		String[] pois = { "凯旋花园", "天河北雅苑" };
		for (int i = 0; i < 2; i++) {
			FavPlaceBean p = new FavPlaceBean();
			p.poi = pois[i];
			p.latitude = 23.1195 + i * 0.0237;
			p.longitude = 113.3262 + i * 0.0056;
			p.fDate = "2026-12-0" + (i + 1);
			p.propNum = 5 - i;
			db.insertPlaceBean(p);
		}
		FavPlaceActivity a = Robolectric.buildActivity(FavPlaceActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.place_listview);
		assertEquals("共有2个关注地", text(a, R.id.fav_favnum_tv));
		assertEquals("天河北雅苑 共有4条房源 2026-12-02", row(list, 1, R.id.place_cell_poi) + " "
				+ row(list, 1, R.id.place_cell_num) + " " + row(list, 1, R.id.place_cell_date));
		click(a, R.id.place_edit_btn);
		deleteRow(list, 0, R.id.cell_container);
		assertEquals(1, db.getPlaceCount());
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		Intent around = started(a);
		assertEquals(AroundActivity.class.getName(), around.getComponent().getClassName());
		assertEquals("天河北雅苑", ((FavPlaceBean) around.getSerializableExtra("placeBean")).poi);
	}

	@Test
	public void contactRecordsListNewestTimeClearAllAndOpenTheProperty() {
		for (int type = 1; type >= 0; type--) {
			ContactPropBean c = new ContactPropBean();
			c.propId = "S10" + (type + 1);
			c.propTitle = "凯旋花园";
			c.agent_name = "张伟";
			c.contactType = type;
			db.insertContactBean(c);
		}
		FavContactActivity a = Robolectric.buildActivity(FavContactActivity.class).setup().get();
		assertEquals(2, a.favListView.getAdapter().getCount());
		assertEquals("经纪人：张伟", row(a.favListView, 1, R.id.house_item_agent_name));
		assertEquals("0分钟前", row(a.favListView, 1, R.id.contact_time));
		View sms = a.favListView.getAdapter().getView(1, null, a.favListView).findViewById(R.id.contact_method);
		assertEquals(R.drawable.sms_record_sign, org.robolectric.Shadows.shadowOf(
				((android.widget.ImageView) sms).getDrawable()).getCreatedFromResId());
		a.favListView.performItemClick(null, 0, 0);
		assertEquals("S102", started(a).getStringExtra("propId"));
		click(a, R.id.fav_edit_btn);
		assertEquals(0, a.favListView.getAdapter().getCount());
		assertTrue(db.getContactList().isEmpty());
	}
}
