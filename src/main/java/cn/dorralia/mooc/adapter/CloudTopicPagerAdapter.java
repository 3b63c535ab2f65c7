/*
 * Supplies a ViewPager with one fragment per topic type, using a page count fixed at construction,
 * and takes each tab title from CloudTopicTypeEnum. The user type read from the saved login model
 * picks either the teacher or the student fragment. Both get the page position as topicType and
 * the course id, and student pages also get the semester id.
 */
package cn.dorralia.mooc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.dorralia.mooc.enumtype.CloudTopicTypeEnum;
import cn.dorralia.mooc.fragment.BaseArgumentFragment;
import cn.dorralia.mooc.fragment.CloudTopicHomeworkTestStudentFragment;
import cn.dorralia.mooc.fragment.CloudTopicHomeworkTestTeacherFragment;
import cn.dorralia.mooc.model.LoginModule;
import cn.dorralia.mooc.net.DorraliaPrefs;

import java.util.HashMap;
import java.util.Map;

public class CloudTopicPagerAdapter extends FragmentStatePagerAdapter {
  private final int pageLength;
  private final String courseId;
  private final String semesterId;
  /**
   * Defaults to 1, so a user who is not logged in, or who has no saved login model, gets the
   * teacher fragments.
   */
  private int userType = 1;

  public CloudTopicPagerAdapter(FragmentManager fm, int count, String courseId, String semesterId) {
    super(fm);
    pageLength = count;
    this.courseId = courseId;
    this.semesterId = semesterId;
    LoginModule module = DorraliaPrefs.getPref().getModel("login_model", LoginModule.class);
    if (DorraliaPrefs.getPref().hasLogin() && module != null) {
      userType = module.userType;
    }
  }

  @Override
  public Fragment getItem(int position) {
    Map<String, String> params = new HashMap<>();
    // The page index doubles as the topic type: page 0 asks for topicType "0", page 1 for "1", and
    // so on.
    params.put("topicType", String.valueOf(position));
    params.put("discCourseId", courseId);
    Fragment f;
    // Any user type other than 1 falls through to the student fragment, which also needs the
    // semester id.
    if (userType == 1) {
      f = BaseArgumentFragment.newInstance(CloudTopicHomeworkTestTeacherFragment.class, params, null);
    } else {
      params.put("discSemesterId", semesterId);
      f = BaseArgumentFragment.newInstance(CloudTopicHomeworkTestStudentFragment.class, params, null);
    }
    return f;
  }

  @Override
  public int getCount() {
    return pageLength;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return CloudTopicTypeEnum.getName(position);
  }
}
