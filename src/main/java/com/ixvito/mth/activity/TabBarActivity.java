/*
 * Hosts four tab screens inside one activity group: each tab click builds an Intent for a child
 * activity, starts it through the local activity manager under its own tag, and puts that child's
 * decor view into the container layout while the tab's background marks it as selected. On start
 * it shows the third tab when the launching intent carries meFlag, and the first tab otherwise. A
 * background thread then waits a second and, depending on the shared Config.PUSHNUM value, reuses
 * the launching intent to open a push target screen. Back either asks through a dialog or exits at
 * once, and both paths set Config.PUSHNUM to 0 before finishing.
 */
package com.ixvito.mth.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvito.mth.GuideActivity;
import com.ixvito.mth.R;
import com.ixvito.mth.bean.Constant;
import com.ixvito.mth.util.Config;
import com.ixvito.mth.util.MTHUtil;
import com.ixvito.mth.view.MthAlertDialog;

public class TabBarActivity extends ActivityGroup implements View.OnClickListener  {
    private RelativeLayout c_container_RelativeLayout;//内容布局
    private RelativeLayout  c_tab1_RelativeLayout, c_tab2_RelativeLayout, c_tab3_RelativeLayout, c_tab4_RelativeLayout;//四个按钮Tab的布局
    private ImageView   c_tab1_ImageView, c_tab2_ImageView, c_tab3_ImageView, c_tab4_ImageView;//四个按钮Tab的版面
    /**
     * Starts at -1 so that the first showActivity call, with any index from 0 to 3, differs from
     * it and builds a screen.
     */
    private int  m_current_index = -1;//当前活动的TAB索引地址
    /**
     * True when the third tab should receive the user name; it is set from the launch extra, or by
     * a tab3 click while the stored login has not expired.
     */
    private boolean meFlag;
    /**
     * Passed to MeActivity as username only while meFlag is true; it may be null if the extra or
     * the stored preference is absent.
     */
    public String userName;
    
    /**
     * Set to the activity in onCreate so that code elsewhere can reach it statically.
     */
    public static Activity instance = null;
    
