/*
 * Base class for ButterKnife-bound pages that take string arguments and may host a paging
 * XRecyclerView. newInstance packs a Map and a Bundle into the arguments. onCreateView wraps the
 * layout in a FrameLayout that reports touch-downs and attaches an empty view next to any
 * comm_recycle_list. getArgumentData forwards to getReqParams, and initViews binds the views,
 * configures the list and calls the subclass initViews. onViewCreated then calls loadData. Between
 * onCreateView and onDestroyView, each EventMessage reaches postEventResult on the main thread.
 */
package cn.dorralia.mooc.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.entities.EventMessage;
import cn.dorralia.mooc.utils.XCusterCallBack;
import cn.dorralia.mooc.views.RecyFootView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * Description:ButterKnife 页面的基类：参数由 newInstance 以 Map（字符串）加 Bundle 传入，
 * 子类在 getReqParams 中读取；布局中的 comm_recycle_list 作为分页列表（page、footView、空/错误视图），
 * EventBus 的 EventMessage 交给 postEventResult 处理。
 */
public abstract class BaseArgumentFragment extends JuniorBaseFrag {

    /**
     * 布局中 id 为 comm_recycle_list 的列表，JsonCommonRecyclerCallback 经由它结束刷新和加载
     */
    public XRecyclerView xRecycler;
    public RecyFootView footView;
    /**
     * 当前页，从1开始
     */
    public int page = 1;

    /**
     * Released and cleared in onDestroyView so the bindings do not outlive the view.
     */
    private Unbinder unbinder;
    /**
     * 布局中的 empty_view；布局没有时使用 view_argument_empty，与列表叠放在同一位置
     */
    private View emptyView;

