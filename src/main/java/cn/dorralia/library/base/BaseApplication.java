/*
 * Application base that runs the initApplication hook right after the platform's onCreate, reports
 * debug mode as true unless overridden, and measures the default display's width in pixels.
 */
package cn.dorralia.library.base;

import android.app.Application;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import cn.dorralia.library.base.init.IFrameworkInit;

/**
 * 程序的基类
 */

public class BaseApplication extends Application implements IFrameworkInit{
    @Override
    public void onCreate() {
        super.onCreate();
        initApplication();
    }

    /**
     * 初始化应用基本参数
     */
    @Override
    public void initApplication() {

    }

    @Override
    public boolean isDebugMode() {
        return true;
    }

    public int getScreenWidth(){
        // Stays 0 when the window service is unavailable, so callers get 0 rather than an
        // exception.
        int screenWidth = 0;
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        if(windowManager != null){
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            screenWidth = point.x;
        }
        return screenWidth;
    }
}