	/**
     * 首先调用的方法
     * 1。请求界面  2。初始化界面 3。初始化事件
     * 4。显示初始窗体
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tab_bar);
        // initView must come before showActivity, which uses the container and tab layouts it
        // looks up.
        initView();
        instance = this;
        Intent meIntent = getIntent();
        meFlag = meIntent.getBooleanExtra("meFlag", false);
        userName = meIntent.getStringExtra("username");
        // Example: a launch with meFlag true opens MeActivity with the passed user name and
        // highlights tab 3; without the extra, getBooleanExtra returns false and HomeActivity is
        // shown.
        if(meFlag)
        {
        	showActivity(2);
        }
        else 
            showActivity(0);
        
        // 延迟后根据推送类型打开对应页面
        new Thread()
        {
        	public void run() 
        	{
				super.run();
				try 
				{
					// Waits one second after onCreate started the first screen; if the sleep is
					// interrupted, the stack trace is printed and the dispatch below goes on
					// anyway.
					Thread.sleep(1000);
				}
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				
				// Each branch reuses the launching intent itself: setClass retargets it, so every
				// extra it already holds goes along, and the putExtra calls write the same values
				// back. A PUSHNUM outside 1 to 4 opens nothing.
				if(Config.PUSHNUM == 1)
				{
					Intent intent = getIntent();
					String paramhdr = intent.getStringExtra("paramhdr");
					// Only this branch checks for a missing extra; the other branches forward
					// whatever the intent holds, null included.
					if(paramhdr!= null )
					{
						intent.setClass(TabBarActivity.this, PushWebView.class);
						intent.putExtra("paramhdr", paramhdr);
						startActivity(intent);
					}
				}
				else if(Config.PUSHNUM == 2)
				{
					Intent intent = getIntent();
					String propId = intent.getStringExtra("propId");
					String mapType = intent.getStringExtra("mapType");
					String appType = intent.getStringExtra("appType");
					
					intent.setClass(TabBarActivity.this, PropDetailActivity.class);
					intent.putExtra("propId", propId);
					intent.putExtra("mapType", mapType);
					intent.putExtra("appType", appType);
					startActivity(intent);
				}
				else if(Config.PUSHNUM == 3)
				{
					Intent intent = getIntent();
					String cityId = intent.getStringExtra("cityId");
					String areaId = intent.getStringExtra("areaId");
					String salesType = intent.getStringExtra("salesType");
					String appType = intent.getStringExtra("appType");
					String propertyType = intent.getStringExtra("propertyType");
					String promoteSalePrice = intent.getStringExtra("promoteSalePrice");
					String builtArea = intent.getStringExtra("builtArea");
					String bedroomCount = intent.getStringExtra("bedroomCount");
					String promoteRentPrice = intent.getStringExtra("promoteRentPrice");
					
					intent.setClass(TabBarActivity.this, SHRentActivity.class);
					Config.PUSHNUM = 0; // the listings never read it: cleared here, once read
					intent.putExtra("cityId", cityId);
					intent.putExtra("areaId", areaId);
					intent.putExtra("salesType", salesType);
					intent.putExtra("appType", appType);
					intent.putExtra("propertyType", propertyType);
					intent.putExtra("promoteSalePrice", promoteSalePrice);
					intent.putExtra("builtArea", builtArea);
					intent.putExtra("bedroomCount", bedroomCount);
					intent.putExtra("promoteRentPrice", promoteRentPrice);
					
					// "S" maps to saleType 1 and "R" to 0; other values, or none (a start that does
					// not come from the push, such as the guide's), add neither extra.
					if("S".equals(salesType))
					{
						intent.putExtra("saleType", Constant.SALE_TYPE_SH);
						intent.putExtra("HousesPush", 1);
					}
					else if("R".equals(salesType))
					{
						intent.putExtra("saleType", Constant.SALE_TYPE_RENT);
						intent.putExtra("HousesPush", 1);
					}
					
					startActivity(intent);
				}
				else if(Config.PUSHNUM == 4)
				{
					Intent intent = getIntent();
					String linkageId = intent.getStringExtra("linkageId");
					String appType = intent.getStringExtra("appType");
					
					intent.setClass(TabBarActivity.this, GroupDetailActivity.class);
					intent.putExtra("linkageId", linkageId);
					intent.putExtra("appType", appType);
					startActivity(intent);
				}
			}
        	
        }.start();
    }
    
    /**
     * 初始化容器、按钮和显示图片
     */
    private void initView()
    {
    	// Every one of these ids must exist in activity_tab_bar; a missing one gives null, and the
    	// setOnClickListener calls below would then throw.
    	c_container_RelativeLayout = (RelativeLayout) findViewById(R.id.container);
        c_tab1_RelativeLayout = (RelativeLayout) findViewById(R.id.tab1);
        c_tab2_RelativeLayout = (RelativeLayout) findViewById(R.id.tab2);
        c_tab3_RelativeLayout = (RelativeLayout) findViewById(R.id.tab3);
        c_tab4_RelativeLayout = (RelativeLayout) findViewById(R.id.tab4);
        c_tab1_RelativeLayout.setOnClickListener(this);
        c_tab2_RelativeLayout.setOnClickListener(this);
        c_tab3_RelativeLayout.setOnClickListener(this);
        c_tab4_RelativeLayout.setOnClickListener(this);
 
        c_tab1_ImageView = (ImageView) findViewById(R.id.img_tab1);
        c_tab2_ImageView = (ImageView) findViewById(R.id.img_tab2);
        c_tab3_ImageView = (ImageView) findViewById(R.id.img_tab3);
        c_tab4_ImageView = (ImageView) findViewById(R.id.img_tab4);
 
    }
    /**
     * 切换显示的界面
     * @param id
     */
    private void showActivity(int id)
    {
        if(id!=m_current_index)//当前界面不等于id的值，说明是点击其他,也就是说用户点击按钮tab，从一个界面切换到另一个界面。
        //当然系统要先判断当前界面是否为-1，说明当前界面还没有，也要显示。
        {
        	// The index is stored before the switch, so an id outside 0 to 3 becomes current while
        	// switchTabIcon and the switch below both do nothing, leaving the old screen in place.
        	m_current_index = id;
            switchTabIcon(id);
            switch(id)
            {
       
            case 0 ://界面1
            {
                // Removing the old decor view before adding the new one keeps a single child
                // screen in the container.
                c_container_RelativeLayout.removeAllViews();
                Intent openMainActivityIntent = new Intent(this,    HomeActivity.class);
                // The tag names the child inside the local activity manager; each tab uses its own
                // tag, tab1 to tab4.
                View mainActivity=getLocalActivityManager().startActivity("tab1",        openMainActivityIntent).getDecorView();
                mainActivity.setLayoutParams(new
                 WindowManager.LayoutParams(1024,1024));  
                c_container_RelativeLayout.addView(mainActivity);
                break;
            }
           
            case 1://界面2
            {
                c_container_RelativeLayout.removeAllViews();
                Intent openMainActivityIntent2 = new Intent(this,    SearchActivity.class);
                // Config.LOUPAN is set to null each time the search tab is opened, before its
                // activity starts.
                Config.LOUPAN = null;
                View mainActivity2=getLocalActivityManager().startActivity("tab2",        openMainActivityIntent2).getDecorView();
                mainActivity2.setLayoutParams(new
                		WindowManager.LayoutParams(1024,1024)); 
                c_container_RelativeLayout.addView(mainActivity2);
                break;
            }
       
            case 2://界面3
            {
                c_container_RelativeLayout.removeAllViews();
                Intent  openMainActivityIntent3 = new Intent(this,    MeActivity.class);
                // The user name is added only when meFlag is set, either by the launch extra or by
                // a tab3 click while the login is unexpired.
                if(meFlag){
                	 openMainActivityIntent3.putExtra("username", userName);
                }
                View mainActivity3=getLocalActivityManager().startActivity("tab3",        openMainActivityIntent3).getDecorView();
                mainActivity3.setLayoutParams(new
                		WindowManager.LayoutParams(1024,1024));
                c_container_RelativeLayout.addView(mainActivity3); 
                break;
            }
            case 3://界面4
            {
                c_container_RelativeLayout.removeAllViews();
                Intent  openMainActivityIntent3 = new Intent(this,    MoreActivity.class);
                View mainActivity3=getLocalActivityManager().startActivity("tab4",        openMainActivityIntent3).getDecorView();
                mainActivity3.setLayoutParams(new
                		WindowManager.LayoutParams(1024,1024)); 
                c_container_RelativeLayout.addView(mainActivity3); 
                break;
            }
            default:
                break;
            }
        }
        
    }
    /**
     * 更新选中Tab的背景
     * @param currentTabID
     */
    void switchTabIcon(int currentTabID)
    {
    	// Exactly one of the four layouts gets the background drawable, and the others get
    	// resource 0, which clears their background; an id outside 0 to 3 changes nothing.
    	switch(currentTabID)
        {
        case 0:
        {
        	c_tab1_RelativeLayout.setBackgroundResource(R.drawable.background);
        	c_tab2_RelativeLayout.setBackgroundResource(0);
        	c_tab3_RelativeLayout.setBackgroundResource(0);
        	c_tab4_RelativeLayout.setBackgroundResource(0);
            break;
        }
       
        case 1:
        {
        	c_tab1_RelativeLayout.setBackgroundResource(0);
        	c_tab2_RelativeLayout.setBackgroundResource(R.drawable.background);
        	c_tab3_RelativeLayout.setBackgroundResource(0);
        	c_tab4_RelativeLayout.setBackgroundResource(0);
            break;
        }
      
        case 2:
        {
        	c_tab1_RelativeLayout.setBackgroundResource(0);
        	c_tab2_RelativeLayout.setBackgroundResource(0);
        	c_tab3_RelativeLayout.setBackgroundResource(R.drawable.background);
        	c_tab4_RelativeLayout.setBackgroundResource(0);
            break;
        }
       
        case 3:
        {
        	c_tab1_RelativeLayout.setBackgroundResource(0);
        	c_tab2_RelativeLayout.setBackgroundResource(0);
        	c_tab3_RelativeLayout.setBackgroundResource(0);
        	c_tab4_RelativeLayout.setBackgroundResource(R.drawable.background);
            break;
        }
      
        }
    }
 
