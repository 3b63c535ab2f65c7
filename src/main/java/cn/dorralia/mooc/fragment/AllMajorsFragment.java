/*
 * Shows the majors returned by the server's /course/getMajor endpoint as a centered four-column
 * grid of cover images and names, and acts on a tapped major. setupView builds the adapter over
 * the shared list, starts the request, and then binds the adapter and the click handler. The
 * response callback fills that same list and refreshes the adapter. The "tag" argument picks what
 * a tap does: return the choice to the calling activity, or open MajorFragment for it.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.SpecialtyModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.FrescoHelper;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.EditSearchView;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AllMajorsFragment extends FragBaseRecy {
    private CommonAdapter<SpecialtyModel> adapter;
    /**
     * Handed to the adapter by reference, so initData appends to it and then notifies; assigning a
     * new list would leave the adapter showing the old one.
     */
    private List<SpecialtyModel> list = new ArrayList<>();
    /**
     * Read from the fragment arguments: 1 means pick-and-return mode, and any other value opens
     * MajorFragment (Bundle.getInt yields 0 when the key is absent).
     */
    private int tag;

    @Override
    public void setupView(View view) {
        super.setupView(view);
        // A wrap-content width plus CENTER_HORIZONTAL centers the grid instead of stretching it
        // across the screen.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        xRecyclerView.setLayoutParams(lp);
        tag = getArguments().getInt("tag");
        // setView must run before setAdapter and setOnItemClickListener below, and before the
        // success callback fires, because it creates the adapter all three use.
        setView();
        initData(false);
        EditSearchView edit_search = (EditSearchView) view.findViewById(R.id.edit_search);
        edit_search.setVisibility(View.GONE);
        xRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                if (tag == 1) {
                    Intent intent = new Intent();
                    // Click positions run one ahead of the data list, so position 1 maps to index
                    // 0. This branch passes cKind with the model's own id type, while the other
                    // branch converts it to a String.
                    intent.putExtra("majorName", adapter.getDatas().get(position - 1).getMajorName());
                    intent.putExtra("cKind", adapter.getDatas().get(position - 1).getMajorId());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    // Calling back press after setResult closes this screen and delivers RESULT_OK
                    // with both extras to the activity that started it.
                    getActivity().onBackPressed();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("cKind", String.valueOf(adapter.getDatas().get(position - 1).getMajorId()));
                    JumpUtils.entryJunior(getActivity(), adapter.getDatas().get(position - 1).getMajorName(),
                            MajorFragment.class, bundle);
                    // Finishing the host activity means returning from the opened screen does not
                    // come back to this list.
                    getActivity().finish();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Posts an empty parameter map; isShow is passed to JsonCallback unchanged.
     */
    private void initData(Boolean isShow) {
        HttpUtils.execPostReq(this, "/course/getMajor", new LinkedHashMap<String, String>(),
                new JsonCallback<LzyResponse<List<SpecialtyModel>>>(this, isShow) {
                    @Override
                    public void onSuccess(Response<LzyResponse<List<SpecialtyModel>>> response) {
                        xRecyclerView.refreshComplete();
                        // A null or empty rows list shows the no-content view instead;
                        // notifyDataSetChanged runs in both cases.
                        if (response.body().rows != null && response.body().rows.size() > 0) {
                            list.addAll(response.body().rows);
                        } else {
                            setEmptyView(getResources().getString(R.string.no_related_content));
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<LzyResponse<List<SpecialtyModel>>> response) {
                        super.onError(response);
                        // The error view reloads on tap by reissuing the same request, and a later
                        // success appends to list.
                        setErrorView("点击重新加载", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData(false);
                            }
                        });
                    }
                });
    }

    private void setView() {
        xRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapter = new CommonAdapter<SpecialtyModel>(getActivity(), R.layout.item_home_specialty, list) {

            @Override
            protected void convert(final ViewHolder holder, final SpecialtyModel s, int position) {
                final SimpleDraweeView mSimpleDraweeView =
                        (SimpleDraweeView) holder.getView(R.id.item_home_specialty_image);
                TextView textView = (TextView) holder.getView(R.id.item_home_specialty_name);
                textView.setText(s.getMajorName());
                FrescoHelper.loadImage(s.getCoverUrl(), mSimpleDraweeView);
            }
        };
        // One request loads everything the grid shows, so paging and pull-to-refresh are turned
        // off.
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setPullRefreshEnabled(false);
    }
}
