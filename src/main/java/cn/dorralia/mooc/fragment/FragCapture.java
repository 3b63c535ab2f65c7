/*
 * Routes a scanned code URL, passed as "flag_data", to the screen it refers to. The text after the
 * first "=" is taken as the catalog id. Course-detail URLs are checked for login and access, and
 * then open FragLessonEntry. Any other URL first fetches its resource type into detailModel, then
 * branches on the type and visit state. When login is missing, the fragment returns the model to
 * its activity with a request code and backs out, and onActivityResult resumes the matching branch
 * using the same detailModel.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.ScanDetailModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.DataAuthUtils;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/*
 * 二维码扫描内部跳转
 */
public class FragCapture extends BaseFragment {
    /**
     * Request code for the course-detail login path; onActivityResult matches it and repeats the
     * access check.
     */
    private static final int BJGM_SONAT = 4;
    public static final int REQUEST_CODE = 200;
    /**
     * Written by loadResType and read later in onActivityResult, so a result can continue with the
     * model fetched before it.
     */
    private ScanDetailModel detailModel = new ScanDetailModel();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String codeUrl = getArguments().getString("flag_data");

        // For "...coursedetail?id=123" this gives "123"; with no "=", indexOf returns -1, so the
        // whole string is used.
        final String catalogid = codeUrl.substring(codeUrl.indexOf("=") + 1, codeUrl.length());
        if (codeUrl.contains("coursedetail?id=")) {
            if (DorraliaPrefs.getPref().hasLogin(getActivity(), BJGM_SONAT)) {
                DataAuthUtils authUtils = new DataAuthUtils();
                final CourseClassifyModel model = new CourseClassifyModel();
                // Integer.parseInt throws unless the extracted id is numeric.
                model.setId(Integer.parseInt(catalogid));
                authUtils.checkBjgmAuth(this, model, new IDataCallback() {
                    @Override
                    public void onItemClick(Object auth) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("flag_data", model);
                        JumpUtils.entryJunior(getActivity(), "", FragLessonEntry.class, bundle);
                    }
                });
            }
        } else {
            loadResType(codeUrl, catalogid);
        }
    }

    private void loadResType(final String codeUrl, final String catalogid) {
        // An empty id sends no request, and no tip or back navigation follows.
        if (!StringHelper.isEmpty(catalogid)) {
            Map<String, String> map = new HashMap<>();
            map.put("catalogid", catalogid);
            HttpUtils.execPostReq(this, "/active/res_type_by_catalogid", map, new
                    JsonCallback<LzyResponse<ScanDetailModel>>(this, false) {
                        @Override
                        public void onSuccess(Response<LzyResponse<ScanDetailModel>> response) {
                            if (null != response.body().rows) {
                                detailModel = response.body().rows;
                                checkDataAuth(detailModel, catalogid, codeUrl);
                            } else {
                                notFindResTip();
                            }
                        }

                        // Any failure is handled like a missing resource.
                        @Override
                        public void onErrorSub(Response<LzyResponse<ScanDetailModel>> response) {
                            notFindResTip();
                        }
                    });
        }
    }

    /**
     * Shows a "resource does not exist" toast and leaves the screen.
     */
    private void notFindResTip() {
        Toastor.showLongToast("资源不存在");
        getActivity().onBackPressed();
    }

    private void checkDataAuth(final ScanDetailModel detailModel, final String catalogid,
                               final String codeUrl) {
        final DataAuthUtils authLesson = new DataAuthUtils();
        // Type 0 goes to chapter handling. Visit state "1" needs login plus a lesson access check.
        // State "3" needs only login. Any other state proceeds directly.
        if (detailModel.getType() == 0) {
            authLesson.getChapter(this, codeUrl);
        } else if ("1".equals(detailModel.getVisitState())) {
            if (authLesson.checkHasLogin()) {
                authLesson.checkLessonAuth(this, catalogid, new IDataCallback() {
                    @Override
                    public void onItemClick(Object model) {
                        authLesson.afterAuthLogic(FragCapture.this, detailModel, codeUrl);
                    }
                });
            } else {
                setFragResult(detailModel, 1);
            }
        } else if ("3".equals(detailModel.getVisitState())) {
            if (authLesson.checkHasLogin()) {
                authLesson.afterAuthLogic(this, detailModel, codeUrl);
            } else {
                setFragResult(detailModel, 3);
            }
        } else {
            authLesson.afterAuthLogic(this, detailModel, codeUrl);
        }
    }

    /**
     * The request code is stored inside the model so whoever reads the result can tell which check
     * (1 or 3) still needs login.
     */
    private void setFragResult(ScanDetailModel detailModel, int reqCode) {
        Intent intent = new Intent();
        detailModel.setRequestCode(reqCode);
        intent.putExtra("flag_data", detailModel);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            final DataAuthUtils authBook = new DataAuthUtils();

            // 200 opens the model's action URL, 1 repeats the lesson access check with the model's
            // id, 3 proceeds directly, and BJGM_SONAT re-reads the scanned URL and repeats the
            // course-detail path.
            if (requestCode == REQUEST_CODE) {
                authBook.initUrl(this, detailModel.getActionUrl());
            } else if (requestCode == 1) {
                authBook.checkLessonAuth(this, String.valueOf(detailModel.getId()), new
                        IDataCallback() {
                            @Override
                            public void onItemClick(Object object) {
                                authBook.afterAuthLogic(FragCapture.this, detailModel, detailModel
                                        .getUrl());
                            }
                        });
            } else if (requestCode == 3) {
                authBook.afterAuthLogic(this, detailModel, detailModel.getUrl());
            } else if (requestCode == BJGM_SONAT) {
                final String codeUrl = getArguments().getString("flag_data");
                final String catalogid = codeUrl.substring(codeUrl.indexOf("=") + 1, codeUrl
                        .length());
                DataAuthUtils authUtils = new DataAuthUtils();
                final CourseClassifyModel model = new CourseClassifyModel();
                model.setId(Integer.parseInt(catalogid));
                authUtils.checkBjgmAuth(this, model, new IDataCallback() {
                    @Override
                    public void onItemClick(Object auth) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("flag_data", model);
                        JumpUtils.entryJunior(getActivity(), "", FragLessonEntry.class, bundle);
                    }
                });
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FragCapture");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragCapture");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels this fragment's outstanding HTTP requests once it is no longer visible.
        HttpUtils.cancelReqest(this);
    }

}
