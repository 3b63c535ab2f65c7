/*
 * Finds the tab strip and the ViewPager in the inflated view by id, casts them to their field
 * types and stores them on the fragment; unbind sets both fields back to null.
 */
package cn.dorralia.mooc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.dorralia.mooc.R;

import com.flyco.tablayout.SlidingTabLayout;

public class CloudTopicFragment_ViewBinding implements Unbinder {
  private CloudTopicFragment target;

  @UiThread
  public CloudTopicFragment_ViewBinding(CloudTopicFragment target, View source) {
    this.target = target;

    target.stlTabCloud = Utils.findRequiredViewAsType(source, R.id.stl_tab, "field 'stlTabCloud'", SlidingTabLayout.class);
    target.vpContainer = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'vpContainer'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CloudTopicFragment target = this.target;
    // A second unbind throws instead of clearing again, because the target reference is dropped on
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stlTabCloud = null;
    target.vpContainer = null;
  }
}
