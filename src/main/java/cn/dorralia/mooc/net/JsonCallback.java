/*
 * Base callback for OkGo requests. It can show a loading dialog, and it adds a device header and
 * the saved login token to every request. It turns the JSON body into one of five response wrapper
 * types, and it throws when the server result code is not a success. Errors and completion both
 * dismiss the dialog, and onError chooses a toast message from the exception text. Subclasses must
 * be created with a concrete parameterized type argument, such as an anonymous
 * JsonCallback<LzyResponse<X>>, because parsing reads that argument by reflection.
 */
package cn.dorralia.mooc.net;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyBaseResp;
import cn.dorralia.mooc.model.LzyProductRes;
import cn.dorralia.mooc.model.LzyProductResp;
import cn.dorralia.mooc.model.LzyRespClouds;
import cn.dorralia.mooc.model.LzyRespOther;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.utils.DialgUtils;
import cn.dorralia.mooc.utils.Toastor;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.OkLogger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class JsonCallback<T> extends AbsCallback<T> {
    /**
     * This constructor never shows a dialog.
     */
    protected JsonCallback() {
    }

    /**
     * The dialog is shown unless the first flag is passed as false. With no flags, the dialog is
     * shown.
     */
    public JsonCallback(Fragment fragment, boolean... isshow) {
        if (isshow.length == 0 || (isshow.length > 0 && isshow[0])) {
            DialgUtils.getDialg().showDialg(fragment);
        }
    }


    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
        //对于所有请求都有效的统一参数,可以放在这里
        request.headers("device","android");
        // The token is added only when a LoginModule is saved under "login_model". Otherwise the
        // request goes out without it.
        LoginModule module = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
        if (module != null) {
            request.params("token", module.getToken());
        }
    }

    @Override
    public T convertResponse(Response response) throws Throwable {
        return parseServerData(response);
    }

    /**
     * This reads the first type argument from the subclass's generic superclass. That argument
     * must itself be parameterized, or an IllegalStateException is thrown.
     */
    @SuppressWarnings("unchecked")
    private T parseServerData(Response response) {
        T t = null;
        //noinspection ConstantConditions
        Type genType = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        if (!(type instanceof ParameterizedType)) throw new IllegalStateException("没有填写泛型参数");
        Type rawType = ((ParameterizedType) type).getRawType();   // 泛型的實際類型
        ResponseBody body = response.body();
        // A missing body gives null, with no status check.
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());
        LzyBaseResp lzyBaseResp;

        // Only these five wrapper raw types are parsed. Any other type closes the response and
        // throws.
        if (rawType == LzyResponse.class || rawType == LzyProductResp.class || rawType == LzyProductRes.class||rawType==LzyRespOther.class||rawType==LzyRespClouds.class) {
            lzyBaseResp = getLzyBaseResp(response, type, jsonReader);
            t = (T) lzyBaseResp;
            int respCode = lzyBaseResp.resCode;
            String status = lzyBaseResp.status;
            // A reply succeeds when resCode is 1 or status is "ok" (in any case). For example,
            // resCode 0 with status "OK" passes.
            if (respCode != 1 && !"ok".equalsIgnoreCase(status)) {
                if (respCode == 0) {
                    if (lzyBaseResp.resMsg != null) throw new IllegalStateException(lzyBaseResp.resMsg);
                    else throw new IllegalStateException("该资源不存在");
                } else if (respCode == 2) {
                    // A code-2 reply with a message gets the code appended. For example, a resMsg
                    // of "x" gives the message "x:2".
                    if (lzyBaseResp.resMsg != null)
                        throw new IllegalStateException(lzyBaseResp.resMsg + ":" + respCode);
                    else throw new IllegalStateException("该手机号已注册");
                } else {
                    // For any other failing code the exception carries resMsg as it is, which may
                    // be null.
                    throw new IllegalStateException(lzyBaseResp.resMsg);
                }
            }
        }  else {
            response.close();
            throw new IllegalStateException("基类错误无法解析!");
        }
        return t;

    }

    /**
     * The response is always closed in the finally block, whether or not parsing succeeds. A JSON
     * syntax or IO error turns into an IllegalStateException with an empty message.
     */
    private LzyBaseResp getLzyBaseResp(Response response, Type type, JsonReader jsonReader) {
        LzyBaseResp lzyBaseResp;
        try {
            lzyBaseResp = (LzyBaseResp) Convert.fromJson(jsonReader, type);
        } catch (JsonSyntaxException e) {
            throw new IllegalStateException("");
        } catch (JsonIOException e) {
            throw new IllegalStateException("");
        } finally {
            response.close();
        }
        return lzyBaseResp;
    }

    @Override
    public void onFinish() {
        // The dialog is dismissed here and again in onError, so both the success path and the
        // failure path close it.
        DialgUtils.getDialg().dissDialog();
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        DialgUtils.getDialg().dissDialog();
        Throwable exception = response.getException();
        // This uses toString, so the exception class name is part of the text matched below. The
        // later checks test for class names inside this string.
        String s = exception.toString();
        OkLogger.e("onerror = " + s);
        if (!TextUtils.isEmpty(s)) {
            if (s.toLowerCase().contains("no address associated with hostname") ||
                    s.toLowerCase().contains("failed to connect to")) {
                Toastor.showToast("网络连接失败，请检查网络设置");
            } else if (s.contains("java.net.SocketException: Socket closed") || s.contains("com.lzy.okgo.exception.HttpException")) {
                Toastor.showToast("网络连接异常,稍后再试吧");
            } else {
                // An HTTP 500 shows the full toString text. Every other case goes to onErrorSub,
                // which subclasses can override.
                if (response != null && response.code() == 500) {//不考虑那些太细节的
                    Toastor.showToast(s);
                } else {
                    onErrorSub(response);
                }
            }


        }
    }

    /**
     * This shows the exception's message only when it is non-empty. The empty-message exceptions
     * from JSON parse failures therefore show no toast here.
     */
    public void onErrorSub(com.lzy.okgo.model.Response<T> response) {
        Throwable exception = response.getException();
        String s = exception.getMessage();
        if (!TextUtils.isEmpty(s)) {
            Toastor.showToast(s);
        }
    }
}