    /**
     * params 的每一项以字符串放入参数，bundle 的内容一并放入（复制，不改动调用者的 Bundle）
     */
    public static <T extends BaseArgumentFragment> T newInstance(Class<T> clazz, Map<String, String> params, Bundle bundle) {
        T fragment;
        try {
            // Class.newInstance needs an accessible no-argument constructor. Either failure is
            // rethrown as an unchecked exception that carries the class name.
            fragment = clazz.newInstance();
        } catch (java.lang.InstantiationException e) {
            throw new IllegalStateException("无法创建 " + clazz.getName(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("无法创建 " + clazz.getName(), e);
        }
        // Map entries are put after the copy, so when a key appears in both the Bundle and the
        // Map, the Map's string wins.
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                args.putString(entry.getKey(), entry.getValue());
            }
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus eventBus = EventBus.getDefault();
        // EventBus throws if the same subscriber registers twice. onDestroyView unregisters, so
        // every new view registers again here.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // 按下时把事件交给 downEvent（坐标换算为窗口坐标），例如点在输入框外收起键盘
        FrameLayout rootView = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Only ACTION_DOWN is forwarded, and the original event continues to normal
                // dispatch unchanged. For example, a touch at (10, 20) in a root placed at (0, 80)
                // in the window reaches downEvent as (10, 100). The copy is recycled afterwards.
                if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    int[] location = {0, 0};
                    getLocationInWindow(location);
                    MotionEvent windowEvent = MotionEvent.obtain(ev);
                    windowEvent.offsetLocation(location[0], location[1]);
                    downEvent(getActivity() != null ? getActivity().getCurrentFocus() : null, windowEvent);
                    windowEvent.recycle();
                }
                return super.dispatchTouchEvent(ev);
            }
        };
        rootView.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Searched in the wrapper, which already contains the layout. If the list is missing or of
        // another type, no empty view is prepared and setEmptyView later returns null.
        View recycler = rootView.findViewById(R.id.comm_recycle_list);
        if (recycler instanceof XRecyclerView) {
            emptyView = rootView.findViewById(R.id.empty_view);
            if (emptyView == null) {
                emptyView = addEmptyView(inflater, recycler);
            }
            // 有数据前不显示；setEmptyView/setErrorView 之后由列表按数据多少切换
            emptyView.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * 列表换成一个 FrameLayout（沿用列表的 LayoutParams），列表和空视图叠放在其中
     */
    private View addEmptyView(LayoutInflater inflater, View recycler) {
        // Requires the list to have a ViewGroup parent. The frame takes the list's index and
        // LayoutParams so the surrounding layout keeps its arrangement.
        ViewGroup parent = (ViewGroup) recycler.getParent();
        int index = parent.indexOfChild(recycler);
        ViewGroup.LayoutParams params = recycler.getLayoutParams();
        parent.removeViewAt(index);

        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.addView(recycler, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the list, so it draws on top of the list inside the frame.
        View empty = inflater.inflate(R.layout.view_argument_empty, frame, false);
        frame.addView(empty);
        parent.addView(frame, index, params);
        return empty;
    }

    @Override
    public void getArgumentData() {
        getReqParams(getArguments());
    }

    @Override
    public void initViews(View view) {
        // Binding happens before the list lookup and before the subclass initViews, so annotated
        // fields are ready in both.
        unbinder = ButterKnife.bind(this, view);
        View recycler = view.findViewById(R.id.comm_recycle_list);
        if (recycler instanceof XRecyclerView) {
            xRecycler = (XRecyclerView) recycler;
            // A new footer is created for each view because onDestroyView drops the previous one.
            footView = new RecyFootView(mwf.get());
            xRecycler.setFootView(footView, new XCusterCallBack());
            xRecycler.setArrowImageView(R.mipmap.icon_pull_load);
            xRecycler.setRefreshProgressStyle(22);
            xRecycler.setLoadingMoreProgressStyle(22);
        }
        initViews();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // 参数、控件、子类初始化之后开始加载数据
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so events stop arriving once the view is
        // gone.
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        // Cleared so these fields do not hold views of a destroyed layout. A later setEmptyView
        // then returns null.
        xRecycler = null;
        footView = null;
        emptyView = null;
        super.onDestroyView();
    }

    /**
     * 读取参数（newInstance 传入的 Map 与 Bundle），bundle 可能为 null
     */
    protected abstract void getReqParams(Bundle bundle);

    /**
     * 控件已绑定后初始化
     */
    protected abstract void initViews();

    /**
     * 首次加载数据
     */
    protected abstract void loadData();

    /**
     * post过来的信息
     *
     * @param message message
     */
    protected void postEventResult(@NonNull EventMessage message) {
    }

    /**
     * 监听返回结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetResult(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        postEventResult(eventMessage);
    }

    /**
     * 页面内的按下事件，v 为当前获得焦点的控件（可能为 null），ev 为窗口坐标
     */
    public void downEvent(View v, MotionEvent ev) {
    }

    /**
     * Returns null when no empty view was prepared. Otherwise it hides any loading progress, shows
     * the empty icon with txt and hands the view to the list, which decides from then on when the
     * view is visible.
     */
    public View setEmptyView(String txt) {
        if (emptyView == null) {
            return null;
        }
        TextView textView = (TextView) emptyView.findViewById(R.id.comm_tip_text);
        hideLoadProgress();
        ImageView imageView = (ImageView) emptyView.findViewById(R.id.comm_tip_img);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.mipmap.icon_comm_empty);
        textView.setText(txt);
        // The empty view shows only while the list has no items.
        xRecycler.setEmptyView(emptyView);
        return emptyView;
    }

    /**
     * Builds on setEmptyView(String) and swaps in the retry icon, whose click runs listener.
     */
    public void setErrorView(String txt, View.OnClickListener listener) {
        View empty = setEmptyView(txt);
        if (empty == null) {
            return;
        }
        // Swaps the icon used by setEmptyView for the retry image. The click listener stays set
        // until it is replaced, even after a later setEmptyView call.
        ImageView imageView = (ImageView) empty.findViewById(R.id.comm_tip_img);
        imageView.setImageResource(R.mipmap.icon_retry_load);
        imageView.setOnClickListener(listener);
    }

    private void hideLoadProgress() {
        // Searches the empty view first, then the page's view. INVISIBLE keeps the progress view's
        // layout space.
        View progress = emptyView.findViewById(R.id.comm_load_prog);
        if (progress == null && getView() != null) {
            progress = getView().findViewById(R.id.comm_load_prog);
        }
        if (progress != null) {
            progress.setVisibility(View.INVISIBLE);
        }
    }
}
