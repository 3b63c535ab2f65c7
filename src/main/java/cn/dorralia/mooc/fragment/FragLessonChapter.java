/*
 * Shows a course's chapter tree and decides what happens when a chapter is tapped. initViews wires
 * the tree click handler and then initData, which reads the course from the fragment arguments and
 * fetches its catalog for the inherited tree UI. A tap stores the chosen catalog entry in
 * lessonCatalog, then either opens it directly or first asks the user to log in. For entries that
 * need a server check, checkLessonAuth also reads lessonCatalog. onActivityResult resumes the
 * stored entry once login returns, so lessonCatalog must be set before any login prompt is shown.
 */
package cn.dorralia.mooc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.adapter.TreeViewItemClickListener;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.entities.BookEntity;
import cn.dorralia.mooc.model.LessonAuthModel;
import cn.dorralia.mooc.model.LessonCatalog;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.DataAuthUtils;
import cn.dorralia.mooc.utils.JumpUtils;

import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragLessonChapter extends FragBaseChapter {
    /**
     * Counts failed checkLessonAuth retries across every call made by this fragment instance; once
     * it reaches 3, further errors stop retrying.
     */
    private int tryTime = 0;
    /**
     * Last tapped catalog entry, shared by the click handler, checkLessonAuth and
     * onActivityResult, which run at different times.
     */
    private LessonCatalog lessonCatalog;

    @Override
    public void initViews(final View view) {
        super.initViews(view);

        // Each tap records the entry first, so later asynchronous steps such as a login result or
        // an auth response act on that same entry.
        TreeViewItemClickListener treeViewItemClickListener = new TreeViewItemClickListener(treeViewAdapter, new IDataCallback<LessonCatalog>() {
            @Override
            public void onItemClick(LessonCatalog catelog) {
                lessonCatalog = catelog;
                // When the stored buyState is anything other than 1 (the default), every entry
                // opens at once, with no login or auth checks.
                if (DorraliaPrefs.getPref().getInt("buyState", 1) != 1) {
                    jumpVariousUI(catelog);
                } else {
                    // Entries of type "0" that have no children are skipped entirely; every other
                    // entry is routed by its visit state.
                    if (!("0".equals(catelog.getType()) && !catelog.isHasChild())) {
                        String auth = catelog.getVisitState();
                        if ("1".equals(auth)) {   // 需要登录试听
                            DataAuthUtils authUtils = new DataAuthUtils();
                            // Already logged in means the server check runs now; otherwise the
                            // login prompt uses request code 1, and onActivityResult runs the
                            // check when login succeeds.
                            if (authUtils.checkHasLogin()) {
                                checkLessonAuth();
                            } else {
                                authUtils.tipUserLogin(FragLessonChapter.this, 1);
                            }
                        } else if ("3".equals(auth)) {   // 完全需要登录
                            // Here login alone is enough, so no server check follows; request code
                            // 3 makes onActivityResult open the entry directly.
                            DataAuthUtils authUtils = new DataAuthUtils();
                            if (authUtils.checkHasLogin()) {
                                jumpVariousUI(catelog);
                            } else {
                                authUtils.tipUserLogin(FragLessonChapter.this, 3);
                            }
                        } else {
                            jumpVariousUI(catelog);
                        }
                    }
                }

            }
        });
        treeListview.setOnItemClickListener(treeViewItemClickListener);

        initData(view);
    }

    /**
     * Does nothing unless the arguments carry a BookEntity under "flag_data"; its catalog id
     * becomes both the entity's book id and the course id for the request.
     */
    public void initData(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("flag_data")) {
                BookEntity bookEntity = (BookEntity) bundle.getSerializable("flag_data");
                mEntity.setBook(false);

                mEntity.setBookId(bookEntity.getCatalogId());

                getChapterData(view, String.valueOf(bookEntity.getCatalogId()), false);
                setLoadView(view, "正在加载...");
            }
        }
    }

    /**
     * Success with at least one row hides the empty view and passes the rows to dealData; an empty
     * list shows the empty message, and an error shows a tap-to-retry view.
     */
    private void getChapterData(final View view, final String courseId, boolean flag) {
        final Map<String, String> params = new HashMap<>();
        params.put("courseId", courseId);

        HttpUtils.execGetReq(this, "/course/get_catalog_by_cId", params,
                new JsonCallback<LzyResponse<List<LessonCatalog>>>(FragLessonChapter.this, flag) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<LessonCatalog>>> response) {
                        if (response.body().rows != null && response.body().rows.size() > 0) {
                            LinearLayout emptyView = (LinearLayout) view.findViewById(R.id.comm_empty_viwe_lyt);
                            emptyView.setVisibility(View.INVISIBLE);
                            dealData(view, response.body().rows, "");
                        } else {
                            setEmptyView(view, "没有相关内容");
                        }

                    }

                    @Override
                    public void onError(Response<LzyResponse<List<LessonCatalog>>> response) {
                        super.onError(response);
                        setErrorView(view, "点击重新加载", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setLoadView(view, "正在加载...");
                                // A retry reuses the same courseId and always passes false as the
                                // callback flag, whatever the first call passed.
                                getChapterData(view, courseId, false);
                            }
                        });
                    }
                });
    }


    // 试听课程前检查教学计划权限
    private void checkLessonAuth() {
        // Asks the server whether the stored entry may be previewed.
        Map<String, String> params = new HashMap<>();
        params.put("catalogId", lessonCatalog.getId());
        HttpUtils.execGetReq(this, HttpUtils.basePreUrl + "/preview/app_check_course_auth_visit", params,
                new JsonCallback<LzyResponse<LessonAuthModel>>(FragLessonChapter.this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<LessonAuthModel>> response) {
                        LessonAuthModel authModel = response.body().rows;

                        // A state of "1" opens the entry normally; a null model or any other state
                        // opens a web view on the preview PDF URL built from the entry id.
                        if (authModel != null && "1".equals(authModel.getState())) {
                            jumpVariousUI(lessonCatalog);
                        } else {
                            Bundle bundle = new Bundle();
                            String url = HttpUtils.basePreUrl + "/preview/cmajor_pdf?catalogId=" + lessonCatalog.getId();
                            bundle.putString("flag_data", url);
                            JumpUtils.entryJunior(getActivity(), " ", PreviewWebViewFragment.class, bundle);
                        }

                    }

                    @Override
                    public void onError(Response<LzyResponse<LessonAuthModel>> response) {
                        super.onError(response);
                        // Up to three automatic retries; with no retry, nothing is shown beyond
                        // what the base onError does.
                        if (tryTime < 3) {
                            tryTime++;
                            checkLessonAuth();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are acted on.
        if (resultCode == getActivity().RESULT_OK) {
            // Codes 3 and 1 match the ones passed to tipUserLogin above; 3 and 102 open the entry,
            // while 1 runs the auth check first.
            if (requestCode == 102 || requestCode == 3) {
                jumpVariousUI(lessonCatalog);
            } else if (requestCode == 1) {  //  登录试听
                checkLessonAuth();
            }
        }
    }
}
