// stubs/libs: replacement for ConvenientBanner's click listener (library served by no registry),
// written from this app's callers only.
package com.bigkoo.convenientbanner.listener;

/**
 * A click on a banner page; position indexes the list given to setPages.
 */
public interface OnItemClickListener {

    void onItemClick(int position);
}
