/*
 * Lists the departments of the school whose org id arrives in the "flag_data" argument, which
 * FragRegiste sets before opening this picker. Each returned FacultyModel is copied into a
 * CityEntity with its department name and id, because FragSelectBase and its adapter work only
 * with CityEntity. The screen then shows either the empty message or the refreshed rows. Errors
 * show a retry view that reloads with the same argument, and page start and end are reported for
 * analytics.
 */
package cn.dorralia.mooc.fragment;

import android.view.View;

import cn.dorralia.mooc.model.FacultyModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.views.city.CityEntity;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragSelectFaculty extends FragSelectBase {

    @Override
    public void loadData(final View view) {
        // Requires arguments holding flag_data; that value is sent as the orgId query parameter of
        // the GET request.
        String orgId = getArguments().getString("flag_data");
        Map<String, String> params = new HashMap<>();
        params.put("orgId", orgId);
        HttpUtils.execGetReq(this, "/department/get_department_list_by_orgid", params,
                new JsonCallback<LzyResponse<List<FacultyModel>>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<FacultyModel>>> response) {
                        mDatas.clear();
                        // Example: a model with department name "B" and id 5 becomes an entity
                        // named "B" with id 5. FragRegiste stores that name and id in the faculty
                        // row after stripping any school prefix.
                        for (FacultyModel model : response.body().rows) {
                            CityEntity entity = new CityEntity();
                            entity.setName(model.getDepartmentName());
                            entity.setId(model.getId());
                            mDatas.add(entity);
                        }
                        if (mDatas.size() == 0) {
                            setEmptyView(view, "暂时没有院系信息");
                        } else {
                            hideEmptyViewLyt(view);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<List<FacultyModel>>> response) {
                        super.onError(response);
                        setErrorView(view, "点击重新加载", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData(view);
                            }
                        });
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end are paired in onResume and onPause, so analytics measures only the time
        // this page is in the foreground.
        MobclickAgent.onPageStart("FragSelectFaculty");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragSelectFaculty"); // 统计页面
    }
}
