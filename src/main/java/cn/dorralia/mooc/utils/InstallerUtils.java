/*
 * Asks the server whether a newer build of this package exists and offers to download it.
 * checkVersion reads the installed versionCode and posts the package name with appType "1". When
 * the server's code is higher, it sets SonatCfg.NEW_VERSION and shows the upgrade dialog. The
 * dialog's download button hands the install URL to ApkService, and in a forced upgrade the cancel
 * button ends the process.
 */
package cn.dorralia.mooc.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.config.SonatCfg;
import cn.dorralia.mooc.fragment.CommDialog;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.UpgradeModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.services.ApkService;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class InstallerUtils {

    /**
     * 版本升级
     */
    public void checkVersion(final BaseFragment fragment) {
        PackageManager pm = fragment.getActivity().getPackageManager();
        int vcode = 0;
        String pack = fragment.getActivity().getPackageName();
        try {
            PackageInfo pi = pm.getPackageInfo(pack, PackageManager.GET_CONFIGURATIONS);
            // If the package lookup fails, vcode stays 0, so any positive server code counts as
            // newer.
            vcode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Map<String, String> params = new HashMap<>();

        params.put("appType", "1");
        params.put("packageName", pack);
        final int finalVcode = vcode;
        HttpUtils.execPostReq(fragment, "/appVersion/checkAppVersion", params,
                new JsonCallback<LzyResponse<UpgradeModel>>(fragment, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<UpgradeModel>> response) {
                        if (response.body().rows != null) {
                            // For example, installed 12 against server 13 shows the dialog, while
                            // 12 against 12 or lower does nothing. Error responses are ignored
                            // completely.
                            if (response.body().rows.getCode() > finalVcode) {

                                SonatCfg.NEW_VERSION = true;
                                showUpDlg(response.body(), fragment);
                            }
                        }
                    }

                    @Override
                    public void onErrorSub(Response<LzyResponse<UpgradeModel>> response) {
                    }
                });
    }

    /**
     * 是否更新当前应用
     *
     * @param majorModels
     */
    private void showUpDlg(final LzyResponse<UpgradeModel> majorModels, final BaseFragment fragment) {
        CommDialog dialog = new CommDialog();
        boolean flag = true;
        String cancle = "稍后再说";
        // isForce "1" makes the dialog not cancelable and relabels the cancel button to "关闭". The
        // click handler below tests that exact label, so both strings must stay the same.
        if ("1".equals(majorModels.rows.getIsForce())) {
            // 强制升级
            flag = false;
            cancle = "关闭";
        }
        dialog.setCancelable(flag);
        dialog.setDlgWidth(0.85f);
        dialog.setDialogLayout(R.layout.view_upgrade_item)
                .setClickListener(R.id.btCancel, cancle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView textView = (TextView) v;
                        // In a forced upgrade the cancel button reports the kill to MobclickAgent
                        // and then exits the process. With the optional label, this listener does
                        // nothing itself.
                        if (textView.getText().toString().equals("关闭")) {
                            // 关闭应用
                            MobclickAgent.onKillProcess(fragment.getActivity());
                            System.exit(1);
                        }
                    }
                })
                .setClickListener(R.id.btSure, "立即下载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downApk(fragment.getActivity(), majorModels.rows.getInstallUrl());
                    }
                })
                .show(fragment.getFragmentManager(), "upgrade");
    }

    /**
     * 更新
     *
     * @param context
     * @param url
     */
    private void downApk(Context context, String url) {
        // Starts ApkService with the URL in the "apk_url_key" extra; this method does no network
        // work itself.
        Intent intent = new Intent(context, ApkService.class);
        intent.putExtra("apk_url_key", url);
        context.startService(intent);
    }
}
