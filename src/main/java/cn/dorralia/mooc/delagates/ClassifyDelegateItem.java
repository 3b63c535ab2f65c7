/*
 * Supplies the classify row of the multi-type list: a two-column grid of fixed shortcut entries
 * that open other screens. The inner adapter is built in the constructor over specialtyModels, and
 * loadData refills that same list in place with two locally made entries and no network request.
 * onCreateViewHolder binds the grid to that adapter and attaches a click listener that picks the
 * target screen by position.
 */
package cn.dorralia.mooc.delagates;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.cInterface.IMultiItem;
import cn.dorralia.mooc.fragment.CourseCollectionFragment;
import cn.dorralia.mooc.fragment.FragCommTabsPager;
import cn.dorralia.mooc.fragment.MFragGroup;
import cn.dorralia.mooc.fragment.ResourcesCollectionFragment;
import cn.dorralia.mooc.model.HomeClassifyModel;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.AdapterDelegate;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ClassifyDelegateItem extends AdapterDelegate<IMultiItem> {
    /**
     * Created once in the constructor, so every holder built by onCreateViewHolder shares this
     * single adapter.
     */
    private CommonAdapter<HomeClassifyModel> adapter;
    //数据源
    private List<HomeClassifyModel> specialtyModels = new ArrayList<>();
    /**
     * Empty placeholder handed to the callback; isForViewType matches it as this row.
     */
    private HomeClassifyModel homeClassifyModel = new HomeClassifyModel();

    public ClassifyDelegateItem(BaseFragment baseFragment) {
        super(baseFragment);
        // Runs before any view holder exists, so setupItemView always has a ready adapter to
        // attach.
        initAdapter();
    }

    @Override
    public void loadData(IDataCallback callback) {
        // Delegates entirely to requestSpecialty; nothing is fetched remotely.
        requestSpecialty(callback);
    }

    /**
     * Each call clears the list first and then adds both entries. The add order fixes the
     * click mapping: index 0 is the group entry, index 1 the favourites entry.
     */
    private void requestSpecialty(IDataCallback callback) {
        HomeClassifyModel classifyModel1 = new HomeClassifyModel();
        classifyModel1.setIconId(R.mipmap.qunzu);
        classifyModel1.setTitleName("我的群组");
        HomeClassifyModel classifyModel2 = new HomeClassifyModel();
        classifyModel2.setIconId(R.mipmap.shoucang);
        classifyModel2.setTitleName("我的收藏");
        // Clearing first keeps repeated loads from stacking duplicate entries.
        specialtyModels.clear();
        specialtyModels.add(classifyModel1);
        specialtyModels.add(classifyModel2);
        // The callback fires synchronously, after the list is already filled.
        if (callback != null) {
            callback.onItemClick(homeClassifyModel);
        }
    }

    private void initAdapter() {
        // Gets specialtyModels itself; requestSpecialty edits that list rather than assigning a
        // new one.
        adapter = new CommonAdapter<HomeClassifyModel>(mFrag.getActivity(), R.layout
                .item_home_classify, specialtyModels) {
            @Override
            protected void convert(ViewHolder holder, HomeClassifyModel classifyModel, int
                    position) {
                ImageView imageView = (ImageView) holder.getView(R.id.ivIcon);
                // The icon is a resource id set in requestSpecialty.
                imageView.setImageResource(classifyModel.getIconId());
                TextView textView = (TextView) holder.getView(R.id.tvTitle);
                textView.setText(classifyModel.getTitleName());
            }
        };
    }

    @Override
    protected boolean isForViewType(@NonNull IMultiItem items, int position) {
        return items instanceof HomeClassifyModel;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
        ViewHolder viewHolder = ViewHolder.createViewHolder(mFrag.getActivity(), parent, R.layout
                .classfiy_home);
        setupItemView(viewHolder);
        return viewHolder;
    }

    private void setupItemView(ViewHolder viewHolder) {
        RecyclerView recyclerView = (RecyclerView) viewHolder.getView(R.id.comm_recycle_list);
        // Two columns, so the two entries sit side by side in a single row.
        recyclerView.setLayoutManager(new GridLayoutManager(mFrag.getActivity(), 2));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int
                    position) {
                // Any position other than 0, here only 1, opens the favourites tabs.
                if (position == 0) {
                    Bundle bundle = new Bundle();
                    // The group screen receives type 2 and an empty title.
                    bundle.putInt("type", 2);
                    JumpUtils.entryJunior(mFrag.getActivity(), "", MFragGroup
                            .class, bundle);
                } else {
                    Bundle bundle = new Bundle();
                    String[] strArr = new String[]{"课程收藏", "资源收藏",};
                    bundle.putStringArray("flag_data", strArr);
                    // Fragment classes go in as Serializable values under frag_left and
                    // frag_right, in the same order as the two tab titles.
                    bundle.putSerializable("frag_left", CourseCollectionFragment.class);
                    bundle.putSerializable("frag_right", ResourcesCollectionFragment.class);
                    JumpUtils.entryJunior(mFrag.getActivity(), "我的收藏",
                            FragCommTabsPager.class, bundle);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int
                    position) {
                // Returning false leaves long presses unconsumed.
                return false;
            }
        });
    }
}
