// stubs/libs: plain stand-in for the Umeng share / third-party sign-in service (no such service
// can be reached here). The platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ,
    WEIXIN,
    WEIXIN_CIRCLE,
    SINA
}
