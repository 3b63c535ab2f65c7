// stubs/libs: replacement for ConvenientBanner's page holder (library served by no registry),
// written from this app's callers only.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * One banner page: createView makes its view, UpdateUI fills it with the entry at the (real)
 * position of the banner's list.
 */
public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
