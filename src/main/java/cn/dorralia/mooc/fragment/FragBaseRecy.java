/*
 * Base for list screens built on an XRecyclerView. initViews binds the list and puts up the
 * loading panel. setupView wires the toolbar back arrow, the custom footer, the pull arrow, the
 * progress styles and a vertical layout. The setLoadView, setEmptyView and setErrorView variants
 * reconfigure the one shared empty_view and register it again as the list's empty view. page,
 * pageSize and maxItem are paging state that this class never changes.
 */
package cn.dorralia.mooc.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.utils.XCusterCallBack;
import cn.dorralia.mooc.views.RecyFootView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class FragBaseRecy extends JuniorBaseFrag {

	public static final String LOAD_TEXT = "正在加载...";
	public static final String EMPTY_TEXT = "没有相关内容";
	public static final String ERROR_TEXT = "点击重新加载";
	public XRecyclerView xRecyclerView;
	public ToolbarFragment toolbar;
	public RecyFootView footView;
	/**
	 * Paging starts at page 1. Subclasses advance and reset it; nothing here touches these three
	 * values.
	 */
	public int page = 1;
	public int pageSize = 10;
	public int maxItem = 8;

	@Override
	public int setFragLayoutId() {
		return R.layout.comm_search_recycle_list;
	}

	@Override
	public void initViews(View view) {
		xRecyclerView = (XRecyclerView) view.findViewById(R.id.comm_recycle_list);
		// The list starts in its loading state before any data request is made.
		setLoadView("正在加载中...");
	}

	@Override
	public void setupView(View view) {
		toolbar = mwf.get().getToolbarFrag();
		if (toolbar != null && toolbar.getToolbar() != null) {
			// The back arrow hides the soft keyboard before going back, so it is not left open
			// over the previous screen.
			toolbar.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					foldKeyboard();
					mwf.get().onBackPressed();
				}
			});
		}

		// The footer needs the host from mwf.get(), so this runs in setupView rather than
		// initViews.
		footView = new RecyFootView(mwf.get());
		xRecyclerView.setFootView(footView, new XCusterCallBack());
		xRecyclerView.setArrowImageView(R.mipmap.icon_pull_load);
		xRecyclerView.setRefreshProgressStyle(22);
		xRecyclerView.setLoadingMoreProgressStyle(22);

		xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
	}

	/**
	 * Each panel helper looks up views through getView() and uses xRecyclerView, so it only works
	 * after initViews has bound the list.
	 */
	public View setLoadView(String txt) {
		View empty = getView().findViewById(R.id.empty_view);
		TextView textView = (TextView) empty.findViewById(R.id.comm_tip_text);
		empty.findViewById(R.id.comm_tip_img).setVisibility(View.INVISIBLE);
		textView.setText(txt);
		getView().findViewById(R.id.comm_load_prog).setVisibility(View.VISIBLE);
		xRecyclerView.setEmptyView(empty);
		return empty;
	}

	public View setEmptyView(String txt) {
		View empty = getView().findViewById(R.id.empty_view);
		TextView textView = (TextView) empty.findViewById(R.id.comm_tip_text);
		getView().findViewById(R.id.comm_load_prog).setVisibility(View.INVISIBLE);
		ImageView imageView = (ImageView) empty.findViewById(R.id.comm_tip_img);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(R.mipmap.icon_comm_empty);
		textView.setText(txt);
		xRecyclerView.setEmptyView(empty);
		return empty;
	}

	/**
	 * Also sets the secondary tip line and black text. The colour stays on the shared panel for
	 * later calls, because the one-argument forms never reset it.
	 */
	public View setEmptyView(String txt, int imgId, String tip) {
		View empty = getView().findViewById(R.id.empty_view);
		TextView textView = (TextView) empty.findViewById(R.id.comm_tip_text);
		textView.setText(txt);
		textView.setTextColor(getResources().getColor(R.color.normal_text_black));
		ImageView imageView = (ImageView) empty.findViewById(R.id.comm_tip_img);
		imageView.setVisibility(View.VISIBLE);
		TextView tvTip = (TextView) empty.findViewById(R.id.tv_comm_tip);
		getView().findViewById(R.id.comm_load_prog).setVisibility(View.INVISIBLE);
		tvTip.setText(tip);
		imageView.setImageResource(imgId);
		xRecyclerView.setEmptyView(empty);
		return empty;
	}

	public View setEmptyView(String txt, int imgId) {
		View empty = getView().findViewById(R.id.empty_view);
		TextView textView = (TextView) empty.findViewById(R.id.comm_tip_text);
		textView.setTextColor(getResources().getColor(R.color.normal_text_black));
		textView.setText(txt);
		ImageView imageView = (ImageView) empty.findViewById(R.id.comm_tip_img);
		imageView.setVisibility(View.VISIBLE);
		getView().findViewById(R.id.comm_load_prog).setVisibility(View.INVISIBLE);
		imageView.setImageResource(imgId);
		xRecyclerView.setEmptyView(empty);
		return empty;
	}

	/**
	 * Builds on setEmptyView(txt), then swaps in the retry icon and makes that image the click
	 * target.
	 */
	public void setErrorView(String txt, View.OnClickListener listener) {
		ImageView imageView = (ImageView) setEmptyView(txt).findViewById(R.id.comm_tip_img);
		getView().findViewById(R.id.comm_load_prog).setVisibility(View.INVISIBLE);
		imageView.setImageResource(R.mipmap.icon_retry_load);
		imageView.setOnClickListener(listener);
	}

}
