/*
 * Supplies the home screen's majors section as one row type of a multi-type RecyclerView: a
 * four-column grid of tiles, each showing a major's name and cover. loadData fetches the majors
 * with a GET request. It turns the last returned major into an all-majors tile named 全部 with a
 * bundled image, then refills the specialtyModels list behind the shared adapter. Tapping a tile
 * opens that major or the all-majors screen, and opens the help screen when no login is stored.
 */
package cn.dorralia.mooc.delagates;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.cInterface.IMultiItem;
import cn.dorralia.mooc.fragment.AllMajorsFragment;
import cn.dorralia.mooc.fragment.MajorFragment;
import cn.dorralia.mooc.fragment.MoocHelperFragment;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.SpecialtyModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.AdapterDelegate;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KindsDelagateItem extends AdapterDelegate<IMultiItem> {

    /**
     * A single adapter, created in the constructor and shared by every view holder that
     * onCreateViewHolder builds.
     */
    private CommonAdapter<SpecialtyModel> adapter;
    private List<SpecialtyModel> specialtyModels = new ArrayList<>();
    /**
     * Empty instance created with the delegate and passed to the loadData callback on success.
     */
    private SpecialtyModel specialtyModel = new SpecialtyModel();

    public KindsDelagateItem(BaseFragment mFrag) {
        super(mFrag);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new CommonAdapter<SpecialtyModel>(mFrag.getActivity(), R.layout.item_home_specialty, specialtyModels) {
            @Override
            protected void convert(ViewHolder viewHolder, SpecialtyModel specialtyModel, int position) {
                TextView textView = viewHolder.getView(R.id.item_home_specialty_name);
                textView.setText(specialtyModel.getMajorName());
                SimpleDraweeView simpleDraweeView = viewHolder.getView(R.id.item_home_specialty_image);
                simpleDraweeView.setImageURI(specialtyModel.getCoverUrl());
            }
        };
    }

    @Override
    public void loadData(IDataCallback callback) {
        requestSpecialty(callback);
    }

    private void requestSpecialty(final IDataCallback callback) {
        Map<String, String> params = new LinkedHashMap<>();
        HttpUtils.execGetReq(mFrag, "/course/getIndexMajor", params, new JsonCallback<LzyResponse<List<SpecialtyModel>>>(mFrag, false) {

            @Override
            public void onSuccess(Response<LzyResponse<List<SpecialtyModel>>> response) {
                // Fires before the rows are checked, so even an empty reply reports success.
                // onError passes the String SpecialtyModel instead.
                if (callback != null) {
                    callback.onItemClick(specialtyModel);
                }
                if (response.body().rows != null && response.body().rows.size() > 0) {
                    // The list is refilled only when some received major is not already in it, as
                    // judged by SpecialtyModel.equals. A reply with the same majors in any order
                    // leaves the grid untouched.
                    if (!specialtyModels.containsAll(response.body().rows)) {
                        if (specialtyModels.size() > 0)
                            specialtyModels.clear();
                        // The last entry is shown as the "all majors" tile
                        int lastIdx = response.body().rows.size() - 1;
                        SpecialtyModel specialtyModel = response.body().rows.get(lastIdx);
                        specialtyModel.setMajorName("全部");
                        specialtyModel.setCoverUrl("res:///" + R.mipmap.specialty_quanbu);

                        specialtyModels.addAll(response.body().rows);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Response<LzyResponse<List<SpecialtyModel>>> response) {
                super.onError(response);
                if (callback != null) {
                    callback.onItemClick("SpecialtyModel");
                }
            }
        });
    }

    @Override
    protected boolean isForViewType(@NonNull IMultiItem items, int position) {
        return items instanceof SpecialtyModel;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.createViewHolder(mFrag.getActivity(), parent, R.layout.view_home_kinds);
        setupItemView(viewHolder);
        return viewHolder;
    }

    private void setupItemView(ViewHolder viewHolder) {
        RecyclerView recyclerView = viewHolder.getView(R.id.comm_recycle_list);
        // Four tiles per row. The grid manager is created per holder, while the adapter is the
        // shared one.
        recyclerView.setLayoutManager(new GridLayoutManager(mFrag.getActivity(), 4));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Users without a stored login always get the help screen, whichever tile they
                // tap.
                if (DorraliaPrefs.getPref().hasLogin()) {
                    String majorName = adapter.getDatas().get(position).getMajorName();
                    // The all tile is recognised by the name that requestSpecialty sets, not by
                    // its position.
                    if (!"全部".equals(majorName)) {
                        Bundle bundle = new Bundle();
                        // cKind carries the major's id as a string, and the major's name becomes
                        // the screen title.
                        bundle.putString("cKind", String.valueOf(specialtyModels.get(position).getMajorId()));
                        JumpUtils.entryJunior(mFrag.getActivity(), specialtyModels.get(position).getMajorName(), MajorFragment.class, bundle);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("tag", 0);
                        JumpUtils.entryJunior(mFrag.getActivity(), "全部专业", AllMajorsFragment.class, bundle);
                    }
                } else {
                    JumpUtils.entryJunior(mFrag.getActivity(), "帮助", MoocHelperFragment.class);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }
}
