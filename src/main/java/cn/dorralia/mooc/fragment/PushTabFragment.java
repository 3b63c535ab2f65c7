/*
 * Hosts a resource list and a test list as two child fragments in one container and switches
 * between them with the toolbar's two radio buttons. The semester and course picked through the
 * base class's popup menus are stored here and passed to the children. The resource type chosen in
 * a horizontal filter row, shown only on the resource side, is passed the same way. The user type
 * read in initViews sets the type value of both children, and setupView adds them with the
 * resource child shown and the test child hidden.
 */
package cn.dorralia.mooc.fragment;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.lzy.okgo.utils.OkLogger;

import java.util.Arrays;

/**
 * 推送模块
 */

public class PushTabFragment extends FragmentWorkTabMenu {
    /**
     * Read from preferences in initViews. User type 2 gives the test and resource children types 3
     * and 1; any other value gives 2 and 0.
     */
    private int mUserType;

    private String semestreId; // 筛选学期id

    private String courseId;   // 筛选课程id

    /**
     * Both children are created with this fragment and not replaced here; setupView adds them
     * once, and the tab switch only hides and shows them.
     */
    private ResourceFragResp resourceFragResp = new ResourceFragResp();

    private TestManagerResp testManagerResp = new TestManagerResp();

    private RecyclerView recyclerView;

    /**
     * Labels in filter order; every index except 0 is also the resourceType code sent for that
     * label.
     */
    private String[] resourceTypes = {"全部", "图片", "视频", "FLASH", "3D", "案例", "PPT"};

    /**
     * Index of the highlighted filter label; it starts at 0, so "全部" is highlighted first.
     */
    private int currentPosition;

    private View line;

    private String resourceType = "";//""-全部（默认）,1-图片，2-视频，3-FLASH，4-3D，5-案例，6-PPT

    @Override
    public int setFragLayoutId() {
        return R.layout.resource_push_layout;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setupTitle(view);
        mUserType = DorraliaPrefs.getPref().getUserType();
        if (mUserType == 2) {
            testManagerResp.setType(3);
            resourceFragResp.setType(1);
        } else {
            testManagerResp.setType(2);
            resourceFragResp.setType(0);
        }
    }

    private void setupTitle(View view) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        Drawable drawable;
        // The theme-aware getDrawable overload exists from Lollipop on; older devices use the
        // single-argument one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(R.mipmap.back, null);
        } else {
            drawable = getResources().getDrawable(R.mipmap.back);
        }
        toolbar.setNavigationIcon(drawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        RadioButton rbLeft = (RadioButton) toolbar.findViewById(R.id.menu_stuff);
        RadioButton rbRight = (RadioButton) toolbar.findViewById(R.id.menu_paper);
        rbLeft.setText("资源");
        rbRight.setText("试卷");

        rbLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleMenuSwitch(0);
            }
        });
        rbRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleMenuSwitch(1);
            }
        });

        line = view.findViewById(R.id.line);

        recyclerView = (RecyclerView) view.findViewById(R.id.ryResourceType);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter wraps the fixed array, so the labels never change; only their colors change
        // on selection.
        final CommonAdapter<String> adapter = new CommonAdapter<String>(getActivity(), R.layout.resource_type_item, Arrays.asList(resourceTypes)) {
            @Override
            protected void convert(ViewHolder holder, String s, int position) {
                TextView tvResource = holder.getView(R.id.tvResource);
                if (currentPosition == position) {
                    tvResource.setTextColor(getResources().getColor(R.color.blue_text_color));
                } else {
                    tvResource.setTextColor(getResources().getColor(R.color.text_light_gray));
                }
                tvResource.setText(s);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Position maps to the type code: 0 gives the empty string for all types, and any
                // other index is used as is, so tapping "视频" at index 2 sends "2".
                if (position == 0) {
                    resourceType = "";
                } else {
                    resourceType = String.valueOf(position);
                }
                currentPosition = position;
                resourceFragResp.setResourceType(resourceType);
                // A full rebind removes the highlight from the old label and applies it to the new
                // one.
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    protected void resetSemesterCourse(int type) {
        // type 0 fills the popup with semesters, 1 with courses from mClassList.
        if (type == 0) {
            mPopupW.resetData(mSemesterList);
        } else if (type == 1) {
            mPopupW.resetData(mClassList);
        }
    }

    @Override
    protected void titleMenuSwitch(int type) {
        // Each switch hides one child and shows the other in one transaction, then hands the
        // current courseId to the child now shown.
        FragmentTransaction fragtran = getChildFragmentManager().beginTransaction();
        if (type == 0) {
            fragtran.hide(testManagerResp);
            fragtran.show(resourceFragResp).commit();
            resourceFragResp.setCourseId(courseId);
            // The type filter row and its divider only apply to resources, so they are hidden on
            // the test tab.
            recyclerView.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            fragtran.hide(resourceFragResp);
            fragtran.show(testManagerResp).commit();
            testManagerResp.setCourseId(courseId);
            recyclerView.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadWork(String semesterId, String courseId) {
        // Both children receive the semester and the course, whichever one is showing.
        this.semestreId = semesterId;
        this.courseId = courseId;
        resourceFragResp.setSemesterId(semestreId);
        resourceFragResp.setCourseId(courseId);
        testManagerResp.setSemesterId(semestreId);
        testManagerResp.setCourseId(courseId);
    }

    @Override
    protected void clickMenuItems(int position, int type) {
        if (type == 0) {
            // A new semester calls loadCourse with its id; no child is updated yet.
            semestreId = mSemesterList.get(position).getId();
            loadCourse(semestreId);
        } else if (type == 1) {
            courseId = mClassList.get(position).getId();
            // A course pick goes only to the visible child; the hidden one receives it when
            // titleMenuSwitch shows it.
            if (resourceFragResp.isVisible()) {
                resourceFragResp.setCourseId(courseId);
            } else {
                testManagerResp.setCourseId(courseId);
            }
        }
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        OkLogger.d(getClass().getSimpleName() + " setupView");
        // Both children go into one container through this fragment's child fragment manager. The
        // test fragment starts hidden so the resource tab, on the left, shows first.
        FragmentTransaction fragtran = getChildFragmentManager().beginTransaction();
        fragtran.add(R.id.lesson_paper_content, resourceFragResp);
        fragtran.add(R.id.lesson_paper_content, testManagerResp);
        fragtran.show(resourceFragResp);
        fragtran.hide(testManagerResp);
        fragtran.commit();
    }
}
