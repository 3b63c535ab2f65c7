/*
 * Shows a share board dialog and shares a web link through the social share library to one of four
 * platforms, or copies the link to the clipboard. Each board tap goes to beginToShare. It fills in
 * a default link and title, maps the tapped view to a platform, and calls shareToPlatform only
 * after the storage permission check in PermsMgrUtils passes. The instance's umShareListener
 * reports each share's outcome with a toast.
 */
package cn.dorralia.mooc.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.fragment.CommDialog;

import com.lzy.okgo.utils.OkLogger;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 *  分享工具
 */

public class ShareUitls {
    /**
     * One listener per instance, passed to every ShareAction this object starts. Each outcome
     * shows a toast naming the platform, and an error also logs the throwable's message when there
     * is one.
     */
    private UMShareListener umShareListener = new UMShareListener(){

        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toastor.showToast(platform + " 分享成功");
            OkLogger.d("TAG", platform + "分享成功");
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toastor.showToast(platform + " 分享失败");
            if(t!=null){
                OkLogger.d("TAG", platform + "分享错误日志:" + t.getMessage());
            }
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        Toastor.showToast(platform +" 分享取消");
        }
    };


    /**
     * The ll_share_qq and ll_share_wechat items leave the dialog open after a tap; the other three
     * items dismiss it.
     */
    public void showShareDialog(final BaseFragment fragment, final String shareTitle, final String shareUrl) {
        final CommDialog dialog = new CommDialog();
        dialog.setDialogLayout(R.layout.common_dialog_share_layout)
                .setItemText(R.id.tv_share_board_title, "分享")
                .setClickListener(R.id.ll_share_qq, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        beginToShare(fragment, v, shareTitle, shareUrl);
                    }
                }).setClickListener(R.id.ll_share_wechat, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginToShare(fragment, v, shareTitle, shareUrl);
            }
        }).setClickListener(R.id.ll_share_sina, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginToShare(fragment, v, shareTitle, shareUrl);
                dialog.dismiss();
            }
        }).setClickListener(R.id.ll_share_friend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginToShare(fragment, v, shareTitle, shareUrl);
                dialog.dismiss();
            }
        }).setClickListener(R.id.ll_share_copy_url, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginToShare(fragment, v, shareTitle, shareUrl);
                dialog.dismiss();
            }
        }).show(fragment.getFragmentManager(), "tag");

    }

    /**
     * 按点击的条目分享或复制链接
     */
    private void beginToShare(BaseFragment fragment, View view, String shareTitle, String shareUrl) {
        // An empty link falls back to the share_url_default string resource, and an empty title to
        // a fixed app title.
        String url = shareUrl;
        if (StringHelper.isEmpty(shareUrl)){
            url = fragment.getResources().getString(R.string.share_url_default);
        }
        if (StringHelper.isEmpty(shareTitle)) {
            shareTitle = "示例学堂";
        }

        // The tapped view's id selects the platform. The copy item copies the link, shows a toast
        // and returns before any permission check or share.
        SHARE_MEDIA platform = null;
        if (view.getId() == R.id.ll_share_qq) {
            platform = SHARE_MEDIA.QQ;
        } else if (view.getId() == R.id.ll_share_wechat) {
            platform = SHARE_MEDIA.WEIXIN;
        } else if (view.getId() == R.id.ll_share_sina) {
            platform = SHARE_MEDIA.SINA;
        } else if (view.getId() == R.id.ll_share_friend) {
            platform = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else if (view.getId() == R.id.ll_share_copy_url) {
            StringHelper.copy(fragment.getActivity().getApplicationContext(), url);
            Toastor.showToast("复制成功");
            return;
        }

        // Shares only if the storage permission is already granted. Otherwise checkPerms starts
        // the request or shows the settings dialog, and nothing is shared on this tap.
        if (PermsMgrUtils.checkPerms(fragment,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                "该功能必须开启存储权限!")) {//任何一个用户没开启就重新授权
            shareToPlatform(fragment, url, shareTitle, platform);
        }
    }

    /**
     *  请求授权
     */
    private void requestPermission(final BaseFragment fragment, final String shareUrl, final String shareTitle, final SHARE_MEDIA platform) {
        // Below API 23, or when storage permission is granted, this shares at once. After an
        // earlier denial it offers a dialog leading to the app details settings. Otherwise it asks
        // the system with request code 2457, which differs from
        // PermsMgrUtils.PERMISSION_REQUEST_CODE, and shares nothing on this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow+
            if (ContextCompat.checkSelfPermission(fragment.getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // 没有存储权限 申请权限
                if (fragment.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    final CommDialog dialog = new CommDialog();
                    dialog.setDialogLayout(R.layout.common_dialog_layout)
                            .setItemText(R.id.tvPrompt, "使用该功能必须开启文件存储权限,是否现在去开启权限?")
                            .setClickListener(R.id.btCancel, "取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .setClickListener(R.id.btSure, "确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + fragment.getActivity().getPackageName()));
                                    fragment.startActivity(intent);
                                }
                            }).show(fragment.getFragmentManager(), "tag");
                } else {
                    ActivityCompat.requestPermissions(fragment.getActivity(), new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2457);
                }
            } else {
                // 有存储权限
                shareToPlatform(fragment, shareUrl, shareTitle, platform);
            }
        } else {
            // Pre-Marshmallow
            shareToPlatform(fragment, shareUrl, shareTitle, platform);
        }
    }

    /**
     *  分享到不同的平台
     */
    private void shareToPlatform(BaseFragment fragment, String shareUrl, String shareTitle, SHARE_MEDIA platform) {
        // Builds the link card from the given title, the app_logo mipmap as thumbnail and a fixed
        // description. The share starts from the fragment's activity and reports to
        // umShareListener.
        UMWeb web = new UMWeb(shareUrl);
        web.setTitle(shareTitle);//标题
        web.setThumb(new UMImage(fragment.getActivity(), R.mipmap.app_logo));  //缩略图
        web.setDescription("更多学习内容请下载示例学堂app");//描述

        new ShareAction(fragment.getActivity())
                .withMedia(web)
                .setPlatform(platform)
                .setCallback(umShareListener)
                .share();
    }
}
