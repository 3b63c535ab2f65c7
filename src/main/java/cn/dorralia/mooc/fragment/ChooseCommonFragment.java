/*
 * Shows a one-column list for picking either a course of the current term or a test paper of one
 * course, then hands the tapped item back to the calling activity. setupView reads the type and
 * title from the arguments, starts the matching GET request, and then builds the adapter over
 * listModes. The request callbacks fill that same list and refresh the adapter. A tap puts the
 * chosen model into a result Intent with RESULT_OK and backs out.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.SemesterCourseListMode;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseCommonFragment extends FragBaseRecy {

    /**
     * Values expected under the "type" argument; each one decides the endpoint, the text shown per
     * row and the extra key used in the result.
     */
    public static final int TYPE_COURSE = 1;
    public static final int TYPE_TEST = 2;

    private int mType;
    private String mCourseId;
    /**
     * Backs the adapter and is filled by the request callbacks; items are only appended, never
     * cleared.
     */
    private List<SemesterCourseListMode> listModes = new ArrayList<>();

    private CommonAdapter<SemesterCourseListMode> adapter;
    @Override
    public int setFragLayoutId() {
        return R.layout.comm_title_search_recycle_list;
    }

    @Override
    public void setupView(View v) {
        super.setupView(v);
        Bundle bundle = getArguments();
        // Without arguments the host activity is finished, and no toolbar, request or adapter is
        // set up.
        if (bundle == null) {
            getActivity().finish();
        } else {
            Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
            final Drawable drawable;
            // The two-argument getDrawable exists from API 21; older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = getResources().getDrawable(R.mipmap.back, null);
            } else {
                drawable = getResources().getDrawable(R.mipmap.back);
            }
            toolbar.setNavigationIcon(drawable);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            // A type other than TYPE_COURSE or TYPE_TEST starts no request, though setView still
            // builds an empty list.
            mType = bundle.getInt("type");
            String title = bundle.getString("title");
            TextView tvTitle = (TextView) v.findViewById(R.id.toolbar_title);
            tvTitle.setText(title);

            if (mType == TYPE_COURSE) {
                initCourse();
            } else if (mType == TYPE_TEST) {
                // The course id is read only for tests, where it is the only request parameter.
                mCourseId = bundle.getString("mCourseId");
                initTest();
            }
            // Runs after the request is issued; onSuccess calls adapter.notifyDataSetChanged, so
            // adapter must already be assigned when a response is delivered.
            setView();
        }
    }

    private void initTest() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("courseId", mCourseId);
        HttpUtils.execGetTwoReq(this, "spaceBase/findMyPaperByCourse", paramsMap, new JsonCallback<LzyResponse<List<SemesterCourseListMode>>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<List<SemesterCourseListMode>>> response) {

                // A null or empty rows list shows the empty-state view instead of adding items;
                // the adapter is notified either way.
                if (response.body().rows != null && response.body().rows.size() > 0) {
                    listModes.addAll(response.body().rows);
                } else {
                    setEmptyView("暂无内容", R.mipmap.icon_comm_empty);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<List<SemesterCourseListMode>>> response) {
                super.onError(response);
            }
        });
    }

    private void initCourse() {
        Map<String, String> paramsMap = new HashMap<>();
        // No parameters are sent, unlike the test request.
        HttpUtils.execGetTwoReq(this, "spaceBase/findCourseByTerm", paramsMap, new JsonCallback<LzyResponse<List<SemesterCourseListMode>>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<List<SemesterCourseListMode>>> response) {

                if (response.body().rows != null && response.body().rows.size() > 0) {
                    listModes.addAll(response.body().rows);
                } else {
                    setEmptyView("暂无内容", R.mipmap.icon_comm_empty);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<List<SemesterCourseListMode>>> response) {
                super.onError(response);
            }
        });
    }

    private void setView() {
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new CommonAdapter<SemesterCourseListMode>(getActivity(), R.layout.simple_item, listModes) {
            @Override
            protected void convert(ViewHolder holder, SemesterCourseListMode semesterCourseListMode, int position) {
                TextView textView = holder.getView(R.id.tvName);

                // Courses show their course name and papers their paper name; any other type
                // leaves the row text as the layout gives it.
                if (mType == TYPE_COURSE) {
                    textView.setText(semesterCourseListMode.getcName());
                } else if (mType == TYPE_TEST) {
                    textView.setText(semesterCourseListMode.getPaperName());
                }


            }
        };
        xRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The click position is shifted down by one before indexing the list, so position
                // 1 selects listModes.get(0).
                SemesterCourseListMode mode = listModes.get(position-1);
                Intent data = new Intent();
                if (mType == TYPE_COURSE) {
                    data.putExtra("courseModel",mode);

                } else if (mType == TYPE_TEST) {
                    data.putExtra("paperModel",mode);
                }
                // The result is set before onBackPressed so the calling activity receives
                // courseModel or paperModel together with RESULT_OK.
                mwf.get().setResult(Activity.RESULT_OK,data);
                mwf.get().onBackPressed();

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }



}
