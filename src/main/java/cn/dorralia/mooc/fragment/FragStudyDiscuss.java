/*
 * Collects the fields for creating a group and submits them. setupView reads the "flag_data"
 * argument into groupType and builds one labelled text row per field: three for type 1, two for
 * type 2. Typing writes straight into each row's MyAccountBean. The last row is read-only and gets
 * its course from FragGroupAddLesson through onActivityResult. The view held in cancel, labelled
 * 确认, checks that every row has a value and calls createGroup. A successful create shows a dialog
 * with the group's dynamic code and closes the screen with RESULT_OK; the view held in sure just
 * closes it.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.MyAccountBean;
import cn.dorralia.mooc.model.createGroupModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragStudyDiscuss extends JuniorBaseFrag {
    /**
     * Request code passed to FragGroupAddLesson so onActivityResult can pick out the
     * course-selection result.
     */
    private static final int REQUEEST_CODE = 0x0065;
    /**
     * Rows of the form, shared by the adapter, the validation loop, createGroup and
     * onActivityResult. initdata fills them once in setupView.
     */
    private final List<MyAccountBean> beanList = new ArrayList<>();
    private XRecyclerView mRecyview;
    /**
     * Set from the arguments in initdata; 1 and 2 are the only values that add rows.
     */
    private int groupType = -1;


    @Override
    public int setFragLayoutId() {
        return R.layout.frag_study_discuss;
    }

    @Override
    public void initViews(View sender) {
        mRecyview = (XRecyclerView) sender.findViewById(R.id.comm_recycle_list);

        mRecyview.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
        mRecyview.setPullRefreshEnabled(false);
        mRecyview.setLoadingMoreEnabled(false);
        final TextView cancel = (TextView) sender.findViewById(R.id.btCancel);
        cancel.setText("确认");
        final TextView sure = (TextView) sender.findViewById(R.id.btSure);
        sure.setText("取消");


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stops at the first empty row. For example, an empty "群名称:" row gives a toast
                // starting with "群名称", because the colon is stripped.
                for (MyAccountBean bean : beanList) {
                    if(TextUtils.isEmpty(bean.getValue())){
                        Toastor.showToast(bean.getName().replace(":","")+"不能为空,请填写");
                        return;
                    }
                }

                createGroup();

            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                foldKeyboard();
                getActivity().onBackPressed();
            }
        });
    }

    private void createGroup(){
        Map<String, String> param=new HashMap<>();
        // Type 2 rows are [group name, course], so the name comes from row 0 and the course id
        // from row 1. Type 1 has a leading class-name row, sent as nickName, which shifts both to
        // rows 1 and 2.
        String name=beanList.get(0).getValue();
        String rc=beanList.get(1).getId();
        if(groupType==1){
            param.put("nickName",beanList.get(0).getValue());
            name=beanList.get(1).getValue();
            rc=beanList.get(2).getId();
        }

        param.put("gName",name);
        param.put("relationCource",rc);
        param.put("groupType",String.valueOf(groupType));
        // A GET request, so the fields go as query parameters.
        HttpUtils.execGetReq(this, "/group/create_group", param, new JsonCallback<LzyResponse<createGroupModel>>(this) {

            @Override
            public void onSuccess(Response<LzyResponse<createGroupModel>> response) {
                showSuccDlg(response);
            }
        });



    }
    /**
     * Builds an HTML message that shows the dynamic code from the response in orange, rendered
     * through setHtmlItemText.
     */
    private void showSuccDlg(Response<LzyResponse<createGroupModel>> response){

        StringBuffer incomeText = new StringBuffer();
        incomeText.append("创建成功").append("<br>").append("群动态码").append("<font color='#FF9600'>")
                .append(response.body().rows.getDynamicCode()).append("</font>");

        CommDialog dialog = new CommDialog().setDialogLayout(R.layout.view_dialg_tip)
                .setHtmlItemText(R.id.view_dialg_text, incomeText.toString())
                .setClickListener(R.id.view_dialg_close, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        foldKeyboard();
                        Activity activity = getActivity();
                        // The fragment can be detached by the time the dialog closes; getActivity
                        // is then null and nothing is done.
                        if (activity != null) {
                            activity.setResult(Activity.RESULT_OK);
                            activity.onBackPressed();
                        }
                    }
                });
        dialog.show(getFragmentManager(), "createSucc");
    }
    @Override
    public void setupView(View sender) {
        initdata(beanList);
        // size is fixed when the adapter is built; convert uses it to pick out the row bound at
        // that position.
        final int size=beanList.size();
        final CommonAdapter<MyAccountBean> mAdapter= new CommonAdapter<MyAccountBean>(getActivity(),R.layout.item_study_discuss,beanList) {



            // Adds a click handler to the add-lesson button. It reports through the adapter's item
            // click listener with the button itself as the view, which is how onItemClick tells it
            // apart by id.
            @Override
            protected void setListener(final ViewGroup parent, final ViewHolder viewHolder, int viewType) {

                super.setListener(parent, viewHolder, viewType);
                viewHolder.getView(R.id.item_add_lesson).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null){
                            int pos = viewHolder.getAdapterPosition();
                            mOnItemClickListener.onItemClick(v, viewHolder, pos);
                        }
                    }
                });
            }

            @Override
            protected void convert(ViewHolder holder, final MyAccountBean accountBean, int position) {
                final TextView title=(TextView)holder.getView(R.id.item_text_group);
                title.setText(accountBean.getName());
                final EditText val=(EditText)holder.getView(R.id.item_edit_group);
                // A recycled EditText still carries the watcher of the bean it showed before.
                // Removing it first keeps the setText below from writing this bean's text into the
                // previous bean.
                if (val.getTag() instanceof TextWatcher) {
                    val.removeTextChangedListener((TextWatcher)val.getTag());
                }

                String txt=accountBean.getValue();
                // An empty value shows the bean's hint instead of setting text.
                if(TextUtils.isEmpty(txt)){
                    val.setHint(accountBean.getHintVal());
                }else {
                    val.setText(txt);
                }
                TextWatcher watcher=new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        accountBean.setValue(editable.toString());
                    }
                };
                val.addTextChangedListener(watcher);
                // The watcher is kept in the tag so the next bind of this view can remove it.
                val.setTag(watcher);
                // The row whose position equals size is the course row. It cannot be typed into
                // and shows the button that opens the course picker.
                if(position==size){
                    val.setEnabled(false);
                    holder.getView(R.id.item_add_lesson).setVisibility(View.VISIBLE);
                }else {
                    val.setEnabled(true);
                    holder.getView(R.id.item_add_lesson).setVisibility(View.INVISIBLE);
                }


            }

        };
        mRecyview.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Only clicks routed from the add-lesson button carry this id; plain row clicks
                // are ignored.
                if(view.getId()==R.id.item_add_lesson){
                    JumpUtils.entryJunior(getActivity(), "课程名称", FragGroupAddLesson.class, new int[]{REQUEEST_CODE});
                }



            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

                return false;
            }
        });

    }
    private void initdata(List<MyAccountBean> list){
       // Any groupType other than 1 or 2 adds no rows.
       groupType= getArguments().getInt("flag_data");
        if(groupType==1){
            String[] textArray=new String[]{"班级名称:","群名称:","关联课程:"};
            initGroupData(list,textArray);
        }else if(groupType==2){
            String[] textArray=new String[]{"群名称:","关联课程:"};
            initGroupData(list,textArray);
        }
    }
    private void initGroupData(List<MyAccountBean> list,String[] textArray){

        for (String s : textArray) {
            final MyAccountBean bean = new MyAccountBean();
            bean.setName(s);
            list.add(bean);
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picked CourseClassifyModel arrives under "flag_data". Its id and name go into the
        // last row, the course row, and createGroup sends that id as relationCource.
        if (requestCode == REQUEEST_CODE && resultCode == Activity.RESULT_OK) {
            CourseClassifyModel model =
                    (CourseClassifyModel) data.getSerializableExtra("flag_data");
            int lastPos=beanList.size()-1;
            beanList.get(lastPos).setId(String.valueOf(model.getId()));
            beanList.get(lastPos).setValue(model.getcName());
            mRecyview.getAdapter().notifyDataSetChanged();
        }

    }


}
