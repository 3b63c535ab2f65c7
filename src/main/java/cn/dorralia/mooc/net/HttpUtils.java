/*
 * Sets up the shared OkGo/OkHttp client and its server base URLs, signs request parameters with an
 * MD5 digest, and sends GET and POST requests tagged with a Fragment. init must run first, because
 * it loads the base URLs from string resources; until then baseUrl and baseTwoUrl are empty, and
 * relative paths resolve to the bare path. Each request hands its result to a JsonCallback, and
 * cancelReqest drops every request tagged with the given fragment.
 */
package cn.dorralia.mooc.net;

import android.app.Application;
import android.support.v4.app.Fragment;

import cn.dorralia.library.common.MD5Utils;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyBaseResp;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.CookieStore;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class HttpUtils {

    /**
     * These three start empty and are filled only by initHost, which init calls.
     */
    public static String baseUrl = "";
    public static String basePreUrl = "";

    public static String baseTwoUrl = "";
    public static final String cloundUrl = "http://exam.example:9090/";//存储图片和Word等没有http前缀的地址
    public static final String pagerImgUrl = "http://exam.example:9090/app/images/shijuan@2x.png";//试卷图标地址

    /**
     * init loads the hosts first and then builds the client. Any exception during the build is
     * printed and swallowed, which leaves OkGo not initialized with this configuration.
     */
    public static void init(Application context) {
        initHost(context);
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();

            //log相关
            boolean isDebug = true;
            OkLogger.debug(isDebug);
            // isDebug is a local constant true, so the BODY-level logging interceptor is always
            // added. This logs the full request and response bodies.
            if (isDebug) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");        //log打印级别，决定了log显示的详细程度
                loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
                //log颜色级别，决定了log在控制台显示的颜色
                loggingInterceptor.setColorLevel(Level.INFO);
                builder.addInterceptor(loggingInterceptor);
            }

            // Timeouts are 10 s for reads and writes and 15 s for connecting.
            builder.readTimeout(10000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(10000, TimeUnit.MILLISECONDS);
            builder.connectTimeout(15000, TimeUnit.MILLISECONDS);
            // Cookies go to an SPCookieStore built from the application context. getToken reads
            // from that same store.
            builder.cookieJar(new CookieJarImpl(new SPCookieStore(context)));
            // Caching is turned off (NO_CACHE and a cache time of 0), and OkGo retries each failed
            // request up to 3 times.
            OkGo.getInstance().init(context)                       //必须调用初始化
                    .setOkHttpClient(builder.build())               //建议设置OkHttpClient，不设置将使用默认的
                    .setCacheMode(CacheMode.NO_CACHE)
                    .setCacheTime(0)    //缓存时间
                    .setRetryCount(3);                             //全局统一超时重连次数
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each URL comes from a string resource, so the hosts are set per build through resources, not
     * in code.
     */
    private static void initHost(Application context) {
        baseUrl = context.getString(R.string.sonat_release_url);
        basePreUrl = context.getString(R.string.sonat_release_prev_url);
        baseTwoUrl = context.getString(R.string.sonat_two_pre_url);
    }

    /**
     * This adds appId, userId and appKey to the caller's map and then signs it. appKey is removed
     * again after signing, but appId and userId stay in the map to be sent with the request.
     */
    public static String getSignUserId(Map<String, String> param) {
        param.put("appId", "YOUR_APP_ID");//APP标识
        param.put("userId", DorraliaPrefs.getPref().getUserId());
        param.put("appKey", "YOUR_APP_KEY");
        return sortParams(param);
    }


    /**
     * This adds appKey alone and signs. Because of that, the map is never empty when it reaches
     * sortParams.
     */
    public static String getSignNotId(Map<String, String> param) {
        param.put("appKey", "YOUR_APP_KEY");//业务层分配的密钥
        return sortParams(param);
    }


    /**
     * The entries are sorted by key with case-sensitive String.compareTo. For example, appId,
     * appKey and userId sort as "appId=…&appKey=…&userId=…", because 'I' comes before 'K' and
     * lowercase 'u' comes after both.
     */
    private static String sortParams(Map<String, String> param) {

        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
                param.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });

        StringBuffer buffer = new StringBuffer();
        for (Map.Entry<String, String> mapping : list) {
            buffer.append(mapping.getKey()).append("=").append(
                    mapping.getValue()).append("&");
        }
        // This drops the final '&'. It assumes at least one entry; on an empty map, delete(-1, 0)
        // would throw.
        buffer.delete(buffer.length() - 1, buffer.length());//去掉最后一个参数后面的 & 符号

        String md5 = MD5Utils.Md5_32(buffer.toString());

        // The key is removed after hashing, so it takes part in the signature but is not sent as a
        // parameter. This changes the caller's map.
        param.remove("appKey");

        return md5;
    }


    /**
     * Any URL containing "http" anywhere is used as it is; anything else is appended to baseUrl.
     * The fragment tag is what cancelReqest later matches.
     */
    public static void execPostReq(Fragment fragment, String url, Map<String, String> params, JsonCallback callback) {
        String s;
        if (url.contains("http")) {
            s = url;
        } else {
            s = baseUrl + url;
        }
        OkLogger.d("execPostReq", "请求地址------>" + s);
        OkLogger.d("execPostReq", "请求参数------>" + params.toString());
        OkGo.<LzyBaseResp>post(s)//
                .tag(fragment)
                .params(params)
                .execute(callback);
    }

    /**
     * This is the same URL rule as execPostReq, but the JSONObject is sent as the JSON body
     * instead of form parameters, and the parameters are not logged.
     */
    public static void execPostJsonReq(Fragment fragment, String url, JSONObject jsonObject, JsonCallback callback) {
        String s;
        if (url.contains("http")) {
            s = url;
        } else {
            s = baseUrl + url;
        }
        OkLogger.d("execPostReq", "请求地址------>" + s);
        OkGo.<LzyBaseResp>post(s)//
                .tag(fragment)
                .upJson(jsonObject.toString())
                .execute(callback);
    }

    public static void execGetReq(Fragment fragment, String url, Map<String, String> params, JsonCallback callback) {
        OkGo.<LzyBaseResp>get(url.contains("http") ? url : baseUrl + url)//
                .tag(fragment)
                .params(params)
                .execute(callback);
    }

    /**
     * This is the same as execGetReq, except that relative paths resolve against baseTwoUrl.
     */
    public static void execGetTwoReq(Fragment fragment, String url, Map<String, String> params, JsonCallback callback) {
        OkGo.<LzyBaseResp>get(url.contains("http") ? url : baseTwoUrl + url)//
                .tag(fragment)
                .params(params)
                .execute(callback);
    }

    /**
     * This returns the string form of the whole cookie list stored for baseUrl's host, not a
     * single token value. It needs baseUrl to be a parseable URL, or mHost is null.
     */
    public static String getToken() {
        CookieStore cookieStore = OkGo.getInstance().getCookieJar().getCookieStore();
        HttpUrl mHost = HttpUrl.parse(baseUrl);
        List<Cookie> cookie = cookieStore.getCookie(mHost);
        String cookies = cookie.toString();
        OkLogger.i("TAG", mHost.host() + "对应的cookie = " + cookies);
        return cookies;
    }

    /**
     * 使用第二个服务地址的POST请求
     */
    public static void execPostTwoReq(Fragment fragment, String url, Map<String, String> params, JsonCallback callback) {
        // Relative paths resolve against baseTwoUrl, and the actual send is done by postReq.
        postReq(fragment, params, callback, url.contains("http") ? url : baseTwoUrl + url);
    }


    /**
     * This holds the shared POST logic for the second host: it logs the URL and parameters, tags
     * the request with the fragment, and sends form parameters.
     */
    private static void postReq(Fragment fragment, Map<String, String> params, JsonCallback callback, String netUrl) {
        OkLogger.d("execPostReq", "请求地址------>" + netUrl);
        OkLogger.d("execPostReq", "请求参数------>" + params.toString());
        OkGo.<LzyBaseResp>post(netUrl)//
                .tag(fragment)
                .params(params)
                .execute(callback);
    }

    /**
     * This cancels every OkGo request whose tag is this fragment. All the exec methods here tag
     * with the fragment they are given.
     */
    public static void cancelReqest(Fragment fragment) {
        OkGo.getInstance().cancelTag(fragment);
    }


}
