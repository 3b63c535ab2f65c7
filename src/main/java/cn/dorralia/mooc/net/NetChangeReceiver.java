/*
 * Works out from the connectivity broadcast whether any network is connected, and when the
 * receiving context is MainActivity with an MHomeFragment under the home tab, sends that
 * fragment's handler message 0 while offline or 1 once connected.
 */
package cn.dorralia.mooc.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.fragment.MHomeFragment;

/**
 * 网络变化广播（MainActivity 中注册）：断网时首页显示无网络提示条，联网后隐藏
 */
public class NetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline, so they send
        // message 0.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();

        // 广播回调的 context 即注册它的 MainActivity
        if (context instanceof MainActivity) {
            BaseFragment home = ((MainActivity) context).getCurrFrag(R.id.navigation_home);
            if (home instanceof MHomeFragment) {
                // MHomeFragment.NetHandler: 0 显示提示条，1 隐藏
                ((MHomeFragment) home).handler.sendEmptyMessage(connected ? 1 : 0);
            }
        }
    }
}
