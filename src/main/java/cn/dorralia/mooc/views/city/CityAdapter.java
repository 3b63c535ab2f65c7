/*
 * Renders a city list through IndexableAdapter. Index titles inflate item_index_city and put the
 * title string in tv_index. Each CityEntity inflates item_city and puts its name in tv_name. Both
 * kinds of holder are built with the context given to the constructor.
 */
package cn.dorralia.mooc.views.city;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import java.util.List;

public class CityAdapter extends IndexableAdapter<CityEntity> {

    private Context mCtx;

    /**
     * Supplies the list through setDatas at construction; the one-argument constructor leaves the
     * data to be set later.
     */
    public CityAdapter(Context context, List<CityEntity> data) {
        super();
        setDatas(data);
        this.mCtx = context;
    }

    public CityAdapter(Context context) {
        super();
        this.mCtx = context;
    }

    @Override
    public ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        ViewHolder view = ViewHolder.createViewHolder(mCtx, parent, R.layout.item_index_city);
        return view;
    }

    @Override
    public ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        ViewHolder view = ViewHolder.createViewHolder(mCtx, parent, R.layout.item_city);
        return view;
    }

    @Override
    public void onBindTitleViewHolder(ViewHolder holder, String indexTitle) {
        TextView textView = holder.getView(R.id.tv_index);
        textView.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(ViewHolder holder, CityEntity entity) {
        TextView textView = holder.getView(R.id.tv_name);
        textView.setText(entity.getName());
    }
}
