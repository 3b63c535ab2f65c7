/*
 * Base for per-type delegates. isForViewType decides whether a delegate handles an item,
 * onCreateViewHolder builds its holder, and convert binds the data. The remaining hooks do nothing
 * by default.
 */
package cn.dorralia.mooc.views.rvbase.base;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.cInterface.IDataCallback;

public abstract class AdapterDelegate<T> {

    /**
     * Set only by the BaseFragment constructor; it stays null when the no-argument constructor is
     * used.
     */
    protected BaseFragment mFrag;

    public AdapterDelegate(BaseFragment frag){
        mFrag = frag;
    }

    public AdapterDelegate(){

    }

    protected abstract boolean isForViewType(@NonNull T items, int position);

    @NonNull
    public abstract ViewHolder onCreateViewHolder(@NonNull ViewGroup parent);

    public void onViewRecycled(@NonNull ViewHolder viewHolder) {
    }

    protected boolean onFailedToRecycleView(@NonNull ViewHolder holder) {
        return false;
    }

    public void onViewAttachedToWindow() {
    }

    public void onViewDetachedFromWindow()  {
    }

    public void loadData(IDataCallback callback){

    }

    public void convert(ViewHolder holder, T item, int position) {
    }
}
