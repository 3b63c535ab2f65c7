/*
 * Lists a product's video resources and opens one full-screen when tapped. initData creates the
 * adapter with an empty list. If an id string was passed under "flag_data", it then requests the
 * same preview endpoint the product entry screen uses; with no id it shows an empty message.
 * Results are filtered to resources of type "2" and appended to the adapter's list. A failure
 * shows an error view whose click repeats the request.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyProductRes;
import cn.dorralia.mooc.model.Product3DResModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragProductVideo extends FragBaseRecy {
    private String id;
    /**
     * Created in initData through setupAdapter; setupView dereferences it, so initData must have
     * run before setupView.
     */
    private CommonAdapter<Product3DResModel> adapter;

    @Override
    public int setFragLayoutId() {
        return R.layout.frag_product_video;
    }

    @Override
    public void initData() {
        setupAdapter();
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("flag_data")){
            id = bundle.getString("flag_data");
            loadData();
        }else {
            setEmptyView("没有相关内容");
        }

    }

    @NonNull
    private List<Product3DResModel> setupAdapter() {
        List<Product3DResModel> productLists = new ArrayList<>();
        adapter = new CommonAdapter<Product3DResModel>(mwf.get(), R.layout.item_product_video, productLists) {
            @Override
            protected void convert(ViewHolder holder, Product3DResModel product3DModel, int position) {
                TextView textView = (TextView) holder.getView(R.id.product_video_name);
                // Each row shows only the resource name after a fixed label.
                textView.setText("名称: " + product3DModel.getName());
            }
        };
        return productLists;
    }

    private void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);

        HttpUtils.execGetReq(this, HttpUtils.basePreUrl + "/preview/v_res", params, new JsonCallback<LzyProductRes<List<Product3DResModel>>>(this) {
            @Override
            public void onSuccess(Response<LzyProductRes<List<Product3DResModel>>> response) {
                // Items are appended to the list the adapter already holds, so a repeated success
                // adds rows rather than replacing them.
                for (Product3DResModel resModel : response.body().productRelResource) {
                    // Resources with any other type string are skipped.
                    if (resModel.getResType().equals("2")){
                        adapter.getDatas().add(resModel);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Response<LzyProductRes<List<Product3DResModel>>> response) {
                super.onError(response);
                setErrorView("没有相关内容", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        // The list is filled once from loadData and has no refresh path of its own.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position - 1 is used as the list index, so the code treats click positions as
                // one ahead of the data, and position 1 opens the first video.
                Product3DResModel product3DResModel = adapter.getDatas().get(position-1);
                Bundle bundle = new Bundle();
                // 回放地址的拼接
                bundle.putString("flag_data", Toastor.getAliyunUrl(product3DResModel.getId()));
                // The built playback address reaches FragVideoFull as the "flag_data" string.
                JumpUtils.entryLandJunior(mwf.get(), "", FragVideoFull.class, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }
}
