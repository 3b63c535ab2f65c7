/*
 * Main screen hosting a bottom navigation bar whose tabs show cached BaseFragment instances inside
 * R.id.main_content. A tab click goes through switchTabMenu to setCurrFrag, which finds or builds
 * the tab's fragment, hides every other cached one and commits. The buyState preference decides
 * both which fragment class backs the mooc and group tabs and which cache key stores it. The scan
 * tab instead checks the camera permission and opens ScanCaptureActivity for a result, after which
 * onActivityResult drives DataAuthUtils using the ScanDetailModel kept from that scan. The network
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package cn.dorralia.mooc;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import cn.dorralia.library.base.BaseActivity;
import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.activity.ScanCaptureActivity;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.fragment.AccountFragment;
import cn.dorralia.mooc.fragment.AllLessonFragment;
import cn.dorralia.mooc.fragment.MFragGroup;
import cn.dorralia.mooc.fragment.MHomeFragment;
import cn.dorralia.mooc.fragment.MoocNewFragment;
import cn.dorralia.mooc.model.ScanDetailModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.NetChangeReceiver;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.DataAuthUtils;
import cn.dorralia.mooc.utils.PermsMgrUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.widget.BottomNavigationView2;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;

public class MainActivity extends BaseActivity {

    /**
     * Soft references let the runtime reclaim hidden tab fragments under memory pressure; a
     * cleared entry is treated as a miss and rebuilt.
     */
    private HashMap<Integer, SoftReference<BaseFragment>> cacheFrags = new HashMap<>();
    // 后四项之外的三个键用于非默认购买状态下缓存课程、分组与首页的Fragment
    private int[] tabs = {R.id.navigation_home,
            R.id.navigation_mooc,
            R.id.navigation_group,
            R.id.navigation_account,
            -157284318,
            -157284268,
            -157284328};

    /**
     * -1 means no tab has been chosen yet; the scan tab never becomes current.
     */
    public int currTab = -1;
    public BottomNavigationView2 mNavigation;
    private NetChangeReceiver mNetReceiver = new NetChangeReceiver();
    /**
     * Request code for ScanCaptureActivity, matched again in onActivityResult.
     */
    private int scanFlag = 11;
    /**
     * Set when the camera check fails in switchTabMenu, so that the next permission result
     * including CAMERA starts the scan.
     */
    private boolean scanPending = false;
    public final static int exitReq = 106;
    /**
     * Filled from the scan result and read again by later results with codes 102, 1 and 3, so it
     * must outlive a single onActivityResult call.
     */
    private ScanDetailModel detailModel = new ScanDetailModel();
    /**
     * Time in milliseconds of the last back press that showed the exit toast.
     */
    private long exitTime = 0;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent whose visitor extra is "1" returns the screen to the home tab.
        if("1".equals(intent.getStringExtra("visitor"))){
            switchTabMenu(R.id.navigation_home);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so that BaseActivity adds neither its toolbar nor a content
        // fragment; fragment_main then replaces root_layout.
        hasToolbar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_main);
        // Snapshot of the preference, defaulting to 1; on each resume, setupSpaceText compares the
        // preference against it to notice a change.
        buyState = DorraliaPrefs.getPref().getInt("buyState", 1);
        setupListener();
        registeNetReceiver();

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainActivity");
        MobclickAgent.onResume(this);
        setupSpaceText();
    }

    int buyState;

    private void setupSpaceText() {
        // If the preference changed since the last snapshot, the bar's type and the current tab's
        // image are refreshed before the snapshot is updated.
        int isBeijingType = DorraliaPrefs.getPref().getInt("buyState", 1);
        if (buyState != isBeijingType) {
            mNavigation.setType(isBeijingType);
            mNavigation.changeImage(currTab);
        }
        buyState = isBeijingType;

        int type = DorraliaPrefs.getPref().getUserType();
        // Logged-in user types 2 and 1 each get their own label for the mooc tab, written only
        // when it differs; other types keep the current label. Logged-out users get the plain
        // label and are sent to home, which does nothing when home is already current.
        if (DorraliaPrefs.getPref().hasLogin()) {
            if (type == 2) {
                if (!"学习空间".equals(mNavigation.getMoocText())) {
                    mNavigation.setMoocText("学习空间");
                }
            } else if (type == 1) {
                if (!"做课空间".equals(mNavigation.getMoocText())) {
                    mNavigation.setMoocText("做课空间");
                }
            }
        } else {
            mNavigation.setMoocText("课程");
            mNavigation.changeImage(R.id.navigation_home);
            switchTabMenu(R.id.navigation_home);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * 设置按钮监听事件
     */
    private void setupListener() {
        mNavigation = (BottomNavigationView2) findViewById(R.id.navigation);

        mNavigation.setOnItemClickListener(new BottomNavigationView2.OnItemClickListener() {
            @Override
            public void onItemClick(int tabId) {
                switchTabMenu(tabId);
            }
        });
    }

    /**
     * 注册网络变化广播
     */
    private void registeNetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        registerReceiver(mNetReceiver, filter);
    }

    /**
     * 按钮点击逻辑
     */
    private void switchTabMenu(int tabId) {
        // Jump to Scan Activity
        if (tabId == R.id.navigation_scan) {
            // getCurrFrag may build a fresh, uncached fragment here when nothing is cached for the
            // current tab.
            if (PermsMgrUtils.checkPerms(getCurrFrag(currTab), Manifest.permission.CAMERA, "使用该功能必须开启照相机权限")) {
                navigationScan();
            } else {
                scanPending = true;
            }
        } else {
            setCurrFrag(tabId);
        }
    }

    private void setCurrFrag(int tab) {
        // Re-selecting the current tab does nothing, so its fragment is neither rebuilt nor
        // re-added.
        if (tab == currTab) {
            return;
        }
        currTab = tab;
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        SoftReference<BaseFragment> softfragment;
        // Outside buyState 1, the mooc, group and home tabs use the keys tabs[4], tabs[5] and
        // tabs[6]. For example, the mooc tab with buyState 2 looks up tabs[4], which keeps it
        // apart from the entry under R.id.navigation_mooc. The account tab keeps its own id in
        // both states.
        if (DorraliaPrefs.getPref().getInt("buyState", 1) != 1) {
            if (tab == tabs[1]) {
                softfragment = cacheFrags.get(tabs[4]);
            } else if (tab == tabs[2]) {
                softfragment = cacheFrags.get(tabs[5]);
            } else if (tab == tabs[0]) {
                softfragment = cacheFrags.get(tabs[6]);
            } else {
                softfragment = cacheFrags.get(tab);
            }
        } else {
            softfragment = cacheFrags.get(tab);
        }
        BaseFragment currFrag;
        if (softfragment != null && softfragment.get() != null) {
            currFrag = softfragment.get();

            // All seven keys are scanned, so live fragments cached under either key set are
            // hidden, leaving only currFrag visible.
            for (int idx : tabs) {
                SoftReference<BaseFragment> softRf = cacheFrags.get(idx);
                if (softRf != null && softRf.get() != null && softRf.get() != currFrag) {
                    transaction.hide(softRf.get());
                }
            }

            transaction.show(currFrag);
        } else {
            // On a miss (never built, or its soft reference cleared), a new fragment is built,
            // cached under the same key chosen above, and added to main_content after the others
            // are hidden.
            currFrag = createCurrFrag(tab);
            if (DorraliaPrefs.getPref().getInt("buyState", 1) != 1) {
                if (tab == tabs[1]) {
                    cacheFrags.put(tabs[4], new SoftReference<BaseFragment>(currFrag));
                } else if (tab == tabs[2]) {
                    cacheFrags.put(tabs[5], new SoftReference<BaseFragment>(currFrag));
                } else if (tab == tabs[0]) {
                    cacheFrags.put(tabs[6], new SoftReference<BaseFragment>(currFrag));
                } else {
                    cacheFrags.put(tab, new SoftReference<BaseFragment>(currFrag));
                }
            } else {
                cacheFrags.put(tab, new SoftReference<BaseFragment>(currFrag));
            }
            for (int idx : tabs) {
                SoftReference<BaseFragment> softRf = cacheFrags.get(idx);
                if (softRf != null && softRf.get() != null && softRf.get() != currFrag) {
                    transaction.hide(softRf.get());
                }
            }
            transaction.add(R.id.main_content, currFrag);
        }

        transaction.commit();
    }

    public BaseFragment getCurrFrag(int currTab) {
        SoftReference<BaseFragment> softfragment;
        // Uses the buyState snapshot rather than the preference, with the same key mapping as
        // setCurrFrag; on a miss it returns a newly built fragment that is neither cached nor
        // attached.
        if (buyState != 1) {
            if (currTab == tabs[1]) {
                softfragment = cacheFrags.get(tabs[4]);
            } else if (currTab == tabs[2]) {
                softfragment = cacheFrags.get(tabs[5]);
            } else if (currTab == tabs[0]) {
                softfragment = cacheFrags.get(tabs[6]);
            } else {
                softfragment = cacheFrags.get(currTab);
            }
        } else {
            softfragment = cacheFrags.get(currTab);
        }

        if (softfragment != null && softfragment.get() != null) {
            return softfragment.get();
        } else {
            return createCurrFrag(currTab);
        }
    }


    private BaseFragment createCurrFrag(int tab) {
        BaseFragment fragment = null;
        // In buyState 1, the mooc tab gets MoocNewFragment and the group tab gets MFragGroup; in
        // any other state, mooc gets AllLessonFragment and group gets MoocNewFragment. Ids other
        // than the four tabs yield null.
        if (tab == R.id.navigation_home) {
            // Home
            fragment = new MHomeFragment();
        } else if (tab == R.id.navigation_mooc) {
            if (buyState == 1) {
                Bundle bundle = new Bundle();
                bundle.putInt("clickFlag", 1);
                fragment = new MoocNewFragment();
                fragment.setArguments(bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("oType", "");
                bundle.putInt("type", 1);
                AllLessonFragment allLessonFragment = new AllLessonFragment();
                allLessonFragment.setArguments(bundle);
                fragment = allLessonFragment;
            }
        } else if (tab == R.id.navigation_group) {
            if (buyState == 1) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                MFragGroup mFragGroup = new MFragGroup();
                mFragGroup.setArguments(bundle);
                fragment = mFragGroup;
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("clickFlag", 1);
                fragment = new MoocNewFragment();
                fragment.setArguments(bundle);
            }

        } else if (tab == R.id.navigation_account) {
            fragment = new AccountFragment();
        }
        return fragment;
    }

    /**
     * 跳转到Scan
     */
    private void navigationScan() {
        Intent intent = new Intent(this, ScanCaptureActivity.class);
        startActivityForResult(intent, scanFlag);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result, whatever its code or status, is first passed to the share SDK and to the
        // current tab's fragment; only RESULT_OK results go on to the branches below.
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);

        getCurrFrag(currTab).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            DataAuthUtils authBook = new DataAuthUtils();
            if (requestCode == exitReq) {
                mNavigation.setType(1);
                mNavigation.setMoocText("空间");
                switchTabMenu(R.id.navigation_home);
            } else if (requestCode == scanFlag) {
                // A scan result stores its ScanDetailModel under flag_data, and the model's
                // request code then picks the login prompt; codes 102, 1 and 3 act later on this
                // stored model.
                detailModel = (ScanDetailModel) data.getSerializableExtra("flag_data");
                authBook.tipUserLogin(getCurrFrag(currTab), detailModel.getRequestCode());
            } else if (requestCode == 102) {
                authBook.initUrl(getCurrFrag(currTab), detailModel.getActionUrl());
            } else if (requestCode == 1) {
                // On success, the authorisation check calls back into afterAuthLogic, the same
                // step that code 3 runs directly.
                authBook.checkLessonAuth(getCurrFrag(currTab), String.valueOf(detailModel.getId()), new
                        IDataCallback() {
                            @Override
                            public void onItemClick(Object model) {
                                authBook.afterAuthLogic(getCurrFrag(currTab), detailModel, detailModel
                                        .getUrl());
                            }
                        });
            } else if (requestCode == 3) {
                authBook.afterAuthLogic(getCurrFrag(currTab), detailModel, detailModel.getUrl());
            }
        }
    }

    /**
     * 重写该方法，使返回键需要在1.5秒内再按一次才退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: with presses at 10000 and 11000 ms, the first is more than 1500 ms after
            // exitTime 0, so it shows the toast and is consumed. The second comes 1000 ms later,
            // so the process exits.
            if ((System.currentTimeMillis() - exitTime) > 1500) {
                Toastor.showToast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
                return true;
            } else {
                //完全退出程序
                MobclickAgent.onKillProcess(this);
                finish();
                // System.exit ends the process, so the super call below runs only for other keys
                // and events.
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Read before the flag is cleared, so a pending scan is honoured for at most one
        // permission result, and only for one that lists CAMERA.
        boolean wasScan = scanPending && Arrays.asList(permissions).contains(Manifest.permission.CAMERA);
        scanPending = false;
        // When PermsMgrUtils reports failure, nothing further happens and any pending scan is
        // dropped.
        if (PermsMgrUtils.onPermissionResult(permissions, grantResults)) {
            if (wasScan) {
                navigationScan();
            } else {
                getCurrFrag(currTab).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any switch to landscape is answered by requesting portrait again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passes the current tab's fragment to HttpUtils.cancelReqest whenever the screen stops.
        HttpUtils.cancelReqest(getCurrFrag(currTab));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in registeNetReceiver, which onCreate calls.
        unregisterReceiver(mNetReceiver);
    }
}
