/*
 * Turns a MultiItemTypeAdapter into a single-layout adapter. The constructor registers one
 * delegate that accepts every item and inflates the given layout for each holder. That delegate
 * hands binding to the subclass's convert.
 */
package cn.dorralia.mooc.views.rvbase;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.dorralia.mooc.views.rvbase.base.AdapterDelegate;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import java.util.List;

public abstract class CommonAdapter<T> extends MultiItemTypeAdapter<T> {
    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;

    public CommonAdapter(final Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        mDatas = datas;

        addItemViewDelegate(new AdapterDelegate<T>() {
            @Override
            protected boolean isForViewType(@NonNull T items, int position) {
                // Claims every position, so this one delegate serves all items and no other view
                // type is needed.
                return true;
            }

            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent) {
                return ViewHolder.createViewHolder(mContext, parent, mLayoutId);
            }

            @Override
            public void convert(ViewHolder holder, T items, int position) {
                // The qualified call reaches the outer abstract convert rather than recursing into
                // this delegate's own convert.
                CommonAdapter.this.convert(holder, items, position);
            }
        });
    }

    protected abstract void convert(ViewHolder holder, T item, int position);

}
