/*
 * Lists the 3D resources linked to one product and opens the chosen one in Unity3DActivity.
 * initData builds the adapter and, when the arguments carry flag_data, loads the list with a GET
 * to basePreUrl + "/preview/v_res". setupView attaches that adapter to xRecyclerView and installs
 * the click handler, so setupAdapter must have run before setupView reads adapter. Only items
 * whose resType is "4" are shown; an empty result shows a placeholder and a failed request shows a
 * retry view.
 */
package cn.dorralia.mooc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.Unity3DActivity;
import cn.dorralia.mooc.model.LzyProductRes;
import cn.dorralia.mooc.model.Product3DResModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FragProduct3D extends FragBaseRecy {

    /**
     * Created in setupAdapter with an empty list. loadData appends to getDatas(), and the click
     * handler reads from it.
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
        // Without flag_data nothing is requested and the list stays empty.
        if (bundle != null && bundle.containsKey("flag_data")) {
            String id = bundle.getString("flag_data");
            loadData(id);
        }
    }

    private void setupAdapter() {
        List<Product3DResModel> productLists = new ArrayList<>();
        adapter = new CommonAdapter<Product3DResModel>(mwf.get(), R.layout.item_product_3d, productLists) {
            @Override
            protected void convert(ViewHolder holder, Product3DResModel product3DModel, int position) {
                SimpleDraweeView simpleDraweeView = holder.getView(R.id.product_3d_img);
                simpleDraweeView.setImageURI(product3DModel.getCoverUrl());
                TextView textView = holder.getView(R.id.product_3d_title);
                textView.setText("名称: " + product3DModel.getName());
            }
        };
    }

    private void loadData(final String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        HttpUtils.execGetReq(this, HttpUtils.basePreUrl + "/preview/v_res", params, new JsonCallback<LzyProductRes<List<Product3DResModel>>>(FragProduct3D.this) {
            @Override
            public void onSuccess(Response<LzyProductRes<List<Product3DResModel>>> response) {
                // A missing or empty productRelResource list shows the placeholder straight away.
                if (response.body().productRelResource == null || response.body().productRelResource.size() == 0) {
                    setEmptyView("3D资源被雾霭遮挡了", R.mipmap.product_3d_holder, "");
                } else {
                    for (Product3DResModel resModel : response.body().productRelResource) {
                        // Keeps type "4" only; for example, results typed "4","2","4" add two
                        // rows.
                        if (resModel.getResType().equals("4")) {
                            adapter.getDatas().add(resModel);
                        }
                    }
                    // If filtering leaves nothing, the same placeholder is shown as for an empty
                    // reply.
                    if (adapter.getDatas().size() == 0) {
                        setEmptyView("3D资源被雾霭遮挡了", R.mipmap.product_3d_holder, "");
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Response<LzyProductRes<List<Product3DResModel>>> response) {
                super.onError(response);
                // The retry view reruns loadData with the same id.
                setErrorView("点击重新加载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(id);
                    }
                });
            }
        });
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        // Pull-to-refresh is off, so the retry view is the only way to reload.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Click positions are one above the list index, so position 1 opens the first
                // item.
                Product3DResModel product3DResModel = adapter.getDatas().get(position - 1);
                Intent intent = new Intent(mwf.get(), Unity3DActivity.class);
                Map<String, String> map = new HashMap<>();
                map.put("id", product3DResModel.getId());
                map.put("title", product3DResModel.getName());
                map.put("name", product3DResModel.getTitle());
                map.put("url", product3DResModel.getAndroidUrl());
                map.put("tx", String.valueOf(product3DResModel.getTx()));
                map.put("ty", String.valueOf(product3DResModel.getTy()));
                map.put("tz", String.valueOf(product3DResModel.getTz()));
                map.put("rx", String.valueOf(product3DResModel.getRx()));
                map.put("ry", String.valueOf(product3DResModel.getRy()));
                map.put("rz", String.valueOf(product3DResModel.getRz()));
                map.put("scale", product3DResModel.getScale());
                // The resource fields go to Unity3DActivity as a single JSON string in the url_3d
                // extra, the same shape FragPPtShow builds for type "4" links.
                JSONObject jsonObject = new JSONObject(map);
                OkLogger.d("TAG", "getUnity3D: " + jsonObject.toString());
                intent.putExtra("url_3d", jsonObject.toString());
                FragProduct3D.this.startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }
}
