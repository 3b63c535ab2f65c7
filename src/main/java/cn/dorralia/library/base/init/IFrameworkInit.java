package cn.dorralia.library.base.init;

/**
 * 基础框架初始化的时机与方法
 */

public interface IFrameworkInit {
    /**
     * 程序初始化全局可用对象、变量
     */
    void initApplication();

    /**
     * 判断是否是调试模式
     */
    boolean isDebugMode();
}
