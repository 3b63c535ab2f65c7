/*
 * Base OkGo callback that puts a device header and any saved login token on each request. It
 * parses the body with Gson into one of five allowed wrapper types and throws
 * IllegalStateException for result codes that mean failure, so the message reaches onError. It
 * also drives the fragment's XRecyclerView: onError ends refresh and load-more and can set retry
 * handlers, and operateSuccessData merges one page of rows into the caller's list. A loading
 * dialog is shown in the constructor and dismissed in onFinish and onError. The runtime class's
 * direct superclass must name a parameterized T, because the parser reads it by reflection.
 */
package cn.dorralia.mooc.net;

import android.text.TextUtils;
import android.view.View;

import cn.dorralia.mooc.fragment.BaseArgumentFragment;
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
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.OkLogger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class JsonCommonRecyclerCallback<T, E> extends JsonCallback<T> {
    /**
     * Taken from the fragment in the constructor; it stays null when the fragment is null, so
     * operateSuccessData throws and onError skips the list handling.
     */
    private XRecyclerView xRecycler;
    private BaseArgumentFragment fragment;

    public JsonCommonRecyclerCallback(BaseArgumentFragment fragment, boolean... isdiss) {
        // With no flag, or a true first flag, the dialog is shown; a false first flag suppresses
        // it, and any later flags are ignored.
        if (isdiss.length == 0 || (isdiss.length > 0 && isdiss[0]))
            DialgUtils.getDialg().showDialg(fragment);
        this.fragment = fragment;
        if (fragment != null)
            xRecycler = fragment.xRecycler;
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        request.headers("device", "android");
        // The token parameter is added only when a login model is saved under "login_model".
        LoginModule loginModule = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
        if (loginModule != null)
            request.params("token", loginModule.getToken());
    }

    /**
     * 主要作用是解析网络返回的 response 对象，生产onSuccess回调中需要的数据对象
     */
    @Override
    public T convertResponse(Response response) throws Throwable {
        T data = parseServerData(response);
        return data;
    }

    @SuppressWarnings("unchecked")
    private T parseServerData(Response response) {
        T data = null;
        // For an anonymous subclass of JsonCommonRecyclerCallback<LzyResponse<List<Item>>, Item>,
        // type is LzyResponse<List<Item>> and rawType is LzyResponse.
        Type genType = getClass().getGenericSuperclass();
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];
        // A bare type argument such as plain LzyResponse is rejected, because Gson needs the full
        // generic type to build the rows.
        if (!(type instanceof ParameterizedType))
            throw new IllegalStateException("没有填写泛型参数");
        Type rawType = ((ParameterizedType) type).getRawType();
        ResponseBody body = response.body();
        // A missing body gives null data rather than an exception.
        if (body == null) return null;
        JsonReader jsonReader = new JsonReader(body.charStream());

        if (rawType == LzyResponse.class || rawType == LzyProductResp.class
                || rawType == LzyProductRes.class || rawType == LzyRespOther.class || rawType == LzyRespClouds.class) {
            data = (T) getLzyBaseResp(response, type, jsonReader);
            LzyBaseResp lzyBaseResp = (LzyBaseResp) data;
            int resCode = lzyBaseResp.resCode;
            String status = lzyBaseResp.status;
            // Either test alone is enough, so resCode 0 with status "OK" still counts as success.
            if (resCode == 1 || "ok".equalsIgnoreCase(status)) {

            } else {
                // The thrown message ends up in onErrorSub: its toString starts with the exception
                // class name, which matches none of the network cases, so unless the HTTP code is
                // 500 only the message is shown.
                if (resCode == 0) {
                    if (lzyBaseResp.resMsg != null)
                        throw new IllegalStateException(lzyBaseResp.resMsg);
                    else
                        throw new IllegalStateException("该资源不存在");
                } else if (resCode == 2) {
                    // With a server message, code 2 appends it, e.g. "msg:2".
                    if (lzyBaseResp.resMsg != null)
                        throw new IllegalStateException(lzyBaseResp.resMsg + ":" + resCode);
                    else
                        throw new IllegalStateException("该手机号已注册");
                } else {
                    throw new IllegalStateException("错误代码：" + resCode + "，错误信息：" + ((LzyBaseResp) data).resMsg);
                }
            }
        } else {
            // The reader was never consumed here, so the response is closed before the throw.
            response.close();
            throw new IllegalStateException("基类错误无法解析!");
        }
        return data;
    }

    private LzyBaseResp getLzyBaseResp(Response response, Type type, JsonReader jsonReader) {
        LzyBaseResp lzyBaseResp;
        try {
            // Gson failures become IllegalStateException with an empty message; its toString is
            // still not empty, so onError passes it on to onErrorSub, and there the empty message
            // shows no toast.
            lzyBaseResp = Convert.fromJson(jsonReader, type);
        } catch (JsonSyntaxException e) {
            throw new IllegalStateException("");
        } catch (JsonIOException e) {
            throw new IllegalStateException("");
        } finally {
            // The response is closed whether parsing succeeds or fails, so no other path has to
            // close it.
            response.close();
        }
        return lzyBaseResp;
    }

    @Override
    public void onFinish() {
        DialgUtils.getDialg().dissDialog();
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
        DialgUtils.getDialg().dissDialog();

        Throwable throwable = response.getException();

        // The full toString, class name included, is matched; only the first matching branch runs,
        // and onErrorSub is reached only when none match.
        String einfo = throwable.toString();
        OkLogger.e("onerror = " + einfo);
        if (!TextUtils.isEmpty(einfo)) {
            if (einfo.toLowerCase().contains("no address associated with hostname") || einfo.toLowerCase().contains("failed to connect to")) {
                Toastor.showToast("网络连接失败，请检查网络设置");
            } else if (einfo.contains("java.net.SocketException: Socket closed") || einfo.contains("com.lzy.okgo.exception.HttpException")) {
                Toastor.showToast("网络连接异常,稍后再试吧");
            } else if (response != null && response.code() == 500) {
                Toastor.showToast(einfo);
            } else {
                onErrorSub(response);
            }
        }
        // The list steps below need the fragment, its recycler and its footer view.
        if (fragment == null || xRecycler == null || fragment.footView == null) return;
        xRecycler.refreshComplete();
        xRecycler.loadMoreComplete();
        // isAutoError returns false here, so retry views appear only when a subclass overrides it;
        // page 1 gets a full error view that calls resetData, and later pages get a footer
        // listener that calls reloadData.
        if (isAutoError()) {
            if (fragment.page == 1) {
                fragment.setErrorView("点击重新加载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetData();
                    }
                });
            } else {
                fragment.footView.setFailListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reloadData();
                    }
                });
            }
        }
    }

    @Override
    public void onErrorSub(com.lzy.okgo.model.Response<T> response) {
        Throwable throwable = response.getException();
        String einfo = throwable.getMessage();
        // Empty or null messages show nothing.
        if (!TextUtils.isEmpty(einfo)) {
            Toastor.showToast(einfo);
        }
    }

    public boolean isAutoError() {
        return false;
    }

    public boolean isLoadEmpty() {
        return true;
    }

    /**
     * Requires a non-null xRecycler whose adapter is set. On page 1 the list is cleared first, and
     * the empty view is shown when isLoadEmpty is true and no rows came back.
     */
    public void operateSuccessData(List<E> dataList, com.lzy.okgo.model.Response<LzyResponse<List<E>>> response) {
        if (xRecycler == null)
            throw new NullPointerException("xRecycler 为null");
        if (fragment.page == 1) {
            dataList.clear();
            if (isLoadEmpty() && response.body().rows.size() == 0)
                fragment.setEmptyView("没有相关内容");
        }
        if (response.body().rows.size() > 0)
            dataList.addAll(response.body().rows);
        xRecycler.refreshComplete();
        xRecycler.loadMoreComplete();
        // A page of 10 rows is taken as full: 7 rows disables load-more, while exactly 10 keeps it
        // on even if the next page is empty.
        xRecycler.setNoMore(response.body().rows.size() < 10);
        xRecycler.getAdapter().notifyDataSetChanged();
    }

    /**
     * Hook called by the page-1 error view; it does nothing unless overridden.
     */
    public void resetData() {

    }

    /**
     * Hook called by the footer retry listener; it does nothing unless overridden.
     */
    public void reloadData() {

    }
}
