/*
 * Builds a form for publishing a test from a course, paper, target group, time window, duration,
 * passing score and scoring scheme, then posts it to the server. setupView wires each field:
 * course and paper come back from ChooseCommonFragment through onActivityResult, times from a
 * TimePickerDialog through onDateSet, and test type and group from bottom pop-ups filled by
 * network loads. Chosen values live in fields that the publish button checks and pushWork packs
 * into one JSON string under the key "test". A paper and a group can only be chosen after a
 * course, and picking a different course clears both.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.GroupInClassModel;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.SemesterCourseListMode;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.ToastUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTestFragment extends JuniorBaseFrag implements OnDateSetListener {
	/**
	 * Sent unchanged as testNumType; nothing on this screen changes it.
	 */
	private String testNumType = "1";
	private boolean mIsGrade = false;
	/**
	 * Pop-up labels whose index plus one becomes scoreType, so "ABCD" is "1" and the
	 * specific-score entry is "3", matching the default below.
	 */
	private String[] scoreTypes = new String[] { "ABCD", "合格不合格", "具体分数" };
	private EditText edPercent,edPercentA,edPercentB,edPercentC,edTestLong,edWorkName,edWorkDes;
	/**
	 * Sent unchanged as testMadeNum; this screen never edits it.
	 */
	private String testMadeNum = "1" ;
	private String scoreType = "3" ;
	private String mCourseName,mCourseId;
	private String testName,mTestType,mGroupId,mGroupName;
	
	private String passingScore,testLong;
	private String aProportion,bProportion,cProportion,dProportion = "";
	/**
	 * Group names shown in the target pop-up, filled in the same order as list so a clicked
	 * position indexes both.
	 */
	private List<String> groupInClassModels = new ArrayList<String>();
	private TextView tvChooseTestType,tvChooseTarget,tvChooseStartTime,tvChooseEndTime,tvScoreType ;
	private List<String> listTestTypeName = new ArrayList<String>();
	private List<GroupInClassModel> list= new ArrayList<GroupInClassModel>();
	private List<GroupInClassModel> listTestType = new ArrayList<GroupInClassModel>();
	/**
	 * Request codes passed to JumpUtils.entryJunior and matched again in onActivityResult to tell
	 * a course result from a paper result.
	 */
	public static final int REQUEST_CODE_COURSE = 10000;
	public static final int REQUEST_CODE_PAPER = 10001;
	private SemesterCourseListMode courseModel;
	private String mSemesterId,mPaperId;
	private TextView tvChooseCourse;
	private TextView tvChooseWork;
	private SemesterCourseListMode paperModel;
	private LinearLayout llPercentSetting;
	/**
	 * Upper bound of the picker range: 10 × 365 × 86,400,000 = 315,360,000,000 ms, counting every
	 * year as 365 days.
	 */
	private long tenYears = 10L * 365 * 1000 * 60 * 60 * 24L;
	/**
	 * Formats picked times to minute precision; these strings are what the server receives as
	 * startTime and submitTime.
	 */
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Set by whichever time field was tapped, so the single onDateSet callback knows which time to
	 * store.
	 */
	private boolean isStartTime = true;
	private long startTimeMillSeconds,endTimeMillSeconds;
	private String startTime,endTime;
	private ButtomPopupWindow buttomPopupWindowChooseTestType,buttomPopupWindowScoreType,buttomPopupWindowChooseTarget;
	@Override
	public int setFragLayoutId() {
		return R.layout.new_test_fragment;
	}

	@Override
	public void setupView(View view) {
		super.setupView(view);
		// The arguments supply the title and semester id; without them the host activity is
		// finished and no views are wired.
		Bundle bundle = getArguments();
		if (bundle == null) {
			getActivity().finish();
		}else{
			Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
			// API 21 added the theme-aware getDrawable overload; older devices use the
			// one-argument form.
			if (Build.VERSION.SDK_INT >= 21) {
				Drawable drawable = getResources().getDrawable(R.mipmap.back, null);
				toolbar.setNavigationIcon(drawable);
			} else {
				Drawable drawable = getResources().getDrawable(R.mipmap.back);
				toolbar.setNavigationIcon(drawable);
			}
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
			String title = bundle.getString("title");
			TextView tvTitle = (TextView) view.findViewById(R.id.toolbar_title);
			tvTitle.setText(title);
			mSemesterId = bundle.getString("mSemesterId");
			TextView rightMenu = (TextView) view.findViewById(R.id.title_right);
			rightMenu.setText("发布");
			rightMenu.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Values are read at click time, so later edits in these fields are picked up
					// without listeners.
					passingScore = edPercent.getText().toString();
					testName = edWorkName.getText().toString();
					testLong = edTestLong.getText().toString();
					// The start time is not required here; if it was never picked, startTime stays
					// null and its millisecond field stays 0.
					if (TextUtils.isEmpty(mCourseId)
							|| TextUtils.isEmpty(mPaperId)
							|| TextUtils.isEmpty(testName)
							|| TextUtils.isEmpty(passingScore)
							|| TextUtils.isEmpty(mGroupId)
							|| TextUtils.isEmpty(endTime)
							|| TextUtils.isEmpty(testLong)) {
						Toastor.showToast("信息不完整，无法发布");
						return;
					}
					// Only the ABCD scheme needs cut-offs; they must fall from A to C and stay at
					// or under 100, so A=90, B=80, C=60 passes while B=95 with A=90 fails.
					if (TextUtils.equals(scoreType, "1")) {//ABCD
						try {
							aProportion = edPercentA.getText().toString();
							bProportion = edPercentB.getText().toString();
							cProportion = edPercentC.getText().toString();
							int precentA = Integer.parseInt(aProportion);
							int precentB = Integer.parseInt(bProportion);
							int precentC = Integer.parseInt(cProportion);
							if (precentB > precentA || precentC > precentB
									|| precentA > 100 || precentB > 100 || precentC > 100) {
								Toastor.showToast("分数比例设置不正确");
								return;
							}
							pushWork();
						} catch (Exception e) {
							Toastor.showToast("分数比例要为整数");
							return;
						}
					}else{
						// Other schemes clear the cut-offs so values typed under ABCD are not
						// sent.
						aProportion = "";
						bProportion = "";
						cProportion = "";
						dProportion = "";
						pushWork();
					}

				}
			});
			tvChooseCourse = (TextView) view.findViewById(R.id.tvChooseCourse);
			tvChooseCourse.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					bundle.putString("title", "选择课程");
					// The chosen course comes back in onActivityResult under REQUEST_CODE_COURSE.
					JumpUtils.entryJunior(getActivity(), "", ChooseCommonFragment.class, bundle, new int[] { REQUEST_CODE_COURSE });
				}
			});
			tvChooseWork = (TextView) view.findViewById(R.id.tvChooseWork);
			tvChooseWork.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The paper list is scoped to a course, so the course id is passed on and a
					// course is required first.
					if (!TextUtils.isEmpty(mCourseId)) {
						Bundle bundle = new Bundle();
						bundle.putString("mCourseId", mCourseId);
						bundle.putInt("type", 2);
						bundle.putString("title", "选择试卷");
						JumpUtils.entryJunior(getActivity(), "", ChooseCommonFragment.class, bundle, new int[] { REQUEST_CODE_PAPER });
					}else{
						Toastor.showToast("请先选择课程");
					}
				}
			});
			edWorkName = (EditText) view.findViewById(R.id.edWorkName);
			tvChooseStartTime = (TextView) view.findViewById(R.id.tvChooseStartTime);
			tvChooseStartTime.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					isStartTime = true;
					showPickTime();
				}
			});
			tvChooseEndTime = (TextView) view.findViewById(R.id.tvChooseEndTime);
			tvChooseEndTime.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					isStartTime = false;
					showPickTime();
				}
			});
			tvChooseTestType = (TextView) view.findViewById(R.id.tvChooseTestType);
			tvChooseTestType.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Names are cleared and reloaded on each tap; the loaded names replace the
					// pop-up data once the request returns.
					listTestTypeName.clear();
					loadTestType();
					if (buttomPopupWindowChooseTestType == null) {
						buttomPopupWindowChooseTestType = new ButtomPopupWindow(getActivity(), new MultiItemTypeAdapter.OnItemClickListener() {

							@Override
							public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
								// listTestType and listTestTypeName are filled in the same loop,
								// so a position in the pop-up indexes the model list.
								tvChooseTestType.setText(listTestType.get(position).getName());
								mTestType = listTestType.get(position).getId();
								buttomPopupWindowChooseTestType.dismiss();
							}

							@Override
							public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
								return false;
							}
						}, listTestTypeName,0);
					} else {
						buttomPopupWindowChooseTestType.resetData(listTestTypeName);
						buttomPopupWindowChooseTestType.show(1,view);
					}
				}
			});
			tvChooseTarget = (TextView) view.findViewById(R.id.tvChooseTarget);
			tvChooseTarget.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (TextUtils.isEmpty(mCourseId)) {
						Toastor.showToast("请先选择课程");
					}else{
						groupInClassModels.clear();
						loadGroup(mCourseId);
						if (buttomPopupWindowChooseTarget == null) {
							buttomPopupWindowChooseTarget = new ButtomPopupWindow(getActivity(), new MultiItemTypeAdapter.OnItemClickListener() {

								@Override
								public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
									// The text is set twice; the second call, using the model's
									// group name, is what the view shows.
									tvChooseTarget.setText(groupInClassModels.get(position));
									mGroupName = list.get(position).getgName();
									tvChooseTarget.setText(mGroupName);
									// mGroupId is the id sent as groupId when publishing.
									mGroupId = list.get(position).getId();
									buttomPopupWindowChooseTarget.dismiss();
								}

								@Override
								public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
									return false;
								}
							}, groupInClassModels,0);
						} else {
							buttomPopupWindowChooseTarget.resetData(groupInClassModels);
							buttomPopupWindowChooseTarget.show(1,view);
						}
					}
				}
			});
			edTestLong = (EditText) view.findViewById(R.id.edTestLong);
			edWorkDes = (EditText) view.findViewById(R.id.edWorkDes);
			edPercent = (EditText) view.findViewById(R.id.edPercent);
			tvScoreType = (TextView) view.findViewById(R.id.tvScoreType);
			ImageView ivScoreType = (ImageView) view.findViewById(R.id.ivScoreType);
			ivScoreType.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (buttomPopupWindowScoreType == null) {
						buttomPopupWindowScoreType = new ButtomPopupWindow(getActivity(), new MultiItemTypeAdapter.OnItemClickListener() {

							@Override
							public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
								tvScoreType.setText(scoreTypes[position]);
								// Position 0, 1 or 2 becomes "1", "2" or "3"; only position 0
								// (ABCD) shows the cut-off panel.
								scoreType = (position+1)+"";
								if (position == 0) {
									mIsGrade = true;
								}else{
									mIsGrade = false;
								}
								showLlPercentSetting();
								buttomPopupWindowScoreType.dismiss();
							}

							@Override
							public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
								return false;
							}
						}, Arrays.asList(scoreTypes),0);
					} else {
						buttomPopupWindowScoreType.resetData(Arrays.asList(scoreTypes));
						buttomPopupWindowScoreType.show(1,view);
					}
				}
			});
			llPercentSetting = (LinearLayout) view.findViewById(R.id.llPercentSetting);
			// Called once here so the panel starts hidden, since mIsGrade starts false.
			showLlPercentSetting();
			edPercentA = (EditText) view.findViewById(R.id.edPercentA);
			edPercentB = (EditText) view.findViewById(R.id.edPercentB);
			edPercentC = (EditText) view.findViewById(R.id.edPercentC);
		}

	}
	
	/**
	 * Requests the test-type list with no parameters; on a non-empty reply it replaces
	 * listTestType and appends each name to listTestTypeName, then refreshes the pop-up. An empty
	 * or null list leaves the previous models and the cleared names as they are.
	 */
	private void loadTestType( ) {
		Map<String, String> params = new HashMap<>();
		HttpUtils.execGetTwoReq(this,"paperTest/findByPaperPurposeKs", params, new JsonCallback<LzyResponse<List<GroupInClassModel>>>(this, false) {

			@Override
			public void onSuccess(Response<LzyResponse<List<GroupInClassModel>>> response) {
				if (response.body().rows != null && response.body().rows.size() > 0) {
					listTestType.clear();
					listTestType.addAll(response.body().rows);
					for (int i = 0; i < listTestType.size(); i++) {
						listTestTypeName.add(listTestType.get(i).getName());
					}
					// The pop-up is created in the click handler before this reply can arrive, so
					// it exists here.
					buttomPopupWindowChooseTestType.resetData(listTestTypeName);
				}
			}

			@Override
			public void onError(Response<LzyResponse<List<GroupInClassModel>>> response) {
				super.onError(response);
			}
		});
	}
	/**
	 * Shows the A/B/C cut-off inputs only for the ABCD scheme.
	 */
	private void showLlPercentSetting() {
		if (mIsGrade) {
			llPercentSetting.setVisibility(View.VISIBLE);
		}else{
			llPercentSetting.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Opens a date-and-time picker limited to now through ten years ahead; the result arrives in
	 * onDateSet, which this fragment implements through setCallBack(this).
	 */
	private void showPickTime() {

		TimePickerDialog.Builder builder = new TimePickerDialog.Builder();
		builder.setCallBack(this);
		builder.setCancelStringId("取消");
		builder.setSureStringId("确定");
		builder.setTitleStringId("选择时间");
		builder.setYearText(getString(R.string.picker_year));
		builder.setMonthText(getString(R.string.picker_month));
		builder.setDayText(getString(R.string.picker_day));
		builder.setHourText(getString(R.string.picker_hour));
		builder.setMinuteText(getString(R.string.picker_minute));

		builder.setCyclic(false);
		// A fresh now is read for the minimum, maximum and starting value, so past times cannot be
		// chosen.
		builder.setMinMillseconds(System.currentTimeMillis());
		builder.setMaxMillseconds(System.currentTimeMillis() + tenYears);
		builder.setCurrentMillseconds(System.currentTimeMillis());
		builder.setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg));

		builder.setType(Type.ALL); // Type.ALL, Type.YEAR_MONTH, Type.YEAR_MONTH_DAY,Type.MONTH_DAY_HOUR_MIN, Type.HOURS_MINS
		builder.setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color));
		builder.setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg));
		builder.setWheelItemTextSize(12);
		TimePickerDialog mDialogAll = builder.build();
		mDialogAll.show(getFragmentManager(), "all");
	
	}

	/**
	 * Packs the form into JSON and posts it with the saved login token. The only check here is
	 * that start is not after end; with no start picked, startTimeMillSeconds is 0 and any end
	 * passes.
	 */
	private void pushWork() {
		if (startTimeMillSeconds > endTimeMillSeconds) {
			Toastor.showToast("结束时间不得小于开始时间");
			return;
		}
		Map<String, String> map = new HashMap<>();
		try {
			// With org.json, putting a null value removes the key, so unset fields such as
			// testType or startTime are left out of the JSON.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("courseId", mCourseId);
			jsonObject.put("paperId", mPaperId);
			jsonObject.put("testName", testName);
			jsonObject.put("testType", mTestType);
			jsonObject.put("startTime", startTime);
			jsonObject.put("submitTime", endTime);
			jsonObject.put("testLong", testLong);
			jsonObject.put("testMadeNum", testMadeNum);
			jsonObject.put("testNumType", testNumType);
			jsonObject.put("passingScore", passingScore);
			jsonObject.put("scoreType", scoreType);
			jsonObject.put("testRemark", edWorkDes.getText().toString());
			jsonObject.put("aProportion", aProportion);
			jsonObject.put("bProportion", bProportion);
			jsonObject.put("cProportion", cProportion);
			jsonObject.put("dProportion", dProportion);
			jsonObject.put("groupId", mGroupId);
			// The server gets the whole test as one form field named "test" holding the JSON text.
			map.put("test", jsonObject.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The token from the stored login model is put in the URL; with no stored model nothing is
		// sent and no message is shown.
		LoginModule model = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
		if (model != null) {
			String netUrl = String.format("paperTest/testSave?token=%1$s", model.getToken());
			HttpUtils.execPostTwoReq(this, netUrl,map,new JsonCallback<LzyResponse<Object>>(this,true) {

				@Override
				public void onSuccess(Response<LzyResponse<Object>> response) {
					ToastUtils.show(mwf.get(), response.body().resMsg);
					// The server's message is always toasted; only resCode 1 finishes the screen
					// held through mwf.
					if (response.body().resCode == 1) {
						mwf.get().finish();
					}
				}

				@Override
				public void onError(Response<LzyResponse<Object>> response) {
					// On a transport or parse failure the exception message is shown.
					ToastUtils.show(mwf.get(), response.getException().getMessage());
				}
			});
		}
	}
	
	/**
	 * Loads the groups of the given course; on a non-empty reply it replaces list and appends each
	 * group name to groupInClassModels in the same order, then refreshes the target pop-up.
	 */
	private void loadGroup(String mCourseId) {
		Map<String, String> params = new HashMap<>();
		params.put("courseId", mCourseId);
		HttpUtils.execGetTwoReq(this,"spaceBase/findGroupByCourse", params, new JsonCallback<LzyResponse<List<GroupInClassModel>>>(this, false) {

			@Override
			public void onSuccess(Response<LzyResponse<List<GroupInClassModel>>> response) {
				if (response.body().rows != null && response.body().rows.size() > 0) {
					list.clear();
					list.addAll(response.body().rows);
					for (int i = 0; i < list.size(); i++) {
						groupInClassModels.add(list.get(i).getgName());
					}
					buttomPopupWindowChooseTarget.resetData(groupInClassModels);
				}
			}

			@Override
			public void onError(Response<LzyResponse<List<GroupInClassModel>>> response) {
				super.onError(response);
			}
		});
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled choices are ignored, leaving earlier selections as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_COURSE:
				courseModel = (SemesterCourseListMode) data.getSerializableExtra("courseModel");
				if (courseModel != null) {
					mCourseName = courseModel.getcName();
					// Paper and group belong to a course, so switching to a different course
					// clears both ids and resets their labels; choosing the same course again
					// keeps them.
					if (!TextUtils.equals(courseModel.getcId(), mCourseId)) {
						mPaperId = null;
						mGroupId = null;
						tvChooseWork.setText("请选择");
						tvChooseTarget.setText("请选择");
					}
					mCourseId = courseModel.getcId();
					tvChooseCourse.setText(mCourseName);
				}
				break;
			case REQUEST_CODE_PAPER:
				paperModel = (SemesterCourseListMode) data.getSerializableExtra("paperModel");
				if (paperModel != null) {
					// The paper id is what pushWork sends as paperId; the name is only displayed.
					mPaperId = paperModel.getId();
					String mPaperName = paperModel.getPaperName();
					tvChooseWork.setText(mPaperName);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
		// isStartTime was set by the tapped field; both the millisecond value used for ordering
		// and the formatted string sent to the server are stored.
		if (isStartTime) {
			startTimeMillSeconds = millseconds;
			startTime = getDateToString(millseconds);
			tvChooseStartTime.setText(startTime);
		}else{
			endTimeMillSeconds = millseconds;
			endTime = getDateToString(millseconds);
			tvChooseEndTime.setText(endTime);
		}
		
	}
	/**
	 * Formats epoch milliseconds with sf in the device's default time zone.
	 */
	public String getDateToString(long time) {
		Date d = new Date(time);
		return sf.format(d);
	}

}