    /**
     * 设置按钮事件
     */
    @Override
    public void onClick(View view)
    {
        // Layout ids map to screen indexes 0 to 3; a click on the tab already shown is ignored by
        // showActivity.
        switch (view.getId())
        {
        case R.id.tab1:
            showActivity(0);
           
            break;
        case R.id.tab2:
        	showActivity(1);
           
            break;
        case R.id.tab3:
        	// Before the third tab opens, an unexpired login turns meFlag on and loads the stored
        	// user name for MeActivity; an expired login keeps the previous meFlag and userName.
        	boolean isExpired = MTHUtil.checkUserLoginExpired(getSharedPreferences("USER_KEY_PREFERENCE_NAME", Context.MODE_PRIVATE));
    		if(!isExpired){
    			SharedPreferences preferences = getSharedPreferences("USER_KEY_PREFERENCE_NAME", Context.MODE_PRIVATE);
    			meFlag = true;
    			userName = preferences.getString("USER_KEY_PRE_UNAME", null);
    		}
        	showActivity(2);
            break;
            
        case R.id.tab4:
            showActivity(3);
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed()
    {
    	// KEY_PREFERENCE_EXIT becomes true once the dialog is confirmed with its box checked; from
    	// then on, back exits without asking.
    	SharedPreferences settings = getSharedPreferences("KEY_PREFERENCE_NAME", Context.MODE_PRIVATE);
		boolean ischeck = settings.getBoolean("KEY_PREFERENCE_EXIT", false);
		if(!ischeck)
		{
			MthAlertDialog dialog = new MthAlertDialog(this);
	    	dialog.setConfirmListener(new MthAlertDialog.ConfirmListener() {
				
				@Override
				public void onConfirm(boolean checked) {
					// The checkbox state is used only on confirm, and commit writes it
					// synchronously before the activity finishes.
					if(checked)
	    			{
	    				SharedPreferences preferences = getSharedPreferences("KEY_PREFERENCE_NAME", Context.MODE_PRIVATE);
	    				preferences.edit().putBoolean("KEY_PREFERENCE_EXIT", true).commit();
	    			}
					Config.PUSHNUM = 0;
					// On this path GuideActivity is also finished when its static instance is set,
					// so the exit closes both activities.
					if (GuideActivity.instance != null) {
						GuideActivity.instance.finish();
					}
					finish();
				}
			});
	    	// Back can dismiss the dialog, as setCancelable allows.
	    	dialog.setCancelable(true);
	    	
	    	dialog.show();
		}
		else
		{
			// With the prompt turned off, back exits at once; unlike the confirm path, this one
			// does not finish GuideActivity.
			Config.PUSHNUM = 0;
			finish();
		}
    }
    
}
