/*
 * Supplies the list of schools to the picker screen in FragSelectBase and reports page start and
 * end for analytics. loadData posts to the org list endpoint with an empty parameter map and
 * replaces mDatas with the returned rows. It then shows the empty message or hides it and
 * refreshes the adapter. On error it shows a retry view whose click calls loadData again with the
 * same root view.
 */
package cn.dorralia.mooc.fragment;

import android.view.View;

import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.views.city.CityEntity;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class FragSelctSchool extends FragSelectBase {

    @Override
    public void loadData(final View view) {
        HttpUtils.execPostReq(this, "/register/getOrgList", new HashMap<String, String>(),
                new JsonCallback<LzyResponse<List<CityEntity>>>(this) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<CityEntity>>> response) {
                        // Clearing before adding means each successful load replaces the rows
                        // rather than appending to them.
                        mDatas.clear();
                        mDatas.addAll(response.body().rows);
                        if (mDatas.size() == 0) {
                            setEmptyView(view, "没有学校信息");
                        } else {
                            hideEmptyViewLyt(view);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Response<LzyResponse<List<CityEntity>>> response) {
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
        // Start and end are paired in onResume and onPause, so the page is measured only while it
        // is in the foreground.
        MobclickAgent.onPageStart("FragSelctSchool");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragSelctSchool"); // 统计页面
    }

}
