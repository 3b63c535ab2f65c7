/*
 * Sets up app-wide helpers at start-up, each given the application context, after the base class
 * has done its own setup.
 */
package cn.dorralia.mooc;

import cn.dorralia.library.base.BaseApplication;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.utils.Toastor;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用入口（AndroidManifest 的 application）
 */
public class MoocApplication extends BaseApplication {

    @Override
    public void initApplication() {
        // super runs first, so the base setup is done before these helpers start.
        super.initApplication();
        DorraliaPrefs.init(this);
        Toastor.init(this);
        // 服务器地址取自字符串资源
        HttpUtils.init(this);
        Fresco.initialize(this);
        // 页面统计由各页面的 MobclickAgent.onPageStart/onPageEnd 完成，关闭Activity自动统计
        MobclickAgent.openActivityDurationTrack(false);
    }
}
