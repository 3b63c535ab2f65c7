/*
 * A CBPageAdapter whose getItemPosition returns POSITION_NONE, so notifyDataSetChanged makes the
 * pager rebuild every page instead of keeping stale ones.
 */
package cn.dorralia.mooc.adapter;

import com.bigkoo.convenientbanner.adapter.CBPageAdapter;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;

import java.util.List;

public class UpdatePageAdapter<T> extends CBPageAdapter<T> {
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public UpdatePageAdapter(CBViewHolderCreator holderCreator, List<T> datas) {
        super(holderCreator, datas);
    }
}
