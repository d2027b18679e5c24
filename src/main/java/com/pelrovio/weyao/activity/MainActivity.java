/*
 * Runs the app's main screen: a three-page ViewPager kept in step with a bottom tab bar, and a
 * sliding side menu that shows the student-binding state and offers feedback, web pages, update
 * checks and logout. On creation it reads the cached Student from WeyaoProfile, and when that has
 * no name it asks the server for binding info; the bindStatus field then drives both the side-menu
 * prompt and what the logo button does. Every server request here goes through one Volley queue
 * with tag 1, so onDestroy can cancel them together. An update check starts a DownloadManager job
 * whose id is kept in downloadId, and a receiver registered in onCreate installs that file only
 * when that id completes and the APK's signers match the installed app.
 */
package com.pelrovio.weyao.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pelrovio.weyao.R;
import com.pelrovio.weyao.adapter.WeyaoFragmentPagerAdapter;
import com.pelrovio.weyao.bean.JsonInterface;
import com.pelrovio.weyao.bean.Student;
import com.pelrovio.weyao.bean.Version;
import com.pelrovio.weyao.fragment.HomeFragment;
import com.pelrovio.weyao.fragment.MessageFragment;
import com.pelrovio.weyao.fragment.ToolFragment;
import com.pelrovio.weyao.network.DefaultResponseHandler;
import com.pelrovio.weyao.network.WeyaoRequest;
import com.pelrovio.weyao.network.WeyaoResponse;
import com.pelrovio.weyao.ui.BindDialog;
import com.pelrovio.weyao.ui.WeyaoSlideLayout;
import com.pelrovio.weyao.util.AppUtils;
import com.pelrovio.weyao.util.WeyaoDatabase;
import com.pelrovio.weyao.util.WeyaoDatabaseUtil;
import com.pelrovio.weyao.util.WeyaoProfile;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 此Activity是底部导航的主页，主要完成以下内容：
 * 1，底部导航栏与ViewPager的联动，及三个Fragment的切换
 * 2，完成left_layout的点击操作
 * 3，绑定成功后自动重新获取绑定信息
 * 4，更新检测和下载
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Log tag for the lifecycle messages written by this activity.
     */
    private static final String TAG = "MainActivity";
    /**
     * Created in onCreate; every request added here is tagged 1 so that onDestroy's cancelAll(1)
     * drops all of them.
     */
    private RequestQueue mQueue;

    /**
     * Side menu container, opened and closed from the menu icon in onClick.
     */
    private WeyaoSlideLayout slideLayout;

    private ImageView ivMenu;
    //底部导航
    private LinearLayout llTabMain;
    private LinearLayout llTabTool;
    private LinearLayout llTabMessage;
    private ImageView ivTabMain;
    private ImageView ivTabTool;
    private ImageView ivTabMessage;
    private TextView tvTabMain;
    private TextView tvTabTool;
    private TextView tvTabMessage;

    private ViewPager viewPager;
    /**
     * Array order fixes the ViewPager positions: 0 home, 1 tool, 2 message. The tab numbers used
     * by updateTabDisplay are these positions plus one.
     */
    private Fragment[] fragments;

    //left_layout
    private Button btnLogo;
    private TextView tvBindPrompt;
    private TextView tvExitLogin;
    private LinearLayout llSetting1;
    private LinearLayout llSetting2;
    private LinearLayout llSetting3;
    private LinearLayout llSetting4;

    //绑定相关
    private Student student;
    /**
     * Told the current bindStatus on every updateBindStatus call; it is null until
     * setOnGetStudentSuccess is called, and the call is skipped while it is null.
     */
    private OnGetStudentSuccess onGetStudentSuccess;
    /**
     * Only onCreate and the getBindStudentInfo callbacks assign this here; logoClick reads it to
     * choose between a toast, the bind dialog or a retry.
     */
    private int bindStatus = -1;// -1正在获取 0未绑定 1已绑定 2正在绑定 3获取失败

    //更新相关
    private DownloadCompleteReceiver receiver;
    /**
     * Id returned by DownloadManager.enqueue for the latest update download, -1 until one starts.
     * A second download overwrites it, so the receiver acts only on the most recent one.
     */
    private long downloadId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        setContentView(R.layout.activity_main);
        // Must run before initViewPager, which uses viewPager and the tab views looked up here.
        setView();
        initViewPager();

        // The queue has to exist before getBindStudentInfo below adds its request.
        mQueue = Volley.newRequestQueue(this);

        initLocalData();
        // A cached Student with a name counts as bound, so no request is sent. Otherwise the
        // server is asked, and the prompt shows the fetching state until it answers. Either way
        // initLocalData must have set a non-null Student.
        if (student.getStuName() == null) {
            getBindStudentInfo();
        } else {
            bindStatus = 1;
            updateBindStatus();
        }

        // Registered for the whole life of the activity so a download that finishes while this
        // screen is alive can be installed; onDestroy unregisters it.
        receiver = new DownloadCompleteReceiver();
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onDestroy() {
        if (receiver != null)
            unregisterReceiver(receiver);
        // Drops every pending request tagged 1, which is all of this class's requests, so no
        // callback runs against the destroyed activity. The queue's worker threads are then
        // stopped.
        mQueue.cancelAll(1);
        mQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // One listener serves every view registered in setView, and dispatch is by view id.
        switch (v.getId()) {
            case R.id.img_left:
                slideLayout.switchMenuStatus();
                break;
            case R.id.ll_tab_main:
                // Tapping the tab already shown does nothing. Otherwise the tab bar is repainted
                // at once and the page change animates, and onPageSelected later repaints the same
                // state. Tab numbers are page index plus one.
                if (viewPager.getCurrentItem() != 0) {
                    updateTabDisplay(1);
                    viewPager.setCurrentItem(0, true);
                }
                break;
            case R.id.ll_tab_tool:
                if (viewPager.getCurrentItem() != 1) {
                    updateTabDisplay(2);
                    viewPager.setCurrentItem(1, true);
                }
                break;
            case R.id.ll_tab_message:
                if (viewPager.getCurrentItem() != 2) {
                    updateTabDisplay(3);
                    viewPager.setCurrentItem(2, true);
                }
                break;
            // What the logo does depends on bindStatus; see logoClick.
            case R.id.btn_logo:
                logoClick();
                break;
            case R.id.ll_setting1:
                Intent intent1 = new Intent(this, FeedbackActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_setting2:
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("title", "更新日志");
                intent2.putExtra("url", "http://server.campus-app.example:7047/appweb/updatelog/");
                startActivity(intent2);
                break;
            case R.id.ll_setting3:
                checkUpdate();
                break;
            case R.id.ll_setting4:
                Intent intent4 = new Intent(this, WebViewActivity.class);
                intent4.putExtra("title", "关于我们");
                intent4.putExtra("url", "http://server.campus-app.example:7047/appweb/aboutus/");
                startActivity(intent4);
                break;
            case R.id.tv_exit_login:
                // Logout only happens after the user confirms in this dialog. The negative button
                // has no listener, so it just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("是否需要退出当前账号？");
                builder.setNegativeButton("点错了", null);
                builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //解绑
                        //解绑通道
                        //解绑标签，需要考虑学生信息不存在的情况
                        MiPushClient.unsetUserAccount(MainActivity.this, WeyaoProfile.getUserPhone(MainActivity.this), null);
                        if (student != null) {
                            MiPushClient.unsubscribe(MainActivity.this, student.getStuClass(), null);
                            MiPushClient.unsubscribe(MainActivity.this, student.getCollege(), null);
                        }
                        //清掉表。关系表（按资料里的手机号删除，须在清掉认证信息之前）
                        WeyaoDatabaseUtil weyaoDatabaseUtil = new WeyaoDatabaseUtil(new WeyaoDatabase(MainActivity.this).getWritableDatabase());
                        weyaoDatabaseUtil.deleteUserRelate();
                        //（其它）清掉认证信息
                        WeyaoProfile.removeAll(MainActivity.this);
                        //跳转到登陆页面
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        // Finishing after starting the login screen takes this screen off the back
                        // stack, so Back does not return to a logged-out main screen.
                        startActivity(intent);
                        //关闭MainActivity
                        MainActivity.this.finish();
                    }
                });
                builder.show();
                break;
        }
    }

    /**
     * 检测更新，更新操作在broadcastReceiver里进行
     */
    private void checkUpdate() {
        // Not cancelable, so the user waits for the server's answer; both callbacks dismiss it.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("正在检查是否需要更新...");
        pd.setCancelable(false);
        pd.show();
        Map<String, String> postData = new HashMap<String, String>();
        postData.put("service", "appService");
        postData.put("type", "androidCheckUpdate");

        WeyaoResponse weyaoResponse = new WeyaoResponse() {
            @Override
            public void onSuccess(JsonInterface jsonInterface) {
                pd.dismiss();
                // Only the last four characters of the result code are compared. For example, an
                // eight-character code ending in "0001" takes the success branch.
                String last4resCode = jsonInterface.getResCode().substring(jsonInterface.getResCode().length() - 4, jsonInterface.getResCode().length());
                if ("0001".equals(last4resCode)) {
                    final Version version = new Version(jsonInterface.getData());
                    // A value of -1 from AppUtils.getVersionCode means the local version is
                    // unknown, and the user is told so instead of being offered an update.
                    int localVersionCode = AppUtils.getVersionCode();
                    if (localVersionCode != -1) {
                        // An update is offered only when the server's code is strictly greater. An
                        // equal or lower code closes the check with no message at all.
                        if (version.getServerVersionCode() > localVersionCode) {//版本更新
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            // The dialog can only be closed through its two buttons.
                            builder.setCancelable(false);
                            builder.setTitle("发现新版本");
                            builder.setMessage(version.getUpdateInfo());
                            builder.setNegativeButton("取消", null);
                            builder.setPositiveButton("下载更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Checked first because the download goes to public external
                                    // storage; without it no file is deleted and no download
                                    // starts.
                                    if (!AppUtils.isSdCardExist()) {
                                        showToast("外部存储不可用！！！");
                                    } else {
                                        //1，删除之前同名的文件
                                        AppUtils.deleteDownloadFile();
                                        //2，开始下载文件
                                        final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                                        Uri uri = Uri.parse(version.getDownloadUrl());
                                        DownloadManager.Request request = new DownloadManager.Request(uri);
                                        // Both Wi-Fi and mobile data are allowed, so the download
                                        // can start on either network.
                                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                                        // The fixed name lets the receiver rebuild the same path
                                        // from the download id alone. The earlier
                                        // deleteDownloadFile call clears an old file with this
                                        // name first.
                                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "微广药.apk"); // 设置下载路径
                                        request.setVisibleInDownloadsUi(true);
                                        // The returned id is what the receiver compares against,
                                        // so it is stored before the download can finish.
                                        downloadId = downloadManager.enqueue(request);
                                        showToast("正在下载新版本...");
                                    }
                                }
                            });
                            builder.show();
                        }
                    } else {
                        showToast("无法获取本地版本信息");
                    }
                } else {
                    // Any code other than success is passed to DefaultResponseHandler to be shown
                    // to the user.
                    DefaultResponseHandler.handle(MainActivity.this, jsonInterface);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                pd.dismiss();
                // An error with no message is shown as "server not responding"; otherwise the
                // message itself is shown.
                if (volleyError.getMessage() == null) {
                    Toast.makeText(MainActivity.this, "服务器无响应", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "错误：" + volleyError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        WeyaoRequest weyaoRequest = new WeyaoRequest(WeyaoRequest.SERVER_REQUEST, postData, weyaoResponse);
        // Tag 1 lets onDestroy cancel this request if the screen closes while it is pending.
        weyaoRequest.setTag(1);
        mQueue.add(weyaoRequest);
    }

    /**
     * 为控件关联监听器
     */
    private void setView() {
        slideLayout = (WeyaoSlideLayout) findViewById(R.id.slide_layout);
        ivMenu = (ImageView) findViewById(R.id.img_left);
        ivMenu.setOnClickListener(this);
        btnLogo = (Button) findViewById(R.id.btn_logo);
        tvBindPrompt = (TextView) findViewById(R.id.tv_bind_prompt);
        tvExitLogin = (TextView) findViewById(R.id.tv_exit_login);
        llSetting1 = (LinearLayout) findViewById(R.id.ll_setting1);
        llSetting2 = (LinearLayout) findViewById(R.id.ll_setting2);
        llSetting3 = (LinearLayout) findViewById(R.id.ll_setting3);
        llSetting4 = (LinearLayout) findViewById(R.id.ll_setting4);



        viewPager = (ViewPager) findViewById(R.id.viewPager);
        //The number of offscreen pages to retain to either side of the current page above which they will be recreated from their adapter.
        viewPager.setOffscreenPageLimit(3);

        llTabMain = (LinearLayout) findViewById(R.id.ll_tab_main);
        llTabTool = (LinearLayout) findViewById(R.id.ll_tab_tool);
        llTabMessage = (LinearLayout) findViewById(R.id.ll_tab_message);
        ivTabMain = (ImageView) findViewById(R.id.iv_tab_main);
        ivTabTool = (ImageView) findViewById(R.id.iv_tab_tool);
        ivTabMessage = (ImageView) findViewById(R.id.iv_tab_message);
        tvTabMain = (TextView) findViewById(R.id.tv_tab_main);
        tvTabTool = (TextView) findViewById(R.id.tv_tab_tool);
        tvTabMessage = (TextView) findViewById(R.id.tv_tab_message);

        llTabMain.setOnClickListener(this);
        llTabTool.setOnClickListener(this);
        llTabMessage.setOnClickListener(this);
        btnLogo.setOnClickListener(this);
        tvExitLogin.setOnClickListener(this);
        llSetting1.setOnClickListener(this);
        llSetting2.setOnClickListener(this);
        llSetting3.setOnClickListener(this);
        llSetting4.setOnClickListener(this);
    }

    /**
     * 底部导航与ViewPager滑动页面的联动设置
     */
    private void initViewPager() {
        HomeFragment homeFragment = new HomeFragment();
        MessageFragment messageFragment = new MessageFragment();
        ToolFragment toolFragment = new ToolFragment();
        // Tool comes before message here, which matches the indices 1 and 2 that onClick passes to
        // setCurrentItem.
        fragments = new Fragment[3];
        fragments[0] = homeFragment;
        fragments[1] = toolFragment;
        fragments[2] = messageFragment;

        WeyaoFragmentPagerAdapter adapter = new WeyaoFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the 0-based page to tab number 1 to 3, so swipes and taps repaint the
                // bar the same way.
                updateTabDisplay(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(onPageChangeListener);
        // Paints the initial state for page 0, because onPageSelected is not called for the
        // starting page.
        updateTabDisplay(1);
    }

    /**
     * Takes a 1-based tab number. The chosen tab gets the drawable without the _pressed suffix and
     * the blue_down text color, and the other two get their _pressed drawables and normal text
     * color. For example, 2 highlights the tool tab. Values outside 1 to 3 leave the bar
     * unchanged.
     */
    private void updateTabDisplay(int tabNow) {
        switch (tabNow) {
            case 1:
                ivTabMain.setImageResource(R.drawable.main_tab_home);
                ivTabTool.setImageResource(R.drawable.main_tab_tool_pressed);
                ivTabMessage.setImageResource(R.drawable.main_tab_message_pressed);
                tvTabMain.setTextColor(getResources().getColor(R.color.base_system_blue_down));
                tvTabTool.setTextColor(getResources().getColor(R.color.base_system_text));
                tvTabMessage.setTextColor(getResources().getColor(R.color.base_system_text));
                break;
            case 2:
                ivTabMain.setImageResource(R.drawable.main_tab_home_pressed);
                ivTabTool.setImageResource(R.drawable.main_tab_tool);
                ivTabMessage.setImageResource(R.drawable.main_tab_message_pressed);
                tvTabMain.setTextColor(getResources().getColor(R.color.base_system_text));
                tvTabTool.setTextColor(getResources().getColor(R.color.base_system_blue_down));
                tvTabMessage.setTextColor(getResources().getColor(R.color.base_system_text));
                break;
            case 3:
                ivTabMain.setImageResource(R.drawable.main_tab_home_pressed);
                ivTabTool.setImageResource(R.drawable.main_tab_tool_pressed);
                ivTabMessage.setImageResource(R.drawable.main_tab_message);
                tvTabMain.setTextColor(getResources().getColor(R.color.base_system_text));
                tvTabTool.setTextColor(getResources().getColor(R.color.base_system_text));
                tvTabMessage.setTextColor(getResources().getColor(R.color.base_system_blue_down));
                break;
        }
    }

    /**
     * 从本地保存的信息获取Student初始化相关数据;
     */
    private void initLocalData() {
        // Reads the Student cached by an earlier successful getBindStudentInfo. onCreate takes a
        // null name to mean nothing is cached.
        student = WeyaoProfile.getStudent(this);
    }

    /**
     * 依据绑定状态更新显示(left_layout)；
     */
    private void updateBindStatus() {
        //绑定状态改变，更新主页
        if (onGetStudentSuccess != null)
            onGetStudentSuccess.success(bindStatus);

        // The listener above is notified before the prompt text changes, and for every status,
        // including -1 and 3.
        switch (bindStatus) {
            case -1:
                tvBindPrompt.setText("正在获取绑定状态...");
                break;
            case 0:
                tvBindPrompt.setText("点击绑定教务处");
                break;
            case 1:
                tvBindPrompt.setText(student.getStuName());
                //设置对应小米通道
                MiPushClient.subscribe(this, student.getStuClass(), null);
                MiPushClient.subscribe(this, student.getCollege(), null);
                break;
            case 2:
                tvBindPrompt.setText("正在绑定...");
            case 3:
                tvBindPrompt.setText("获取信息失败，请点击重试");
                break;
        }
    }

    /**
     * 获取绑定学生信息
     */
    private void getBindStudentInfo() {
        // Showing the fetching state first makes logoClick answer with a "please wait" toast
        // instead of sending a second request while this one runs.
        bindStatus = -1;
        updateBindStatus();
        //获取数据
        Map<String, String> postMap = new HashMap<String, String>();
        postMap.put("service", "userService");
        postMap.put("type", "getBindStudentInfo");
        // Phone number and check code from the stored profile identify the user to the server.
        postMap.put("userPhone", WeyaoProfile.getUserPhone(this));
        postMap.put("checkCode", WeyaoProfile.getCheckCode(this));

        WeyaoResponse weyaoResponse = new WeyaoResponse() {
            @Override
            public void onSuccess(JsonInterface jsonInterface) {
                String last4resCode = jsonInterface.getResCode().
                        substring(jsonInterface.getResCode().length() - 4, jsonInterface.getResCode().length());
                if ("0001".equals(last4resCode)) {
                    // The parsed Student is cached so the next onCreate can skip this request and
                    // go straight to the bound state.
                    student = new Student(jsonInterface.getData());
                    WeyaoProfile.saveStudent(MainActivity.this, student);
                    bindStatus = 1;
                    updateBindStatus();
                } else {
                    // The unbound code maps to 0, so the logo opens the bind dialog. Any other
                    // failure code, and any network error, maps to 3, so tapping the logo retries.
                    if (DefaultResponseHandler.NO_BIND_JWC.equals(last4resCode)) {
                        bindStatus = 0;
                        updateBindStatus();
                    } else {
                        bindStatus = 3;
                        updateBindStatus();
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                bindStatus = 3;
                updateBindStatus();
            }
        };
        WeyaoRequest weyaoRequest = new WeyaoRequest(WeyaoRequest.SERVER_REQUEST, postMap, weyaoResponse);
        weyaoRequest.setTag(1);
        mQueue.add(weyaoRequest);
    }

    /**
     * LOGO点击事件
     */
    private void logoClick() {
        switch (bindStatus) {
            case -1:
                Toast.makeText(MainActivity.this, "正在获取绑定信息，请稍候...", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                final BindDialog bindDialog = new BindDialog(this);
                bindDialog.setCancelable(false);
                bindDialog.setOnClickListener(new BindDialog.OnClickListener() {
                    @Override
                    public void onCancelClick() {
                        bindDialog.dismiss();
                    }
                    @Override
                    public void onConfirmClick(String stuId, String stuPwd) {
                        // The student id must be exactly 10 characters and the password non-empty.
                        // Invalid input shows a toast and leaves the dialog open for another try.
                        if (stuId.length() != 10) {
                            showToast("学号不正确");
                        } else if (stuPwd.length() == 0) {
                            showToast("请填写密码");
                        } else {
                            final ProgressDialog pd = new ProgressDialog(MainActivity.this);
                            pd.setMessage("正在绑定教务处");
                            pd.show();
                            Map<String, String> postMap = new HashMap<String, String>();
                            postMap.put("service", "userService");
                            postMap.put("type", "bindJwc");
                            postMap.put("userPhone", WeyaoProfile.getUserPhone(MainActivity.this));
                            postMap.put("checkCode", WeyaoProfile.getCheckCode(MainActivity.this));
                            postMap.put("stuId", stuId);
                            postMap.put("stuPwd", stuPwd);

                            WeyaoResponse weyaoResponse = new WeyaoResponse() {
                                @Override
                                public void onSuccess(JsonInterface jsonInterface) {
                                    pd.dismiss();
                                    String last4Code = jsonInterface.getResCode().substring(jsonInterface.getResCode().length() - 4, jsonInterface.getResCode().length());
                                    if ("0001".equals(last4Code)) {
                                        // The bind dialog closes only on success; on failure it
                                        // stays open so the user can correct the input.
                                        bindDialog.dismiss();
                                        showToast("恭喜，绑定成功！");
                                        //绑定成功，再次请求后台以获取学生对应信息
                                        getBindStudentInfo();
                                    } else {
                                        DefaultResponseHandler.handle(MainActivity.this, jsonInterface);
                                    }
                                }

                                @Override
                                public void onError(VolleyError volleyError) {
                                    pd.dismiss();
                                    showToast("抱歉，发生错误\n" + volleyError.getMessage());
                                }
                            };
                            WeyaoRequest weyaoRequest = new WeyaoRequest(WeyaoRequest.SERVER_REQUEST, postMap, weyaoResponse);
                            weyaoRequest.setTag(1);
                            mQueue.add(weyaoRequest);
                        }
                    }
                });
                bindDialog.show();
                break;
            case 1:
                showToast("点我干嘛，我已经绑定好啦~\n如果需要解绑，可在<<意见反馈>>里告诉我们");
                break;
            case 2:
                Toast.makeText(MainActivity.this, "正在绑定中，请稍候...", Toast.LENGTH_SHORT).show();
                break;
            // State 3 means the last fetch failed, so tapping the logo simply fetches again.
            case 3:
                getBindStudentInfo();
                break;
        }
    }

    /**
     * An inner class, so it can read downloadId and call back into the activity for toasts and the
     * install.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // Ignores completions of other downloads and the -1 default. Storage is checked
                // again because the file is read from external storage.
                if (downId != -1 && downId == downloadId && AppUtils.isSdCardExist()) {
                    // Same directory and name as the request's destination in checkUpdate.
                    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "微广药.apk");
                    if (file.exists()) {
                        // Installs only when the signers match; a mismatching file is deleted. If
                        // the file is missing, nothing happens and no message is shown.
                        if (hasSameSigner(file)) {
                            showToast("下载完成！");
                            AppUtils.installApk(MainActivity.this, file);
                        } else {
                            file.delete();
                            showToast("安装包校验失败");
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares the signers of a downloaded APK with those of the running app. It returns false
     * when the archive cannot be parsed, has another package name or has no signatures.
     */
    private boolean hasSameSigner(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName) || archive.signatures == null) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Compared as sets, so order and repeats don't matter. For example, installed {A, B}
            // against archive {B, A} passes, while {A} against {A, B} fails.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Short-length toast with the activity as context, used by the callbacks above.
     */
    private void showToast(String toShow) {
        Toast.makeText(MainActivity.this, toShow, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one. It is not called with
     * the current status when set, so it sees only later updateBindStatus calls.
     */
    public void setOnGetStudentSuccess(OnGetStudentSuccess onGetStudentSuccess) {
        this.onGetStudentSuccess = onGetStudentSuccess;
    }

    /**
     * Receives the bindStatus codes described at the field, one call per updateBindStatus.
     */
    public interface OnGetStudentSuccess {
        void success(int status);
    }
}
