package cn.dorralia.mooc.views.city;

import android.view.View;
import android.view.ViewGroup;

import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of an IndexableLayout. It holds the entities (the list given to setDatas, by
 * reference); the layout sorts them by index letter, puts a title row before each letter's group
 * and builds the rows through the four methods below. After changing the list in place, call
 * notifyDataSetChanged to have it indexed again.
 */
public abstract class IndexableAdapter<T extends IndexableEntity> {

    private final List<DataObserver> mObservers = new ArrayList<>();
    private List<T> mDatas;
    private IndexCallback<T> mIndexCallback;
    private OnItemContentClickListener<T> mContentClickListener;

    public abstract ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(ViewHolder holder, T entity);

    public void setDatas(List<T> datas) {
        setDatas(datas, null);
    }

    /**
     * @param callback told, on the main thread, each time the entities have been indexed and
     *                 shown
     */
    public void setDatas(List<T> datas, IndexCallback<T> callback) {
        mDatas = datas;
        mIndexCallback = callback;
        for (DataObserver observer : new ArrayList<>(mObservers)) {
            observer.onInited();
        }
    }

    public void notifyDataSetChanged() {
        for (DataObserver observer : new ArrayList<>(mObservers)) {
            observer.onChanged();
        }
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        mContentClickListener = listener;
    }

    List<T> getItems() {
        return mDatas;
    }

    IndexCallback<T> getIndexCallback() {
        return mIndexCallback;
    }

    OnItemContentClickListener<T> getOnItemContentClickListener() {
        return mContentClickListener;
    }

    void registerDataObserver(DataObserver observer) {
        if (!mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    void unregisterDataObserver(DataObserver observer) {
        mObservers.remove(observer);
    }

    public interface IndexCallback<T> {
        void onFinished(List<EntityWrapper<T>> datas);
    }

    public interface OnItemContentClickListener<T> {
        /**
         * @param originalPosition place of the entity in the adapter's list
         * @param currentPosition  place of its row in the indexed list, titles included
         */
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }
}
