/*
 * Binds the fragment's toolbar, title and right-title fields from the inflated view and routes
 * taps on the right title to rClick. Each lookup throws if its view is missing. unbind clears the
 * fields and the click listener again, and may be called only once.
 */
package cn.dorralia.mooc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.dorralia.mooc.R;

public class ToolbarRightDoFragment_ViewBinding implements Unbinder {
  private ToolbarRightDoFragment target;

  private View tvCommonTitleRView;

  @UiThread
  public ToolbarRightDoFragment_ViewBinding(final ToolbarRightDoFragment target, View source) {
    this.target = target;

    target.tvCommonTitle = Utils.findRequiredViewAsType(source, R.id.tv_common_title, "field 'tvCommonTitle'", TextView.class);
    // One lookup serves both the field and the click method. The view is kept so unbind can remove
    // its listener.
    View view = Utils.findRequiredView(source, R.id.tv_common_title_r, "field 'tvCommonTitleR' and method 'rClick'");
    target.tvCommonTitleR = Utils.castView(view, R.id.tv_common_title_r, "field 'tvCommonTitleR'", TextView.class);
    tvCommonTitleRView = view;
    // The debouncing listener collapses rapid repeated taps into a single rClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rClick(p0);
      }
    });
    target.tbCommon = Utils.findRequiredViewAsType(source, R.id.tb_common, "field 'tbCommon'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ToolbarRightDoFragment target = this.target;
    // A second unbind throws, because the target was already cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCommonTitle = null;
    target.tvCommonTitleR = null;
    target.tbCommon = null;

    // Removing the listener stops the view from keeping the fragment reachable after unbinding.
    tvCommonTitleRView.setOnClickListener(null);
    tvCommonTitleRView = null;
  }
}
