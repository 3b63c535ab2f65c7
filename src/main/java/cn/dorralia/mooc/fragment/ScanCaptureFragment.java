/*
 * Takes the scanned QR text from the "flag_data" argument and routes it three ways: a group-join
 * link, a direct 3D resource id, or any other text. Any other text is posted to the preview type
 * lookup. For that lookup path, the reply's visit state decides whether login or a lesson-rights
 * check runs first, then afterAuthLogic opens the page for the resource type, and some types need
 * one more request. The fields url, map, dataType and catalogId carry the scan between these steps
 * and across the login round trip that onActivityResult resumes. Paths that finish normally close
 * this screen through the host activity, usually with onBackPressed.
 */
package cn.dorralia.mooc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.dorralia.library.base.BaseFragment;
import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.activity.Unity3DActivity;
import cn.dorralia.mooc.cInterface.IDataCallback;
import cn.dorralia.mooc.entities.BookEntity;
import cn.dorralia.mooc.model.CourseClassifyModel;
import cn.dorralia.mooc.model.ExerciseModel;
import cn.dorralia.mooc.model.LzyRespOther;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.Product3DResModel;
import cn.dorralia.mooc.model.ScanDetailModel;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.DataAuthUtils;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.utils.OkLogger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScanCaptureFragment extends BaseFragment {
    /**
     * Parameters of the type lookup, holding the scanned url. getResId, getProduct and getChapter
     * post this same map again, so it must still hold that url when they run. joinGroupByQr
     * replaces it, but that path never reaches them.
     */
    private Map<String, String> map;
    private String url;
    /**
     * Resource type from the lookup, kept so onActivityResult can resume afterAuthLogic after a
     * login.
     */
    private String dataType;
    /**
     * Catalog id of the scanned resource, kept for the lesson-rights check that onActivityResult
     * repeats after login. It stays null unless the visit state was "1".
     */
    private String catalogId = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getArguments().getString("flag_data");
        // When StringHelper reports the text empty, no request is made and nothing closes the
        // screen.
        if (!StringHelper.isEmpty(url)) {

            // Both id branches take the text after the first '='. For example ".../v_res?id=17"
            // gives resId "17", and a link ending "?groupId=42" gives "42". The group check runs
            // first, so text containing both markers is treated as a group link.
            if (url.contains("?groupId")) {
                String id = url.substring(url.indexOf("=") + 1, url.length());
                joinGroupByQr(id);
            } else if (url.contains("v_res?id=")) {//扫描3D
                String resId = url.substring(url.indexOf("=") + 1, url.length());
                getUnity3D(resId);
            } else {
                //扫描资源详情
                map = new HashMap<>();
                map.put("url", url);
                // An empty rows field in the reply is taken to mean the server knows no such
                // resource.
                HttpUtils.execPostReq(this, HttpUtils.basePreUrl + "/preview/o_qrtype", map, new JsonCallback<LzyResponse<ScanDetailModel>>(this, false) {
                    @Override
                    public void onSuccess(Response<LzyResponse<ScanDetailModel>> response) {
                        // rows carries the resource type, visit state and catalog id that
                        // checkDataAuth reads.
                        if (response.body().rows != null) {
                            ScanDetailModel detailModel = response.body().rows;
                            checkDataAuth(detailModel);
                        } else {
                            // 扫码获取失败
                            notFindResTip();
                        }
                    }
                });
            }
        }
    }

    /**
     * Joins the group with the scanned id, shows the server's message, and closes the scanner on
     * both success and error.
     */
    private void joinGroupByQr(String id) {
        map = new HashMap<>();
        map.put("groupId", id);
        HttpUtils.execPostReq(this, "/group/joinGroup", map, new JsonCallback<LzyResponse<Void>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                Toastor.showLongToast(response.body().resMsg);
                getActivity().onBackPressed();
            }

            @Override
            public void onError(Response<LzyResponse<Void>> response) {
                super.onError(response);
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Visit state "1" needs login plus rights to the resource's chapter, "3" needs login only, and
     * anything else, including "2", opens the resource at once. When login is missing,
     * tipUserLogin gets request code 1 or 3, the same codes onActivityResult tests to continue.
     */
    private void checkDataAuth(ScanDetailModel detailModel) {
        // visitState :1 免登录过滤章节权益,2免登录不过滤,3功能需要登录
        dataType = detailModel.getResType();
        if ("1".equals(detailModel.getVisitState())) {
            DataAuthUtils authLesson = new DataAuthUtils();
            catalogId = String.valueOf(detailModel.getCatalogId());

            if (authLesson.checkHasLogin()) {
                authLesson.checkLessonAuth(this, catalogId, new IDataCallback() {
                    @Override
                    public void onItemClick(Object model) {
                        afterAuthLogic(dataType);
                    }
                });
            } else {
                authLesson.tipUserLogin(this, 1);
            }
        } else if ("3".equals(detailModel.getVisitState())) {
            DataAuthUtils authLesson = new DataAuthUtils();
            if (authLesson.checkHasLogin()) {
                afterAuthLogic(dataType);
            } else {
                authLesson.tipUserLogin(this, 3);
            }
        } else {
            afterAuthLogic(dataType);
        }
    }

    /**
     * 检测授权后逻辑
     */
    private void afterAuthLogic(String resType) {
        Bundle bundle = new Bundle();
        // The scanned url is appended as an encoded query value.
        String url1 = HttpUtils.basePreUrl + "/preview/o_qr?url=" + Uri.encode(url);
        // Types 1, 5, 11, 6, 2 and 3 open a page from url1 and break to the onBackPressed at the
        // end. Types 4 and 7 to 10 start their own request or login and return, leaving the close
        // to their callbacks. An unknown type opens nothing and just closes the scanner, and a
        // null resType throws from the switch.
        switch (resType) {
            case "1"://PDF
            case "5"://HTML
            case "11"://DWF
                bundle.putString("flag_data", url1);
                // PDF, HTML and DWF use entryJunior, while URL pages and video use
                // entryLandJunior.
                JumpUtils.entryJunior(getActivity(), " ", PreviewWebViewFragment.class, bundle);
                break;
            case "6"://URL
                bundle.putString("flag_data", url1);
                JumpUtils.entryLandJunior(getActivity(), " ", PreviewWebViewFragment.class, bundle);
                break;
            case "2"://LIVE
            case "3"://VOD
                bundle.putString("flag_data", url1);
                // Live and on-demand video share FragVideoFull and pass a null title.
                JumpUtils.entryLandJunior(getActivity(), null, FragVideoFull.class, bundle);
                break;
            case "4"://3D
                getUnity();
                return;
            case "7"://7练习
                // Exercises need login. hasLogin gets request code 100, which onActivityResult
                // answers by calling loadExecExam, and until then this screen stays open.
                if (DorraliaPrefs.getPref().hasLogin(getActivity(), 100)) {
                    loadExecExam();
                }
                return;
            case "8"://案例
                loadExecExam();
                return;
            case "9"://产品
                getResId();
                return;
            case "10":
                getChapter();
                return;
        }
        getActivity().onBackPressed();
    }

    /**
     * 提示资源不存在
     */
    private void notFindResTip() {
        Toastor.showLongToast("资源不存在");
        getActivity().onBackPressed();
    }

    /**
     * Fetches a 3D resource by id and hands its model data to Unity3DActivity as one JSON string
     * in the "url_3d" extra. The "title" key gets getName and "name" gets getTitle. The local map
     * shadows the field, so the lookup parameters stay intact.
     */
    private void getUnity3D(String resId) {
        Map<String, String> params = new HashMap<>();
        params.put("resId", resId);
        HttpUtils.execGetReq(this, "/course/get_resource_detail", params, new JsonCallback<LzyResponse<Product3DResModel>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Product3DResModel>> response) {
                Intent intent = new Intent(getActivity(), Unity3DActivity.class);
                Map<String, String> map = new HashMap<>();
                map.put("id", response.body().rows.getId());
                map.put("title", response.body().rows.getName());
                map.put("name", response.body().rows.getTitle());
                map.put("url", response.body().rows.getAndroidUrl());
                map.put("tx", String.valueOf(response.body().rows.getTx()));
                map.put("ty", String.valueOf(response.body().rows.getTy()));
                map.put("tz", String.valueOf(response.body().rows.getTz()));
                map.put("rx", String.valueOf(response.body().rows.getRx()));
                map.put("ry", String.valueOf(response.body().rows.getRy()));
                map.put("rz", String.valueOf(response.body().rows.getRz()));
                map.put("scale", response.body().rows.getScale());
                // JSONObject wraps the string map, so the pose and scale values reach the activity
                // as strings.
                JSONObject jsonObject = new JSONObject(map);
                OkLogger.d("TAG", "getUnity3D: " + jsonObject.toString());
                intent.putExtra("url_3d", jsonObject.toString());
                startActivity(intent);
                // Closing right after startActivity removes the scanner once the 3D view is
                // launched.
                getActivity().onBackPressed();
            }
        });
    }


    /**
     * 跳转产品
     */
    private void getResId() {
        // The product id is read from the reply's total field, not from rows, and passed on to
        // getProduct.
        HttpUtils.execPostReq(this, HttpUtils.basePreUrl + "/preview/o_qr", map, new JsonCallback<LzyResponse<Void>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                int resId = response.body().total;
                getProduct(resId);
            }
        });
    }

    /**
     * 练习案例
     */
    private void loadExecExam() {
        // Posts the raw scanned url as qrUrl to the service named by sonat_old_url. The reply's
        // isSpecial value picks the exercise page or the case page.
        Map<String, String> params = new HashMap<>();
        params.put("qrUrl", url);
        HttpUtils.execPostReq(this, getString(R.string.sonat_old_url) + "/sdinternet/app/product/getProductDeatil.do", params, new JsonCallback<LzyRespOther<ExerciseModel>>(this, false) {
            @Override
            public void onSuccess(Response<LzyRespOther<ExerciseModel>> response) {
                // Any other isSpecial value, or an empty one, opens nothing, but the scanner still
                // closes below.
                if (!StringHelper.isEmpty(response.body().object.getIsSpecial())) {
                    if ("EXERCISE".equals(response.body().object.getIsSpecial())) {//习题
                        Bundle bundle = new Bundle();
                        // The exercise model itself is passed serialized, together with type "1".
                        bundle.putSerializable("mExerciseModule", response.body().object);
                        bundle.putString("exercise", "exercise");
                        bundle.putString("type", "1");
                        JumpUtils.entryJunior(getActivity(), "习题练习", ExerciseFragment.class, bundle);
                    } else if ("CASE".equals(response.body().object.getIsSpecial())) {//案例
                        Bundle bundle = new Bundle();
                        // The case page gets only the part id, under "jieId".
                        bundle.putString("jieId", response.body().object.getPartId());
                        JumpUtils.entryJunior(getActivity(), "案例", GetCaseFragment.class, bundle);
                    }
                }
                getActivity().onBackPressed();
            }

            @Override
            public void onErrorSub(Response<LzyRespOther<ExerciseModel>> response) {
                // Any failure shows a toast and closes the scanner.
                Toastor.showToast("习题,案例走丢了");
                getActivity().onBackPressed();
            }
        });

    }


    /**
     * 跳转产品二维码扫码
     *
     * @param resId
     */
    private void getProduct(int resId) {
        // Sends the lookup again with the same map. The page opens with the id getResId took from
        // total, wrapped in a CourseClassifyModel under "flag_data".
        HttpUtils.execPostReq(this, HttpUtils.basePreUrl + "/preview/o_qr", map, new JsonCallback<LzyResponse<ScanDetailModel>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<ScanDetailModel>> response) {
                Bundle bundle = new Bundle();
                CourseClassifyModel classifyModel = new CourseClassifyModel();
                classifyModel.setId(resId);
                bundle.putSerializable("flag_data", classifyModel);
                JumpUtils.entryJunior(getActivity(), "", FragProductEntry.class, bundle);
                getActivity().onBackPressed();
            }

            @Override
            public void onErrorSub(Response<LzyResponse<ScanDetailModel>> response) {
                super.onErrorSub(response);
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * 跳转章节
     */
    private void getChapter() {
        HttpUtils.execPostReq(this, HttpUtils.basePreUrl + "/preview/o_qr", map, new JsonCallback<LzyResponse<ScanDetailModel>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<ScanDetailModel>> response) {
                if (response.body() != null) {
                    // The local catalogId shadows the field. Both ids come from rows and go into a
                    // BookEntity for FragBookEntry.
                    int bookId = response.body().rows.getBookId();
                    int catalogId = response.body().rows.getCatalogId();
                    Bundle bundle = new Bundle();
                    BookEntity entity = new BookEntity();
                    entity.setBookId(bookId);
                    entity.setCatalogId(catalogId);
                    bundle.putSerializable("flag_data", entity);
                    JumpUtils.entryJunior(getActivity(), "", FragBookEntry.class, bundle);
                    // This path finishes the host activity directly instead of calling
                    // onBackPressed. With a null body neither runs, and the scanner stays open.
                    getActivity().finish();
                }
            }

            @Override
            public void onErrorSub(Response<LzyResponse<ScanDetailModel>> response) {
                super.onErrorSub(response);
                getActivity().onBackPressed();
            }
        });
    }


    /**
     * 跳转3D
     */
    private void getUnity() {
        Map<String, String> params = new HashMap<>();
        params.put("url", url);
        // Packs the reply the same way as getUnity3D, but finds the resource from the scanned url
        // through a GET on the lookup endpoint, and a failure also closes the scanner.
        HttpUtils.execGetReq(this, HttpUtils.basePreUrl + "/preview/o_qr", params, new JsonCallback<LzyResponse<Product3DResModel>>(this, false) {
            @Override
            public void onSuccess(Response<LzyResponse<Product3DResModel>> response) {
                Intent intent = new Intent(getActivity(), Unity3DActivity.class);
                Map<String, String> map = new HashMap<>();
                map.put("id", response.body().rows.getId());
                map.put("title", response.body().rows.getName());
                map.put("name", response.body().rows.getTitle());
                map.put("url", response.body().rows.getAndroidUrl());
                map.put("tx", String.valueOf(response.body().rows.getTx()));
                map.put("ty", String.valueOf(response.body().rows.getTy()));
                map.put("tz", String.valueOf(response.body().rows.getTz()));
                map.put("rx", String.valueOf(response.body().rows.getRx()));
                map.put("ry", String.valueOf(response.body().rows.getRy()));
                map.put("rz", String.valueOf(response.body().rows.getRz()));
                map.put("scale", response.body().rows.getScale());
                JSONObject jsonObject = new JSONObject(map);
                OkLogger.d("TAG", "getUnity3D: " + jsonObject.toString());
                intent.putExtra("url_3d", jsonObject.toString());
                startActivity(intent);
                getActivity().onBackPressed();
            }

            @Override
            public void onErrorSub(Response<LzyResponse<Product3DResModel>> response) {
                super.onErrorSub(response);
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK continues, so a cancelled login leaves the scanner open. The codes match
        // those handed out by hasLogin (100) and tipUserLogin (1 and 3).
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                loadExecExam();
            } else if (requestCode == 1) {//免费章节权益授权
                DataAuthUtils authUtils = new DataAuthUtils();
                // After login, the chapter-rights check still has to pass before the resource
                // opens. It uses the catalogId and dataType saved by checkDataAuth.
                authUtils.checkLessonAuth(this, catalogId, new IDataCallback() {
                    @Override
                    public void onItemClick(Object model) {
                        afterAuthLogic(dataType);
                    }
                });
            } else if (requestCode == 3) {//功能要求登录
                afterAuthLogic(dataType);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same name, so the analytics can pair
        // them.
        MobclickAgent.onPageStart("ScanCaptureFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ScanCaptureFragment");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each HttpUtils call in this class passes this fragment, the same object given to
        // cancelReqest when the screen stops.
        HttpUtils.cancelReqest(this);
    }
}
