/*
 * Drives the home screen's RecyclerView by registering one delegate per section, keyed 0 to 3:
 * banner, kinds, courses and actions. A stored buyState picks which delegate renders the kinds
 * section. The view type of each item is resolved through the delegate manager. notifyRefresh asks
 * all four delegates to reload with one shared callback.
 */
package cn.dorralia.mooc.adapter;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.cInterface.IMultiItem;
import cn.dorralia.mooc.delagates.ActionDelagateItem;
import cn.dorralia.mooc.delagates.BannerDelatateItem;
import cn.dorralia.mooc.delagates.ClassifyDelegateItem;
import cn.dorralia.mooc.delagates.CoursesDelagateItem;
import cn.dorralia.mooc.delagates.KindsDelagateItem;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.AdapterDelegate;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import java.util.List;

public class MainAdapter extends MultiItemTypeAdapter<IMultiItem> {

  public static final int HOME_COURSE = 0x02;
  public static final int HOME_KINDS = 0x01;
  public static final int HOME_BANNER = 0x00;
  public static final int HOME_ACTIONS = 0x03;
  private final int buyState;

  public MainAdapter(BaseFragment ctx, List<IMultiItem> datas) {
    super(ctx.getActivity(), datas);
    // buyState defaults to 1 when nothing is stored, which keeps KindsDelagateItem. Any other
    // value puts ClassifyDelegateItem in the kinds slot.
    buyState = DorraliaPrefs.getPref().getInt("buyState", 1);
    addItemViewDelegate(HOME_BANNER, new BannerDelatateItem(ctx));
    if (buyState != 1) {
      addItemViewDelegate(HOME_KINDS, new ClassifyDelegateItem(ctx));
    } else {
      addItemViewDelegate(HOME_KINDS, new KindsDelagateItem(ctx));
    }
    addItemViewDelegate(HOME_COURSE, new CoursesDelagateItem(ctx));
    addItemViewDelegate(HOME_ACTIONS, new ActionDelagateItem(ctx));
  }

  public void notifyRefresh(IDataCallback callback) {
    // The bound of 3 matches the four keys, 0x00 to 0x03, registered in the constructor, so each
    // registered delegate gets loadData exactly once.
    for (int i = 0; i <= 3; i++) {
      mItemViewDelegateManager.getDelegateForViewType(i).loadData(callback);
    }
  }

  public AdapterDelegate getDelegate(int viewType) {
    return mItemViewDelegateManager.getDelegateForViewType(viewType);
  }

  @Override
  public int getItemViewType(int position) {
    // The type comes from the item and its position through the registered delegates, not from a
    // fixed layout in this adapter.
    return mItemViewDelegateManager.getItemViewType(getDatas().get(position), position);
  }

  @Override
  public void convert(ViewHolder holder, IMultiItem t) {
    super.convert(holder, t);
  }
}
