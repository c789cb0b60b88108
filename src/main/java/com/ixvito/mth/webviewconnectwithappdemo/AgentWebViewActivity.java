/*
 * Hosts a web page in a WebView, with a small draggable button overlay and a tap-to-expand menu
 * panel, and links page events to native screens. onCreate checks for a network first and only
 * then sets up the views, the WebView client and the touch state. The WebViewClient routes each
 * link: phone and SMS links open system intents, web links load in place, and some URL markers
 * close the screen. After certain pages load, it injects scripts that write app info into the page
 * or send the page HTML back through a JavaScript bridge. Bridge calls and timer ticks run off the
 * UI thread, so they post messages to two Handlers, which change the views on the main thread.
 */
package com.ixvito.mth.webviewconnectwithappdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvito.mth.R;
import com.ixvito.mth.activity.TabBarActivity;
import com.ixvito.mth.activity.agent.AgentCameraActivity;
import com.ixvito.mth.util.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Listens for its own button clicks and for touches on the floating button; onTouch only reacts to
 * the view with id skating.
 */
public class AgentWebViewActivity extends Activity implements
        View.OnClickListener, View.OnTouchListener {
    WebView c_connect_webView;
    Button c_homepage_button;
    Button c_uploadPicture_button;
    Button c_exit_button;
    Button c_refresh_button;
    LinearLayout c_overflow_LinearLayout;
    RelativeLayout c_skating_rink_RelativeLayout;
    RelativeLayout c_stretch_RelativeLayout;
    RelativeLayout c_skating_board_RelativeLayout;
    ImageButton c_skating_button;
    /**
     * Kept as a field so the retry button and shouldOverrideUrlLoading can check the network again
     * later, not just at startup.
     */
    ConnectivityManager cm;


    /**
     * Last page parsed by processHTML; it is replaced on every MDefault page load.
     */
    Document doc;
    /**
     * Applies visibility changes asked for by the JavaScript bridge: 1 shows the floating board, 2
     * shows the upload button, and 3 hides it.
     */
    Handler mhandler;
    /**
     * Agent code taken from the launch URL or from the page's hidAPPAgentCode field; the upload
     * button does nothing while it is null.
     */
    public String agentcode;
    /**
     * The URL most recently routed through shouldOverrideUrlLoading, reloaded by the failure
     * dialog's retry button.
     */
    String mUrl;
    /**
     * URLs of finished pages, added in onPageFinished and removed from the end by the goback
     * bridge call.
     */
    List<String> historyList;
    AlertDialog.Builder dialog;
    /**
     * Non-null only while a slide animation is running; every start path checks for null first, so
     * two animations never overlap.
     */
    Timer m_animtion_timer;
    /**
     * Runs the animation frames (4607) and shows the overflow panel (5118) on the main thread, for
     * messages sent from AnimationTimerTask's timer thread.
     */
    Handler m_ui_handler;
    /**
     * Screen size in pixels, read once in initMember and used as the right and bottom limits when
     * dragging.
     */
    int m_screen_width;
    int m_screen_height;
    /**
     * Raw screen coordinates of the previous touch event; ACTION_MOVE measures its shift from
     * these values and then replaces them.
     */
    int m_last_touch_position_x;
    int m_last_touch_position_y;
    /**
     * True while the board is collapsed and can be dragged; set false when a tap starts the expand
     * animation, and set true again when it collapses.
     */
    boolean m_is_allow_move;
    /**
     * Stays true for a touch sequence unless some ACTION_MOVE moves by a non-zero distance, so
     * only a drag-free press and release counts as a tap.
     */
    boolean m_is_click_event;
    /**
     * Chooses the expanded width (three board widths or four plus 80 pixels); it is read only when
     * the destination is first computed.
     */
    boolean m_is_upload_pic_hidden;

    /**
     * Expanded panel rectangle, computed on the first tap and then reused for every later expand
     * and collapse.
     */
    MBGraphUtil.MBRectangle m_dest_rectangle;
    MBGraphUtil.MBSize m_skating_rink_size;
    MBGraphUtil.MBSize m_skating_board_size;
    /**
     * Top-left of the board just before it expands, so a collapse can slide it back to where the
     * user left it.
     */
    MBGraphUtil.MBPoint m_last_position_point;

    float m_last_left;
    float m_last_top;
    float m_destination_left;
    float m_destination_top;


    private ProgressDialog mpDialog;

    /**
     * If no active network is reported, only the failure dialog is shown; initView and initMember
     * are skipped, so the WebView gets no client, no bridges and no start URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_agent);

        // Marks that no link has been routed yet; shouldOverrideUrlLoading changes it, and the
        // spinner's cancel button decides from it whether to close the screen.
        uRLString =  "MLoginTEST";
        c_connect_webView = (WebView) findViewById(R.id.webview);
        mUrl =  "http://m.home-site.example:3800/";
        mpDialog = new ProgressDialog(this);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setMessage(getResources().getString(R.string.loading));
        mpDialog.setCancelable(true);// 设置用户可以取消
        // Cancelling during the first load (before any link changes uRLString) closes the
        // activity; after that, cancelling only hides the spinner.
        mpDialog.setButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                dialog.cancel();
                if (uRLString.contains("MLoginTEST")) {
                    Log.i("TAT", "uRLString="+uRLString);
                    AgentWebViewActivity.this.finish();
                } else {
                    Log.i("TAT", "MDIALOG2");
                }

            }
        });


        //실패에 대한 인터페이스
        cm = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();  // 判断网络是否可用
        // The builder is kept and shown again by showmDialog each time a network check fails.
        dialog = new AlertDialog.Builder(AgentWebViewActivity.this);
        dialog.setTitle("加载失败").setIcon(android.R.drawable.ic_dialog_info)
                .setMessage("网络请求失败,请检查网络")
                        // 设置positive button事件
                .setPositiveButton("重新加载",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NetworkInfo info = cm.getActiveNetworkInfo();  // 判断网络是否可用
                                // Retry reloads mUrl only when the active network is actually
                                // connected; otherwise the same dialog is shown again.
                                if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                                    c_connect_webView.loadUrl(mUrl);
                                } else {
                                    showmDialog();
                                }
                            }
                        })
                        // 设置Negative button事件
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Cancelling the failure dialog leaves the screen entirely.
                        finish();
                    }
                }).create(); // 创建一个dailog
        // An active network that exists but is not connected still counts as available here; only
        // a null NetworkInfo shows the failure dialog.
        if (info == null) {
            showmDialog();

            } else {

                mpDialog.show();
                // historyList must be created before initView, because initView may start loading
                // a page whose onPageFinished appends to it.
                historyList = new ArrayList<String>();
                initView();
                initMember();

            }
    }

    String uRLString;

    public void showmDialog() {
        dialog.show();

    }

    /**
     * Wires the views, configures the WebView and its bridges, and starts loading the URL passed
     * in the launch intent.
     */
    void initView() {

        // Created on the main thread, so its messages run there; bridge callbacks run on a WebView
        // background thread and must change views through it.
        mhandler = new Handler(){


            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        c_skating_board_RelativeLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        Log.e("TAT", "1112");
                        c_uploadPicture_button.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        Log.e("TAT","2222");
                        c_uploadPicture_button.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // The rink is the area the expanded panel is centred in; the board is the movable floating
        // piece, and the stretch layout fills it.
        c_skating_rink_RelativeLayout = (RelativeLayout)findViewById(R.id.skating_rink);
        c_skating_board_RelativeLayout = (RelativeLayout)findViewById(R.id.skating_board);
        c_skating_button = (ImageButton)findViewById(R.id.skating);

        c_skating_button.setOnTouchListener(this);

        c_stretch_RelativeLayout = (RelativeLayout) findViewById(R.id.stretch);
        c_stretch_RelativeLayout.setOnTouchListener(this);

        c_overflow_LinearLayout = (LinearLayout) findViewById(R.id.overflow);

        c_homepage_button = (Button) findViewById(R.id.homepage_button);
        c_homepage_button.setOnClickListener(this);

        c_uploadPicture_button = (Button) findViewById(R.id.upload_picture_button);
        c_uploadPicture_button.setOnClickListener(this);

        c_exit_button = (Button) findViewById(R.id.exit_button);
        c_exit_button.setOnClickListener(this);

        c_refresh_button = (Button) findViewById(R.id.refresh_button);
        c_refresh_button.setOnClickListener(this);

        //webview config
        WebSettings settings = c_connect_webView.getSettings();
        // JavaScript is required: the onPageFinished scripts and both bridge objects depend on it.
        settings.setJavaScriptEnabled(true);

        //自适应屏幕
        c_connect_webView.getSettings().setUseWideViewPort(true);
        c_connect_webView.getSettings().setLoadWithOverviewMode(true);

        c_connect_webView.setWebChromeClient(new WebChromeClient());

        //javascript addJavascriptInterface
        c_connect_webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        c_connect_webView.addJavascriptInterface(new GoBackJavaScriptInterface(), "androidWebview");
        // Returning true tells the WebView the URL was handled here; returning false lets the
        // WebView load it itself, which happens only for schemes not matched below.
        c_connect_webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("TAT", "should loading url: " + url);
                boolean isFlag = true;

                // Any routed link changes this marker, so the spinner's cancel button no longer
                // closes the screen.
                uRLString = "TESTA";

                mUrl = url;
                NetworkInfo info = cm.getActiveNetworkInfo();  // 判断网络是否可用
                // The network check comes first, so with no network even tel and sms links only
                // show the failure dialog.
                if (info == null) {
                    showmDialog();
                } else if (url.startsWith("tel:")) {        //调用打电话
                    Intent webintent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    AgentWebViewActivity.this.startActivity(webintent);
                    Log.i("TAT", "CALL");
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // A page can send the user back to the native app by linking to a URL with
                    // opr=gotoapp, which closes this activity.
                    if (url.contains("opr=gotoapp")) {
                        AgentWebViewActivity.this.finish();
                    } else if (url.contains("gotoappfromcomputer")) {
                        Log.i("TAT","aaa");
                        // The gotoappfromcomputer marker sends the view back to the site's home
                        // page instead of following the link.
                        view.loadUrl("http://m.home-site.example:3800/");
                    } else {
                        // Login pages hide the floating board, the overflow panel and the upload
                        // button; processHTML shows them again on later pages.
                        if (url.contains("MLogin")) {

                            c_skating_board_RelativeLayout.setVisibility(View.GONE);
                            c_overflow_LinearLayout.setVisibility(View.GONE);
                            c_uploadPicture_button.setVisibility(View.GONE);
                        }
                        Log.i("TAT", "bbb");

                        // Loading the URL here and returning true keeps navigation inside this
                        // WebView.
                        view.loadUrl(url);
                    }
                } else if (url.startsWith("sms:")) { //调用发短信
                    Intent webintent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    AgentWebViewActivity.this.startActivity(webintent);
                } else if (url.contains("android:goBack")) {
                    if (c_connect_webView.canGoBack()) {
                        c_connect_webView.goBack();
                    }
                } else {
                    Log.i("TAT", "URLAA= " + url);
                    isFlag = false;
                }

                return isFlag;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时拒绝加载
                handler.cancel();
                Log.i("TAT", "handler.cancel");
                Log.i("TAT", "EEROR="+error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clicks the page elements app_close and closeFoot after every page load; on pages
                // without them or without the page's $ function, the scripts do nothing useful.
                c_connect_webView.loadUrl("javascript: $('#app_close').click()");
                c_connect_webView.loadUrl("javascript: $('#closeFoot').click()");


                // Pages whose URL contains gotoapp leave the spinner showing, since such a link
                // closes the screen anyway.
                if (!url.contains("gotoapp")) {
                    if (mpDialog.isShowing()){
                        mpDialog.dismiss();
                    }
                }

                if (url != null) {
                    historyList.add(url);
                }
                // On login pages, writes a JSON string with the app name and the Config push IDs
                // into the hidAppInfo hidden field, so the page can send them to its server.
                if (url.contains("MLogin")) {
                    c_connect_webView.loadUrl("javascript: $('#hidAppInfo').val('+{\"AppInfo\":\"MTHAPP.Android\",\"msgpushappid\":\"" + Config.APPID + "\",\"msgpushchannelid\":\"" + Config.CHENNELID + "\",\"msgpushuserid\":\"" + Config.USERID + "\"}+')");
                }
                if (url.contains("MDefault")) {
                    // Sends the full HTML of MDefault pages back to
                    // MyJavaScriptInterface.processHTML, which reads the agent code and photo flag
                    // from hidden fields.
                    c_connect_webView.loadUrl("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                    c_connect_webView.loadUrl("javascript: $('#hidAppInfo').val('+{\"AppInfo\":\"MTHAPP.Android\",\"msgpushappid\":\"" + Config.APPID + "\",\"msgpushchannelid\":\"" + Config.CHENNELID + "\",\"msgpushuserid\":\"" +Config.USERID + "\"}+')");
                }
            }
        });

        Intent intent = getIntent(); //获取intent
        if (intent != null) {
            String webUrl = intent.getStringExtra("url");
            if (webUrl != null && webUrl.length() > 0) {
                // Everything after the first agentcode= is taken as the code, including any later
                // parameters: for x?agentcode=A12&t=1 the code is A12&t=1.
                if (webUrl.contains("agentcode=")) {
                    Log.e("TAT", "agentcode1="+webUrl);
                    String subStr="agentcode=";
                    int subnumber = webUrl.indexOf(subStr);
                    agentcode = webUrl.substring(subnumber + subStr.length());
                    Log.e("TAT", "agentcode1="+agentcode);

                }
                c_connect_webView.loadUrl(webUrl);
                Log.e("TAT", "URL1=" + webUrl);
            }
        }
    }

    /**
     * Resets the drag and animation state and builds the UI handler for timer frames; it runs
     * after initView, so touches before that could find a null handler.
     */
    void initMember() {

        m_last_touch_position_x = 0;
        m_last_touch_position_y = 0;

        DisplayMetrics dm = getResources().getDisplayMetrics();
        m_screen_width = dm.widthPixels;
        m_screen_height = dm.heightPixels;

        m_dest_rectangle = null;
        m_skating_rink_size = null;
        m_skating_board_size = null;
        m_animtion_timer = null;
        m_ui_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what)
                {
                    case 4607:
                    {
                        // Each frame moves the board to the interpolated rectangle, then stretches
                        // the inner layout to match, so the content grows with the panel during
                        // the animation.
                        MBGraphUtil.MBRectangle rectangle = (MBGraphUtil.MBRectangle) msg.obj;
                        // 新的滑板车动画
                        c_skating_board_RelativeLayout.layout(rectangle.getLeft(),
                                rectangle.getTop(), rectangle.getRight(),
                                rectangle.getBottom());
                        // Uses the board's new width and height, which layout() sets at once, so
                        // the stretch layout matches the frame just applied.
                        c_stretch_RelativeLayout.layout(0, 0,
                                c_skating_board_RelativeLayout.getWidth(),
                                c_skating_board_RelativeLayout.getHeight());
                        c_skating_board_RelativeLayout.postInvalidate();
                        c_stretch_RelativeLayout.postInvalidate();
                        Log.i("liwx", "layout l: " + rectangle.left + ", t: "
                                + rectangle.top + ", r: " + rectangle.getRight()
                                + ", b: " + rectangle.getBottom());
                    }
                        break;
                    case 5118: {
                        // Sent only once an expand animation finishes, so the overflow panel
                        // appears after the board reaches its expanded size.
                        c_overflow_LinearLayout.setVisibility(View.VISIBLE);
                    }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };


        m_destination_top = 0.0f;
        m_destination_left = 0.0f;


        // The board starts collapsed and draggable.
        m_is_allow_move = true;
        m_is_click_event = true;
        m_is_upload_pic_hidden = false;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homepage_button:

                // Closes any running TabBarActivity before starting a new one, so only one home
                // screen stays open, then closes this screen too.
                if (TabBarActivity.instance != null) {
                    Log.i("TAT","INSTANCE = " + TabBarActivity.instance);
                    TabBarActivity.instance.finish();
                }
                Intent i_home = new Intent(AgentWebViewActivity.this,TabBarActivity.class);
                startActivity(i_home);

                AgentWebViewActivity.this.finish();
                break;
            case R.id.upload_picture_button:
                // Without an agent code the button does nothing.
                if (agentcode != null) {

                    if (TabBarActivity.instance != null) {
                        TabBarActivity.instance.finish();
                    }
                    // 新的滑板车动画
                    if (m_animtion_timer == null) {
                        m_animtion_timer = new Timer();
                        m_animtion_timer.schedule(
                                new AnimationTimerTask(m_dest_rectangle,
                                        MBGraphUtil.makeRect(m_last_position_point, m_skating_board_size),
                                        30),
                                0, 10);

                        // 隐藏图片下拉选项头
                        c_overflow_LinearLayout.setVisibility(View.GONE);
                        // Returns the board to the collapsed, draggable state to match the
                        // collapse animation just started.
                        m_is_allow_move = true;
                        m_is_click_event = true;
                    }

                    Intent i = new Intent(AgentWebViewActivity.this, AgentCameraActivity.class);
                    // The camera screen receives the agent code under the same extra key used to
                    // launch this screen.
                    i.putExtra("agentcode", agentcode);
                    startActivity(i);
                }
                break;
            case R.id.exit_button:
                // Loads the site's home page with the spinner shown; onPageFinished dismisses it.
                c_connect_webView.loadUrl("http://m.home-site.example:3800/");
                mpDialog.show();
                break;
            case R.id.refresh_button:
                // Reloads the current page in place, without going through
                // shouldOverrideUrlLoading.
                c_connect_webView.reload();
            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Touches on the stretch layout come through this listener too, but are ignored; only the
        // skating button drags or toggles the panel.
        if (view.getId() == R.id.skating) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are used because the button moves during the drag;
                    // view-relative coordinates would change as it moves.
                    m_last_touch_position_x = (int) event.getRawX();
                    m_last_touch_position_y = (int) event.getRawY();
                    m_is_click_event = true;
                    Log.i("liwx",
                            "m_last_touch_position_x: "
                                    + m_last_touch_position_x
                                    + ", m_last_touch_position_y: "
                                    + m_last_touch_position_y);
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap toggles the panel: when collapsed it expands, when expanded it
                    // collapses; a drag ends with neither.
                    if (m_is_click_event) {
                        if (m_is_allow_move) {
                            // 新的滑板车动画
                            if (m_animtion_timer == null) {
                                // 不支持移动
                                m_is_allow_move = false;
                                // 如果上次的位置为空
                                if (m_last_position_point == null) {
                                    m_last_position_point = new MBGraphUtil.MBPoint(
                                            c_skating_board_RelativeLayout.getLeft(),
                                            c_skating_board_RelativeLayout.getTop());
                                } else {
                                    m_last_position_point.x = c_skating_board_RelativeLayout
                                            .getLeft();
                                    m_last_position_point.y = c_skating_board_RelativeLayout
                                            .getTop();
                                }
                                Log.i("liwx",
                                        "the last position x: "
                                                + m_last_position_point.x
                                                + ", the last position y: "
                                                + m_last_position_point.y);
                                // Computed only once, from the sizes at the first tap; for example
                                // a 1080x1800 rink and a 120x120 board with the upload button
                                // shown give w = 560, left = 260, right = 820, bottom = 1560, top
                                // = 1440.
                                if (m_dest_rectangle == null) {
                                    // 第一次展开时计算目标位置
                                    m_skating_rink_size = new MBGraphUtil.MBSize(
                                            c_skating_rink_RelativeLayout.getWidth(),
                                            c_skating_rink_RelativeLayout
                                                    .getHeight());
                                    m_skating_board_size = new MBGraphUtil.MBSize(
                                            c_skating_board_RelativeLayout.getWidth(),
                                            c_skating_board_RelativeLayout
                                                    .getHeight());
                                    int w;
                                    if (!m_is_upload_pic_hidden) {
                                        w = m_skating_board_size.width * 4
                                                + 80;
                                    } else {
                                        w = m_skating_board_size.width * 3;
                                    }
                                    // Integer division centres the panel; an odd leftover pixel
                                    // goes on the right.
                                    int left = (m_skating_rink_size.width - w) / 2;// 居中
                                    int right = left + w;// 拉伸
                                    // 向上跳一定的距离
                                    int bottom = m_skating_rink_size.height
                                            - m_skating_board_size.height * 2;
                                    int top = bottom - m_skating_board_size.height;
                                    // The arguments go in left, right, bottom, top order, the same
                                    // order used when AnimationTimerTask builds its final
                                    // rectangle.
                                    m_dest_rectangle = new MBGraphUtil.MBRectangle(left, right,
                                            bottom, top);
                                }
                                Log.i("liwx",
                                        "m_skating_rink_size width: "
                                                + m_skating_rink_size.width
                                                + " , m_skating_rink_size height: "
                                                + m_skating_rink_size.height);
                                Log.i("liwx",
                                        "m_skating_board_size width: "
                                                + m_skating_board_size.width
                                                + " , m_skating_board_size height: "
                                                + m_skating_board_size.height);
                                Log.i("liwx",
                                        "m_dest_rectangle left: "
                                                + m_dest_rectangle.left
                                                + ", m_dest_rectangle right: "
                                                + m_dest_rectangle.right
                                                + ", m_dest_rectangle bottom: "
                                                + m_dest_rectangle.bottom
                                                + ", m_dest_rectangle top: "
                                                + m_dest_rectangle.top);
                                // 30 steps every 10 ms starting at once, so the board grows from
                                // its current rectangle to the destination in about 300 ms.
                                m_animtion_timer = new Timer();
                                // 计时器
                                m_animtion_timer
                                        .schedule(
                                                new AnimationTimerTask(
                                                        MBGraphUtil
                                                                .makeRect(m_last_position_point, m_skating_board_size),
                                                        m_dest_rectangle,
                                                        30),
                                                0,
                                                10);
                                c_skating_board_RelativeLayout.postInvalidate();
                            }

                        } else {

                            // Collapses from the stored expanded rectangle back to the position
                            // saved when it opened, and hides the panel at once rather than when
                            // the animation ends.
                            if (m_animtion_timer == null) {
                                // 新的滑板车动画
                                m_animtion_timer = new Timer();
                                m_animtion_timer.schedule(
                                        new AnimationTimerTask(m_dest_rectangle,
                                                MBGraphUtil.makeRect(m_last_position_point, m_skating_board_size),
                                                30),
                                        0, 10);
                                // 隐藏上传图片下拉选项头
                                c_overflow_LinearLayout.setVisibility(View.GONE);
                                m_is_allow_move = true;
                            }
                        }
                    }
                    // Reset for the next press, whatever branch ran above.
                    m_is_click_event = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Drags are ignored while the panel is expanded.
                    if (m_is_allow_move) {
                        // 以下实现移动效果,手指当前的位置,x,y坐标
                        int current_position_x = (int) event.getRawX();
                        int current_position_y = (int) event.getRawY();

                        // The shift is measured from the previous event, not from the press, so
                        // each move adds only the new distance.
                        int shift_x = current_position_x - m_last_touch_position_x;
                        int shift_y = current_position_y - m_last_touch_position_y;

                        int left = c_skating_board_RelativeLayout.getLeft()
                                + shift_x;
                        int bottom = c_skating_board_RelativeLayout.getBottom()
                                + shift_y;
                        int right = c_skating_board_RelativeLayout.getRight()
                                + shift_x;
                        int top = c_skating_board_RelativeLayout.getTop()
                                + shift_y;

                        // Stored before clamping, so if the board hits an edge, more finger motion
                        // that way is lost and does not build up.
                        m_last_touch_position_x = current_position_x;
                        m_last_touch_position_y = current_position_y;

                        // Each clamp keeps the board's size and pins one edge to the screen: a
                        // left of -15 becomes 0, with right set to the board width.
                        if (left < 0) {
                            left = 0;
                            right = c_skating_board_RelativeLayout.getWidth();
                        }
                        if (top < 0) {
                            top = 0;
                            bottom = top
                                    + c_skating_board_RelativeLayout.getHeight();
                        }
                        if (right > m_screen_width) {
                            right = m_screen_width;
                            left = right
                                    - c_skating_board_RelativeLayout.getWidth();
                        }
                        if (bottom > m_screen_height) {
                            bottom = m_screen_height;
                            top = bottom
                                    - c_skating_board_RelativeLayout.getHeight();
                        }
                        c_skating_board_RelativeLayout.layout(left, top, right,
                                bottom);

                        c_skating_board_RelativeLayout.postInvalidate();

                        // Any real movement turns this touch sequence into a drag, so the
                        // ACTION_UP that follows does not toggle the panel.
                        if (shift_x != 0 || shift_y != 0) {
                            m_is_click_event = false;
                        }
                        Log.i("liwx", "left: " + left + ", right: " + right
                                + ", top: " + top + ", bottom: " + bottom);
                    }
                    break;
                default:
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the button's own touch handling still
        // runs.
        return false;
    }
    /**
     * Runs on the Timer thread; each tick computes one frame and sends it to m_ui_handler, since
     * views can't be changed from this thread.
     */
    public class AnimationTimerTask extends TimerTask {
        private MBGraphUtil.MBRectangle m_sour_rectangle;
        private MBGraphUtil.MBRectangle m_dest_rectangle;
        /**
         * Number of frames; it must be at least 2, because the fraction below divides by times -
         * 1.
         */
        private int times;
        private int count;

        public AnimationTimerTask(MBGraphUtil.MBRectangle sour, MBGraphUtil.MBRectangle dest, int times) {
            m_sour_rectangle = sour;
            m_dest_rectangle = dest;
            this.times = times;
            this.count = 0;
        }

        @Override
        public void run() {
            // The fraction count / (times - 1) runs from 0 to exactly 1: with times 30 it goes 0,
            // 1/29 ... 29/29, so the last frame lands on the destination.
            if (count < times) {
                // 进行插值计算,得到新的矩形,并更新UI
                MBGraphUtil.MBRectangle rect = MBGraphUtil.interpolation(m_sour_rectangle, m_dest_rectangle,
                                count * 1.0f / (times - 1));
                count++;
                Message msg = new Message();
                msg.what = 4607;
                msg.obj = rect;
                m_ui_handler.sendMessage(msg);
            } else {
                // 达到终点,需要做清理工作
                m_animtion_timer.cancel();
                m_animtion_timer = null;
                // m_is_allow_move is false only after an expand, so the overflow panel is shown
                // only when an expand finishes, not a collapse.
                if (!m_is_allow_move) {
                    MBGraphUtil.MBRectangle rect = new MBGraphUtil.MBRectangle(
                            m_dest_rectangle.getLeft()
                                    + m_skating_board_size.getWidth(),
                            m_dest_rectangle.getRight(),
                            m_dest_rectangle.getBottom(),
                            m_dest_rectangle.getTop());
                    Message msg = new Message();
                    msg.what = 5118;
                    msg.obj = rect;
                    m_ui_handler.sendMessage(msg);
                }
            }
        }
    }
    /**
     * Called from page script on a WebView background thread; it steps the WebView back and drops
     * the newest history entry so historyList matches.
     */
    class GoBackJavaScriptInterface{
        @JavascriptInterface
        public void goback() {
            c_connect_webView.goBack();
            Log.i("TAT", "android_gobacj");
            // The size check stops an empty list from throwing when the page calls goback with no
            // recorded history.
            if (historyList.size() > 0) {
                historyList.remove(historyList.size() - 1);
            }

        }
    }
    /**
     * Receives the page HTML sent by the script injected on MDefault pages and sends the result to
     * mhandler, since this runs off the UI thread.
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            // Parsing with jsoup lets the hidden fields be read by id without more script calls.
            doc = Jsoup.parse(html);
            Element oElement1 = doc.getElementById("hidAPPAgentCode");
            Element oElement2 = doc.getElementById("hidAPPPhoto");
            if(oElement1!=null)
            {
                String value1 = oElement1.attr("value");
                // An empty value keeps the previous agent code, so a page without a code does not
                // clear one taken from the launch URL.
                if (value1 == null || value1.length() == 0){
                } else {
                    agentcode = value1;
                }
                // The board is shown whenever the hidAPPAgentCode element is present, even when
                // its value is empty.
                mhandler.sendMessage(mhandler.obtainMessage(1));
                Log.e("TAT", "value1="+value1);

            }
            if (oElement2!=null) {
                String value2 = oElement2.attr("value");
                // Any value other than show, case-insensitive, hides the upload button; jsoup
                // returns an empty string for an absent attribute, so this comparison can't meet
                // null.
                if (value2.equalsIgnoreCase("show")){
                    Log.e("TAT", "1111");
                    mhandler.sendMessage(mhandler.obtainMessage(2));
                } else {
                    Log.e("TAT","2221");
                    mhandler.sendMessage(mhandler.obtainMessage(3));
                }

                Log.e("TAT", "value1="+value2);

            }

        }
    }
}
