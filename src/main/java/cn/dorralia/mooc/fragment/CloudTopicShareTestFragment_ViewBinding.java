package cn.dorralia.mooc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dorralia.mooc.R;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

/**
 * Finds the list view required by the fragment when binding and clears that field on unbind.
 * Calling unbind a second time throws an IllegalStateException.
 */
public class CloudTopicShareTestFragment_ViewBinding implements Unbinder {
  private CloudTopicShareTestFragment target;

  @UiThread
  public CloudTopicShareTestFragment_ViewBinding(CloudTopicShareTestFragment target,
      View source) {
    this.target = target;

    // Required lookup cast to XRecyclerView; the message names the field that depends on it.
    target.commRecycleList = Utils.findRequiredViewAsType(source, R.id.comm_recycle_list, "field 'commRecycleList'", XRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CloudTopicShareTestFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call fail the check above.
    this.target = null;

    target.commRecycleList = null;
  }
}
