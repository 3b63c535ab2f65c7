/*
 * Delegate base that accepts every item; isForViewType is final, so subclasses only supply view
 * creation and binding.
 */
package cn.dorralia.mooc.views.rvbase.base;

import android.support.annotation.NonNull;

public abstract class AbsFallbackAdapterDelegate<T> extends AdapterDelegate<T> {

    @Override
    protected final boolean isForViewType(@NonNull T items, int position) {
        return true;
    }
}
