/*
 * Picks one entity from an indexed list, with a search box that shows a child search fragment over
 * the list. setupView first runs initData, which finds that fragment, creates the CityAdapter and
 * calls loadData, overridden by subclasses to fill mDatas. It then attaches the adapter, binds
 * mDatas with a callback that passes them on to the search fragment, and wires the search box.
 * Tapping an item finishes the activity with RESULT_OK and the entity under "data", which is how
 * FragRegiste's onActivityResult receives the choice.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.views.EditSearchView;
import cn.dorralia.mooc.views.city.CityAdapter;
import cn.dorralia.mooc.views.city.CityEntity;
import cn.dorralia.mooc.views.city.EntityWrapper;
import cn.dorralia.mooc.views.city.IndexableAdapter;
import cn.dorralia.mooc.views.city.IndexableLayout;

import java.util.ArrayList;
import java.util.List;

public class FragSelectBase extends JuniorBaseFrag {

    /**
     * Subclasses clear and refill this list in loadData; setupView hands it to both the adapter
     * and the search fragment.
     */
    protected List<CityEntity> mDatas = new ArrayList<>();

    protected CityAdapter adapter;
    private FragSearchCity mSearchFragment;

    @Override
    public int setFragLayoutId() {
        return R.layout.frag_select_schools_city;
    }

    /**
     * Hook for subclasses to fetch their rows; initData calls it before the adapter is attached to
     * the layout.
     */
    public void loadData(View view) {

    }

    /**
     * Shows the message with the tip image and hides the progress indicator, leaving the tip image
     * without a click action.
     */
    public void setEmptyView(View view, String txt) {
        View empty = view.findViewById(R.id.comm_empty_viwe_lyt);
        empty.setVisibility(View.VISIBLE);
        TextView textView = empty.findViewById(R.id.comm_tip_text);
        empty.findViewById(R.id.comm_tip_img).setVisibility(View.VISIBLE);
        textView.setText(txt);
        view.findViewById(R.id.comm_load_prog).setVisibility(View.INVISIBLE);
    }

    /**
     * Like setEmptyView, but swaps in the retry icon and makes the image itself the click target
     * that reloads.
     */
    public void setErrorView(View view, String txt, View.OnClickListener listener) {
        LinearLayout emptyView = view.findViewById(R.id.comm_empty_viwe_lyt);
        emptyView.setVisibility(View.VISIBLE);
        TextView textView = emptyView.findViewById(R.id.comm_tip_text);
        textView.setText(txt);
        ImageView imageView = emptyView.findViewById(R.id.comm_tip_img);
        imageView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.comm_load_prog).setVisibility(View.INVISIBLE);
        imageView.setImageResource(R.mipmap.icon_retry_load);
        imageView.setOnClickListener(listener);
    }

    public void hideEmptyViewLyt(View view) {
        LinearLayout emptyView = view.findViewById(R.id.comm_empty_viwe_lyt);
        emptyView.setVisibility(View.INVISIBLE);
    }

    public void initData(View view) {
        FragmentManager fm = getChildFragmentManager();
        if (fm != null) {
            // The search fragment comes from the layout; setupView and initSearch use it without
            // null checks, so the lookup needs to find it.
            mSearchFragment = (FragSearchCity) fm.findFragmentById(R.id.search_fragment);
        }
        adapter = new CityAdapter(mwf.get());
        loadData(view);
        adapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<CityEntity>() {

            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, CityEntity entity) {
                // Only a non-negative originalPosition returns a result; other taps do nothing.
                if (originalPosition >= 0) {
                    Intent intent = new Intent();
                    intent.putExtra("data", entity);
                    mwf.get().setResult(Activity.RESULT_OK, intent);
                    mwf.get().finish();
                }
            }
        });
    }

    @Override
    public void setupView(View view) {
        initData(view);

        IndexableLayout indexableLayout = view.findViewById(R.id.indexableLayout);

        final EditSearchView searchView = view.findViewById(R.id.select_search_lyt);
        indexableLayout.setLayoutManager(new LinearLayoutManager(mwf.get()));
        indexableLayout.setAdapter(adapter);
        // Once indexing finishes, the search fragment gets the same data and the current search
        // text, so its matches follow the list.
        adapter.setDatas(mDatas, new IndexableAdapter.IndexCallback<CityEntity>() {
            @Override
            public void onFinished(List<EntityWrapper<CityEntity>> datas) {
                mSearchFragment.bindDatas(mDatas, searchView.getSearchTxt());
            }
        });

        indexableLayout.setCompareMode(0);

        indexableLayout.setOverlayStyle_Center();

        initSearch(searchView);
    }

    private void initSearch(final EditSearchView searchView) {
        final FragmentManager fm = getChildFragmentManager();
        // Starts hidden; each finished input shows it for non-blank text and hides it for blank
        // text, checking isHidden first so no redundant transaction is committed. The raw text is
        // then passed on for filtering.
        fm.beginTransaction().hide(mSearchFragment).commit();
        searchView.setFinishInput(new IDataCallback<String>() {
            @Override
            public void onItemClick(String model) {
                if (model.trim().length() > 0) {
                    if (mSearchFragment.isHidden()) {
                        fm.beginTransaction().show(mSearchFragment).commit();
                    }
                } else {
                    if (!mSearchFragment.isHidden()) {
                        fm.beginTransaction().hide(mSearchFragment).commit();
                    }
                }
                mSearchFragment.bindQueryText(model);
            }
        });
    }
}
