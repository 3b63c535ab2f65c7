/*
 * Decides from server answers whether a catalog or course may be opened, and sends a scanned
 * resource to the screen that fits its type. The two check methods call the given callback with
 * "1" when the returned state is "1". Otherwise one opens a preview page and the other shows the
 * server's message. Failed check requests are sent again while the shared retry counter is below
 * three. afterAuthLogic either opens a page at once or starts a request whose callback opens the
 * next screen. After a successful hand-off from a scan, the current page is closed unless its
 * activity is MainActivity, and error responses in the scan helpers press back.
 */
package cn.dorralia.mooc.utils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.MainActivity;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.Unity3DActivity;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.entities.BookEntity;
import cn.dorralia.mooc.fragment.CloudsFragment;
import cn.dorralia.mooc.fragment.CommDialog;
import cn.dorralia.mooc.fragment.ExerciseFragment;
import cn.dorralia.mooc.fragment.FragBookEntry;
import cn.dorralia.mooc.fragment.FragProductEntry;
import cn.dorralia.mooc.fragment.FragVideoFull;
import cn.dorralia.mooc.fragment.LoginFragment;
import cn.dorralia.mooc.fragment.PreviewWebViewFragment;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.ExerciseModel;
import cn.dorralia.mooc.model.LessonAuthModel;
import cn.dorralia.mooc.model.LzyRespOther;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.PPtShowModel;
import cn.dorralia.mooc.model.Product3DResModel;
import cn.dorralia.mooc.model.ScanDetailModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <pre>
 *     desp   : 网络数据相关 - 权限鉴定
 * </pre>
 */

public class DataAuthUtils {

    /**
     * Retry counter for failed auth requests. Both check methods read and increment this one
     * instance field and nothing lowers it, so one instance makes at most three retries across
     * both checks together.
     */
    int tryTime = 0;

    /**
     * 根据目录id 鉴定查看权限, 无权限时打开预览页
     *
     * @param baseFrag
     * @param catalogid
     */
    public void checkLessonAuth(final BaseFragment baseFrag, final String catalogid, final IDataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("catalogId", catalogid);
        HttpUtils.execGetReq(baseFrag, HttpUtils.basePreUrl + "/preview/app_check_book_auth_visit", params, new JsonCallback<LzyResponse<LessonAuthModel>>(baseFrag, true) {
            @Override
            public void onSuccess(Response<LzyResponse<LessonAuthModel>> response) {
                LessonAuthModel authModel = response.body().rows;
                // Only a non-null model whose state is exactly the string "1" counts as
                // permission. A missing model or any other state falls to the preview branch, and
                // the callback is not called.
                if (authModel != null && "1".equals(authModel.getState())) {
                    // 有权限文件
                    callback.onItemClick("1");
                } else {
                    //无权限查看文件
                    Bundle bundle = new Bundle();
                    // The preview page gets a PDF preview address for the same catalog, passed
                    // under the "flag_data" key.
                    String url = HttpUtils.basePreUrl + "/preview/bmajor_pdf?catalogId=" + catalogid;
                    bundle.putString("flag_data", url);
                    JumpUtils.entryJunior(baseFrag.getActivity(), " ", PreviewWebViewFragment.class, bundle);
                }
            }

            @Override
            public void onError(Response<LzyResponse<LessonAuthModel>> response) {
                super.onError(response);
                // Re-sends the same check while tryTime is below three. Once the shared counter
                // reaches three, an error ends with only the default handling in super.onError.
                if (tryTime < 3){
                    tryTime++;
                    checkLessonAuth(baseFrag, catalogid, callback);
                }

            }
        });
    }

    /**
     * 报名鉴定
     *
     * @param baseFrag
     * @param course
     * @param callback
     */
    public void checkBjgmAuth(final BaseFragment baseFrag, final CourseClassifyModel course, final IDataCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("courseId", String.valueOf(course.getId()));
        // Unlike checkLessonAuth, the path is passed without basePreUrl, and a refusal shows the
        // server's resMsg as a toast instead of opening a page.
        HttpUtils.execGetReq(baseFrag, "/course/check_course_user_join", params, new JsonCallback<LzyResponse<LessonAuthModel>>(baseFrag, true) {
            @Override
            public void onSuccess(Response<LzyResponse<LessonAuthModel>> response) {
                LessonAuthModel authModel = response.body().rows;
                if (authModel != null && "1".equals(authModel.getState())) {
                    // 有权限文件
                    callback.onItemClick("1");
                } else {
                    //无权限查看文件
                    Toastor.showToast(response.body().resMsg);
                }
            }

            @Override
            public void onError(Response<LzyResponse<LessonAuthModel>> response) {
                super.onError(response);
                // Same retry rule as checkLessonAuth, drawing on the same counter.
                if (tryTime < 3){
                    tryTime++;
                    checkBjgmAuth(baseFrag, course, callback);
                }

            }
        });
    }

