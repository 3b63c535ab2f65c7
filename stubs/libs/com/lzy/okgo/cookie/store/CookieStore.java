/*
 * Stand-in for the OkGo library (com.lzy.okgo), which no registry serves; written from this app's callers only.
 * Where CookieJarImpl keeps the cookies the server sets.
 */
package com.lzy.okgo.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public interface CookieStore {

    /** Keeps the cookies a reply from this URL set; an expired one removes the stored cookie of that name. */
    void saveCookie(HttpUrl url, List<Cookie> cookies);

    /** The unexpired cookies that go with a request to this URL. */
    List<Cookie> getCookie(HttpUrl url);
}
