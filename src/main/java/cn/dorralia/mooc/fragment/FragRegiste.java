/*
 * Shows a fixed list of account fields with a save button as the list footer. Some rows take typed
 * input and the others are filled from separate picker screens, and the collected values are
 * posted to the user-info update endpoint. initViews builds the footer and initData builds the
 * beans and the adapter. setupView then attaches both to the list, so it needs those two to have
 * run first. The adapter's bean list is the state every part shares: text watchers, picker results
 * in onActivityResult and saveEditInfo all read and write its entries by fixed index.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dorralia.library.base.ToolbarFragment;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.MyAccountBean;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.utils.XCusterCallBack;
import cn.dorralia.mooc.views.city.CityEntity;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:填写用户资料
 */

public class FragRegiste extends JuniorBaseFrag {
    private XRecyclerView xRecyclerView;

    /**
     * Renders one row per MyAccountBean; its getDatas() entries are what the watchers, pickers and
     * saveEditInfo address by index.
     */
    private CommonAdapter<MyAccountBean> adapter;
    private RelativeLayout footer;
    private String photoPath;

    @Override
    public int setFragLayoutId() {
        return R.layout.comm_recycleview;
    }

    @Override
    public void initViews(View view) {
        // Inflated with a null parent, so the footer's root layout params are not applied until
        // setupViews attaches it through setFootView.
        footer = (RelativeLayout) LayoutInflater.from(mwf.get()).inflate(R.layout.view_comm_long_btn, null);
        TextView button = footer.findViewById(R.id.comm_long_btn);
        // getDimension returns a float in pixels; the cast truncates it to whole pixels for the
        // bottom padding.
        footer.setPadding(0, 0, 0, (int) mwf.get().getResources().getDimension(R.dimen.space_margin_20));
        button.setText("保存");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever the rows hold at the moment of the tap; the true flag is passed
                // straight into the request callback's constructor.
                saveEditInfo(true);
            }
        });
    }

    @Override
    public void initData() {
        List<MyAccountBean> beanList = new ArrayList<>();
        initNames(beanList);
        setupAdapter(beanList);
        // The footer is made visible only once the rows exist, so the save button does not appear
        // over an empty list.
        footer.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始字段
     */
    private void initNames(List<MyAccountBean> beanList) {
        // Eight labels whose order fixes every index used elsewhere in the class; reordering or
        // inserting a label shifts the rows that convert, setupItemEvent, saveEditInfo and
        // onActivityResult address.
        String[] keys = {"用户名", "姓名", "手机号", "验证码", "密码", "确认密码", "身份", "所属学校"};
        for (int i = 0, len = keys.length; i < len; i++) {
            // Each bean starts with only its label; value, id and hint keep the bean's defaults
            // until a watcher or picker fills them.
            MyAccountBean model = new MyAccountBean();
            String key = keys[i];
            model.setName(key);
            beanList.add(model);
        }
    }


    private void setupAdapter(List<MyAccountBean> beanList) {
        adapter = new CommonAdapter<MyAccountBean>(mwf.get(), R.layout.item_my_account, beanList) {

            @Override
            protected void setListener(ViewGroup parent, final ViewHolder viewHolder, int viewType) {
                super.setListener(parent, viewHolder, viewType);
                if (mOnItemClickListener != null) {
                    final int position = viewHolder.getAdapterPosition();
                    mOnItemClickListener.onItemClick(viewHolder.getView(R.id.my_account_tv), viewHolder, position);
                }
            }

            @Override
            protected void convert(final ViewHolder holder, final MyAccountBean s, final int position) {
                TextView subject = holder.getView(R.id.my_account_key);
                subject.setText(s.getName());
                // Beans at 0-based indexes 4 and 7 get an editable field, and every other row gets
                // a read-only text that only a picker result can change.
                if (position == 4 || position == 7) {
                    holder.getView(R.id.my_account_img).setVisibility(View.GONE);
                    holder.getView(R.id.my_account_tv).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.my_account_value).setVisibility(View.VISIBLE);
                    EditText et = holder.getView(R.id.my_account_value);

                    // A recycled holder still carries the watcher of the bean it showed before;
                    // removing it first stops edits from being written into that old bean.
                    if (et.getTag() instanceof TextWatcher) {
                        et.removeTextChangedListener((TextWatcher) et.getTag());
                    }
                    // A null or empty value falls back to the bean's hint.
                    String txt = s.getValue();
                    if (TextUtils.isEmpty(txt)) {
                        et.setHint(s.getHintVal());
                    } else {
                        et.setText(txt);
                    }
                    // Copies every edit back into this row's bean, which is where saveEditInfo
                    // later reads it.
                    final TextWatcher watcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            s.setValue(editable.toString());
                        }
                    };
                    // Added after setText, so restoring the stored value does not trigger it;
                    // keeping it in the tag lets the next bind of this view remove it.
                    et.addTextChangedListener(watcher);
                    et.setTag(watcher);
                } else {
                    // Read-only rows hide the edit field with INVISIBLE rather than GONE, so it
                    // still takes its space and the row height stays the same as in editable rows.
                    holder.getView(R.id.my_account_img).setVisibility(View.GONE);
                    holder.getView(R.id.my_account_value).setVisibility(View.INVISIBLE);
                    holder.getView(R.id.my_account_tv).setVisibility(View.VISIBLE);
                    TextView value = holder.getView(R.id.my_account_tv);
                    String text = s.getValue();
                    if (TextUtils.isEmpty(text)) {
                        value.setHint(s.getHintVal());
                    } else {
                        value.setText(text);
                    }
                }
            }
        };
    }

    @Override
    public void setupView(View view) {
        // The list view must be found before setupViews, which configures it and attaches the
        // adapter and footer.
        xRecyclerView = view.findViewById(R.id.comm_recycle_list);
        setupViews();
        setupTitle();
    }

    private void setupTitle() {
        // Runs only when the host gives a toolbar whose Toolbar view exists; back navigation then
        // folds the keyboard before handing over to the activity's back handling.
        final ToolbarFragment toolbar = mwf.get().getToolbarFrag();
        if (toolbar != null && toolbar.getToolbar() != null) {
            toolbar.getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    foldKeyboard();
                    mwf.get().onBackPressed();
                }
            });
        }
    }

    /**
     * Reads fixed bean indexes: nickName from 2, chineseName from 3, birthday from 4, orgId from 6
     * or 5, major from 7, plus userType from preferences. Success updates the cached nick name and
     * closes the screen with RESULT_OK.
     */
    private void saveEditInfo(boolean flag) {
        Map<String, String> params = new HashMap<>();
        params.put("nickName", adapter.getDatas().get(2).getValue());
        params.put("chineseName", adapter.getDatas().get(3).getValue());
        params.put("birthday", adapter.getDatas().get(4).getValue());
        // Falls back to bean 5's id when bean 6's id is empty: with ids "" and "12", orgId is
        // "12"; with "34" at bean 6, "34" is sent.
        String orgId = TextUtils.isEmpty(adapter.getDatas().get(6).getId()) ? adapter.getDatas().get(5).getId() :
                adapter.getDatas().get(6).getId();
        params.put("orgId", orgId);
        // The literal string "null" in bean 7's id is sent as an empty major.
        params.put("major", "null".equals(adapter.getDatas().get(7).getId())
                ? "" : adapter.getDatas().get(7).getId());
        params.put("userType", String.valueOf(DorraliaPrefs.getPref().getUserType()));
        HttpUtils.execPostReq(this, "/user/updateUserInfo", params,
                new JsonCallback<LzyResponse<Void>>(this, flag) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // The cached login model is read, given the nick name from bean 2 and stored back
                // under the same key.
                LoginModule model = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
                model.setNickName(adapter.getDatas().get(2).getValue());
                DorraliaPrefs.getPref().putModel("login_model", model);
                Toastor.showToast(response.body().resMsg);
                // RESULT_OK is set before going back, so the screen that opened this one receives
                // it in its onActivityResult.
                mwf.get().setResult(Activity.RESULT_OK);
                mwf.get().onBackPressed();
            }

            @Override
            public void onErrorSub(Response<LzyResponse<Void>> response) {
                // Row values are left as entered, so the user can tap save again.
                Toastor.showToast("资料修改失败,请稍后再试");
            }
        });
    }

    private void setupViews() {
        // Pull-to-refresh is turned off; the list is static apart from the save footer.
        xRecyclerView.setLayoutManager(new LinearLayoutManager(mwf.get(), LinearLayoutManager.VERTICAL, false));
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setAdapter(adapter);
        xRecyclerView.setFootView(footer, new XCusterCallBack());
        // Taps are routed by position to setupItemEvent, which opens the matching picker.
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                setupItemEvent(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * 各单项的选择事件
     */
    private void setupItemEvent(int position) {
        // A tapped position p stands for bean p-1, matching the 1-based pos that setItemValue
        // takes: 6 is the school row (bean 5), 7 the faculty row (bean 6) and 8 the major row
        // (bean 7). Each picker is started with its own request code and answers in
        // onActivityResult.
        if (position == 1) {
            selectItemDialog();
        } else if (position == 5) {
            // 选择生日
            showDateSelect(position);
        } else if (position == 6) {
            // 选择学校
            JumpUtils.entryJunior(mwf.get(), "选择学校", FragSelctSchool.class,
                    new int[]{REQUEST_COLLEGE_CODE});

        } else if (position == 7) {
            // 选择院系
            String orgId = adapter.getDatas().get(position - 2).getId();
            // The faculty picker needs the school's org id under flag_data, which
            // FragSelectFaculty sends as its orgId query parameter.
            if (!TextUtils.isEmpty(orgId)) {
                Bundle bundle = new Bundle();
                bundle.putString("flag_data", orgId);
                JumpUtils.entryJunior(mwf.get(), "选择院系", FragSelectFaculty.class, bundle,
                        new int[]{REQUEST_FACULTY_CODE});
            } else {
                // With no school id, bean 6's id decides: if it is empty too, the user is asked to
                // pick a school, otherwise getSchoolId fetches the org id into bean 5 and opens
                // the faculty picker.
                if (TextUtils.isEmpty(adapter.getDatas().get(position - 1).getId())) {
                    Toastor.showToast("请先选择院校");
                } else {
                    getSchoolId(position - 2);
                }
            }
        } else if (position == 8) {
            // 选择专业
            JumpUtils.entryJunior(mwf.get(), "选择专业", FragSelectMajor.class,
                    new int[]{REQUEST_MAJOR_CODE});
        }
    }

    /**
     * Sends a GET with no params for the current user's org, stores its id as a string in bean
     * pos, and then opens the faculty picker with the same id.
     */
    private void getSchoolId(final int pos) {
        Map<String, String> params = new HashMap<>();
        HttpUtils.execGetReq(this, "/department/find_org_by_userId", params,
                new JsonCallback<LzyResponse<CityEntity>>(this, true) {
            @Override
            public void onSuccess(Response<LzyResponse<CityEntity>> response) {
                String college = String.valueOf(response.body().rows.getId());
                adapter.getDatas().get(pos).setId(college);
                Bundle bundle = new Bundle();
                bundle.putString("flag_data", college);
                JumpUtils.entryJunior(mwf.get(), "选择院系", FragSelectFaculty.class, bundle,
                        new int[]{REQUEST_FACULTY_CODE});
            }
        });

    }


    private void selectItemDialog() {
    }

    private void showDateSelect(final int pos) {
    }


    /**
     * pos is 1-based. The row is updated only when its value differs from the entity's name. The
     * next emptyNum rows then get their id and value cleared, so choices that depend on this row
     * are reset. Requires pos-1+emptyNum < size.
     */
    private void setItemValue(int pos, CityEntity entity, int emptyNum) {
        pos = pos - 1;
        MyAccountBean bean = adapter.getDatas().get(pos);
        if (!TextUtils.equals(bean.getValue(), entity.getName())) {
            bean.setValue(entity.getName());
            bean.setId(String.valueOf(entity.getId()));
            adapter.getDatas().set(pos, bean);
            // Example: a school result calls this with pos 6 and emptyNum 2, so bean 5 gets the
            // school and beans 6 and 7 (faculty and major) are cleared.
            for (int i = 1; i <= emptyNum; i++) {
                MyAccountBean item = adapter.getDatas().get(pos + i);
                item.setId("");
                item.setValue("");
                adapter.getDatas().set(pos + i, item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void setItemValue(int pos, String value) {
        if (pos < 1 || pos >= adapter.getDatas().size()) {
            return;
        }
        pos = pos - 1;
        MyAccountBean bean = adapter.getDatas().get(pos);
        bean.setValue(value);
        adapter.getDatas().set(pos, bean);
        adapter.notifyDataSetChanged();
    }

    /**
     * Each picker has its own code so onActivityResult can tell which row the returned entity
     * belongs to.
     */
    private final int REQUEST_COLLEGE_CODE = 101;
    private final int REQUEST_FACULTY_CODE = 102;
    private final int REQUEST_MAJOR_CODE = 103;
    private final int CROP_IMAGE_CODE = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker leaves all rows unchanged.
        if (requestCode == REQUEST_COLLEGE_CODE && resultCode == Activity.RESULT_OK) {
            // Every picker returns the tapped CityEntity under "data"; FragSelectBase sets it when
            // an item is clicked.
            CityEntity cityEntity = (CityEntity) data.getSerializableExtra("data");
            setItemValue(6, cityEntity, 2);

        } else if (requestCode == REQUEST_FACULTY_CODE && resultCode == Activity.RESULT_OK) {
            CityEntity cityEntity = (CityEntity) data.getSerializableExtra("data");
            String faculty = cityEntity.getName();
            // A faculty name prefixed with the school name and a dash is shortened for display.
            // With school "A", faculty "A-B" becomes "B", and a faculty named exactly "A" is kept
            // as it is.
            String college = adapter.getDatas().get(5).getValue();
            if (!college.equals(faculty)) {
                String showFaculty = faculty.replace(college + "-", "");
                cityEntity.setName(showFaculty);
            }
            // The faculty goes into bean 6 and clears only the major in bean 7; the major result
            // below clears nothing.
            setItemValue(7, cityEntity, 1);

        } else if (requestCode == REQUEST_MAJOR_CODE && resultCode == Activity.RESULT_OK) {
            CityEntity cityEntity = (CityEntity) data.getSerializableExtra("data");
            setItemValue(8, cityEntity, 0);

        }
    }

}