    /**
     * Reports the stored login state from DorraliaPrefs without making any request.
     */
    public boolean checkHasLogin() {
        boolean flag = false;
        if (DorraliaPrefs.getPref().hasLogin()) {
            flag = true;
        }
        return flag;
    }

    /**
     * 是否登录
     */
    public void tipUserLogin(final BaseFragment baseFragment, final int reqCode) {
        // reqCode 3 switches the prompt to the watch-after-login text, and every other code keeps
        // the non-public-resource text. The login button opens LoginFragment with reqCode wrapped
        // in a one-element int array. Cancel gets only a label and no listener of its own.
        CommDialog dialog = new CommDialog();
        String text = "该资源为非公开资源,请先登录";
        if (reqCode == 3) {
            text = "请登录后观看";
        }
        dialog.setDialogLayout(R.layout.common_dialog_layout)
                .setItemText(R.id.tvPrompt, text)
                .setClickListener(R.id.btCancel, "取消")
                .setClickListener(R.id.btSure, "登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 登录
                        JumpUtils.entryJunior(baseFragment.getActivity(), " ", LoginFragment.class, new int[]{reqCode});
                    }
                })
                .show(baseFragment.getFragmentManager(), "tipLogin");
    }


    /**
     * Picks the next screen from detailModel's type. Types 1, 2, 3, 5 and 8 open a page at once
     * and then reach the close step at the end. Types 4, 6, 7 and 9 return early and leave
     * navigation and closing to the helpers they call. An unknown type opens nothing but still
     * reaches the close step.
     */
    public void afterAuthLogic(BaseFragment fragment, ScanDetailModel detailModel, String codeUrl) {
        int type = detailModel.getType();
        String resId = detailModel.getResId();
        String url;
        Bundle bundle;
        switch (type) {
            case 1: // 图片
                // The app parameter is appended with "&" rather than "?", so codeUrl must already
                // carry a query string.
                url = codeUrl + "&app=jyrhfhhy";
                bundle = new Bundle();
                bundle.putString("flag_data", url);
                JumpUtils.entryJunior(fragment.getActivity(), "图片资源", PreviewWebViewFragment.class, bundle);
                break;
            case 2: // 视频
            // Types 2 and 3 share the full-screen video page, which is opened through the
            // landscape entry.
            case 3:
                url = codeUrl + "&app=jyrhfhhy";
                bundle = new Bundle();
                bundle.putString("flag_data", url);
                JumpUtils.entryLandJunior(fragment.getActivity(), null, FragVideoFull.class, bundle);
                break;
            case 4: // Unity3D
                getUnity3D(fragment, resId);
                return ;
            case 5: // 课件
                url = codeUrl + "&app=jyrhfhhy";
                bundle = new Bundle();
                bundle.putString("flag_data", url);
                JumpUtils.entryJunior(fragment.getActivity(), "课件资源", PreviewWebViewFragment.class, bundle);
                break;
            case 6: // PPT
                getPPT(fragment, resId);
                return;
            case 7: // 习题练习
                String actionUrl = detailModel.getActionUrl();
                // The exercise lookup runs only when hasLogin with request code 102 returns true.
                // Otherwise nothing opens here and the current page is not closed.
                if (DorraliaPrefs.getPref().hasLogin(fragment.getActivity(), 102)) {
                    initUrl(fragment, actionUrl);
                }
                return ;
            case 8: //产品
                bundle = new Bundle();
                CourseClassifyModel classifyModel = new CourseClassifyModel();
                // resId must be a decimal integer here. A non-numeric value makes Integer.parseInt
                // throw NumberFormatException before any page opens.
                classifyModel.setId(Integer.parseInt(resId));
                bundle.putSerializable("flag_data", classifyModel);
                JumpUtils.entryJunior(fragment.getActivity(), "", FragProductEntry.class, bundle);
                break;
            case 9: // 云题
                // Passes the whole codeUrl, not resId, because the cloud request is sent to that
                // address itself.
                getClouds(fragment, codeUrl);
                return ;
            default:
                break;
        }

        // The page is not closed when the host is MainActivity, so back is never pressed on the
        // main screen from here. From any other host, the page is popped after the new page has
        // been started.
        if (fragment != null && fragment.getActivity() != null) {
            boolean flag = fragment.getActivity() instanceof MainActivity;
            if (!flag) {
                //关闭当前页
                fragment.getActivity().onBackPressed();
            }
        }
    }

    /**
     * 获取 云题
     * @param fragment
     * @param codeUrl
     */
    private void getClouds(final BaseFragment fragment, String codeUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("app", "jyrhfhhy");
        // Requests codeUrl with the fixed app parameter and opens CloudsFragment with the returned
        // yuntiId under "paperId". An error response presses back on the host activity.
        HttpUtils.execGetReq(fragment, codeUrl, params, new JsonCallback<LzyResponse<ScanDetailModel>>(fragment, true) {
            @Override
            public void onSuccess(Response<LzyResponse<ScanDetailModel>> response) {
                String yuntiId = response.body().rows.getYuntiId();
                OkLogger.d(yuntiId);
                Bundle bundle = new Bundle();
                bundle.putString("paperId", yuntiId);
                entryNextScreen(fragment, "习题练习", CloudsFragment.class, bundle);
            }

            @Override
            public void onErrorSub(Response<LzyResponse<ScanDetailModel>> response) {
                super.onErrorSub(response);
                fragment.getActivity().onBackPressed();
            }
        });
    }

    public void getChapter(final BaseFragment fragment, String codeUrl) {
        Map<String, String> params = new HashMap<>();
        params.put("app", "jyrhfhhy");
        // Resolves a scanned chapter code the same way getClouds does. It reads bookId and
        // catalogId from the response into a BookEntity for FragBookEntry, and an error presses
        // back.
        HttpUtils.execGetReq(fragment, codeUrl, params, new JsonCallback<LzyResponse<ScanDetailModel>>(fragment, false) {
            @Override
            public void onSuccess(Response<LzyResponse<ScanDetailModel>> response) {
                int bookId = response.body().rows.getBookId();
                int catalogId = response.body().rows.getCatalogId();
                Bundle bundle = new Bundle();
                BookEntity entity = new BookEntity();
                entity.setBookId(bookId);
                entity.setCatalogId(catalogId);
                bundle.putSerializable("flag_data", entity);
                entryNextScreen(fragment, "", FragBookEntry.class, bundle);
            }

            @Override
            public void onErrorSub(Response<LzyResponse<ScanDetailModel>> response) {
                super.onErrorSub(response);
                fragment.getActivity().onBackPressed();
            }
        });
    }

    /**
     * 获取 ppt
     * @param fragment
     * @param resId
     */
    private void getPPT(final BaseFragment fragment, String resId) {
        Map<String, String> map = new HashMap<>(1);
        map.put("resId", resId);
        // Looks up the PPT pages for resId and opens the page that is marked as the first one.
        HttpUtils.execGetReq(fragment, "/ppt", map, new JsonCallback<LzyResponse<List<PPtShowModel>>>(fragment,false) {
            @Override
            public void onSuccess(Response<LzyResponse<List<PPtShowModel>>> response) {
                // Each entry whose page index is the string "0" opens a preview of its page URL.
                // With no matching entry, no screen opens and the current page stays open.
                for (PPtShowModel pptModel : response.body().rows) {
                    if ("0".equals(pptModel.getPageIndex())) {
                        String url = pptModel.getPageUrl();
                        Bundle bundle = new Bundle();
                        bundle.putString("flag_data", url);
                        entryNextScreen(fragment, "PPT课件", PreviewWebViewFragment.class, bundle);
                    }
                }
            }

            @Override
            public void onErrorSub(Response<LzyResponse<List<PPtShowModel>>> response) {
                super.onErrorSub(response);
                fragment.getActivity().onBackPressed();
            }
        });
    }

    /**
     * 获取 Unity3D
     * @param fragment
     * @param resId
     */
    private void getUnity3D(final BaseFragment fragment, String resId) {
        Map<String, String> params = new HashMap<>();
        params.put("resId", resId);
        // Posts resId to fetch the 3D resource details, then starts Unity3DActivity with them.
        HttpUtils.execPostReq(fragment, "/course/get_resource_detail", params, new JsonCallback<LzyResponse<Product3DResModel>>(fragment, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Product3DResModel>> response) {
                // The answer may arrive after the fragment has left its activity. Without an
                // activity no Intent can be built, so the result is dropped.
                if (fragment.getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(fragment.getActivity(), Unity3DActivity.class);
                Map<String, String> map = new HashMap<>();
                map.put("id", response.body().rows.getId());
                map.put("title", response.body().rows.getName());
                map.put("name", response.body().rows.getTitle());
                map.put("url", response.body().rows.getAndroidUrl());
                map.put("tx", String.valueOf(response.body().rows.getTx()));
                map.put("ty", String.valueOf(response.body().rows.getTy()));
                map.put("tz", String.valueOf(response.body().rows.getTz()));
                map.put("rx", String.valueOf(response.body().rows.getRx()));
                map.put("ry", String.valueOf(response.body().rows.getRy()));
                map.put("rz", String.valueOf(response.body().rows.getRz()));
                map.put("scale", response.body().rows.getScale());
                // All the resource fields reach Unity3DActivity as one JSON string in the "url_3d"
                // extra. The numeric values are turned into text with String.valueOf, and the JSON
                // keys are exactly the map keys above, so renaming one changes what the receiving
                // activity gets.
                JSONObject jsonObject = new JSONObject(map);
                OkLogger.d("TAG", "getUnity3D: " + jsonObject.toString());
                intent.putExtra("url_3d", jsonObject.toString());
                if (fragment != null && fragment.getActivity() != null) {
                    // The 3D activity is started before the scan page is popped, in the same order
                    // that entryNextScreen uses.
                    fragment.getActivity().startActivity(intent);
                    boolean flag = fragment.getActivity() instanceof MainActivity;
                    if (!flag) {
                        //关闭当前页
                        fragment.getActivity().onBackPressed();
                    }
                }
            }

            @Override
            public void onErrorSub(Response<LzyResponse<Product3DResModel>> response) {
                super.onErrorSub(response);
                fragment.getActivity().onBackPressed();
            }
        });

    }

    /**
     * 根据url 二维码地址查询
     *
     * @param url
     */
    public void initUrl(final BaseFragment fragment, final String url) {
        // An empty or null url cannot be looked up, so the user gets a toast and the page is
        // closed at once.
        if (TextUtils.isEmpty(url)) {
            Toastor.showToast("没有该习题数据");
            fragment.getActivity().onBackPressed();
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("qrUrl", url);
        // Uses the older server base from the sonat_old_url string resource and the LzyRespOther
        // wrapper, whose payload is read from object rather than rows.
        HttpUtils.execPostReq(fragment, fragment.getString(R.string.sonat_old_url) + "/sdinternet/app/product/getProductDeatil.do", map, new JsonCallback<LzyRespOther<ExerciseModel>>(fragment, true) {
            @Override
            public void onSuccess(Response<LzyRespOther<ExerciseModel>> response) {
                if (response.body() != null) {
                    // Only an isSpecial value of "EXERCISE" opens the exercise screen. Any other
                    // value leaves the current page open and shows nothing.
                    if ("EXERCISE".equals(response.body().object.getIsSpecial())) {
                        // 习题练习 (普通习题)
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("mExerciseModule", response.body().object);
                        bundle.putString("exercise", "exercise");
                        bundle.putString("type", "1");
                        entryNextScreen(fragment, "习题练习", ExerciseFragment.class, bundle);
                    }
                }
            }

            @Override
            public void onErrorSub(Response<LzyRespOther<ExerciseModel>> response) {
                super.onErrorSub(response);
                fragment.getActivity().onBackPressed();
            }
        });
    }

    /**
     * 跳转到下一页, 不在主页时关闭当前页
     */
    private void entryNextScreen(BaseFragment fragment, String title, Class clz, Bundle bundle) {
        // Does nothing when the fragment or its activity is gone. Otherwise the next page is
        // started first, and then the current page is popped unless the host is MainActivity.
        if (fragment != null && fragment.getActivity() != null) {
            JumpUtils.entryJunior(fragment.getActivity(), title, clz, bundle);
            boolean flag = fragment.getActivity() instanceof MainActivity;
            OkLogger.d("flag = " + flag);
            if (!flag) {
                //关闭当前页
                fragment.getActivity().onBackPressed();
            }
        }
    }
}
