/*
 * Fetches the major list from the server and shows it in the selection list inherited from
 * FragSelectBase, using CityEntity rows so each major appears as a name with a numeric id.
 * loadData posts an empty parameter map. On success it rebuilds mDatas and then shows either the
 * empty view or the refreshed adapter; on error it shows a retry view that calls loadData again.
 * onResume and onPause bracket analytics page timing.
 */
package cn.dorralia.mooc.fragment;

import android.view.View;

import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.MajorModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.views.city.CityEntity;

import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class FragSelectMajor extends FragSelectBase {

    @Override
    public void loadData(final View view) {
        HashMap<String, String> param = new HashMap<>();
        HttpUtils.execPostReq(this, "/user/getMajorList", param, new JsonCallback<LzyResponse<List<MajorModel>>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<List<MajorModel>>> response) {
                // Clearing happens before the null check, so a retry never appends to earlier
                // rows, and a null body leaves the list empty without showing the empty view.
                mDatas.clear();
                if (response.body() == null){
                    return;
                }
                for (MajorModel major: response.body().rows) {
                    CityEntity city = new CityEntity();
                    city.setName(major.getMajorName());
                    // majorId is parsed with Integer.valueOf, so it must hold a decimal integer or
                    // a NumberFormatException is thrown.
                    city.setId(Integer.valueOf(major.getMajorId()));
                    mDatas.add(city);
                }
                if (mDatas.size() == 0){
                    setEmptyView(view, "暂时没有专业信息");
                } else{
                    hideEmptyViewLyt(view);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Response<LzyResponse<List<MajorModel>>> response) {
                super.onError(response);
                // Tapping the error view reruns loadData with the same root view, so a retry goes
                // through the same clear-and-fill path.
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
        // Paired with onPageEnd in onPause so each visible period is recorded under the same page
        // name.
        MobclickAgent.onPageStart("FragSelectMajor");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FragSelectMajor");
    }
}
