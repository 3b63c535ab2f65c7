/*
 * Shows the account security list (phone, email, QQ, WEIXIN and SINA bindings, and password
 * reset), built from one server request, and lets the user act on each row. Rows are appended in a
 * fixed order, so several methods map RecyclerView positions 3, 4 and 5 (list index plus one for
 * the header) to the three platforms. Binding runs as a chain: bindThirdPlatform asks the Umeng
 * share SDK for platform info, umAuthListener stores the platform id in mUid, checkBindState asks
 * the server for the binding state, and then either mobileBindThird runs or a dialog is shown.
 * Unbinding posts directly and then updates the row. onResume picks up a phone number that the
 * verification screen saved to preferences.
 */
package cn.dorralia.mooc.fragment;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorralia.library.common.StringHelper;
import cn.dorralia.mooc.R;
import cn.dorralia.mooc.model.AccountSafeModel;
import cn.dorralia.mooc.model.LzyResponse;
import cn.dorralia.mooc.model.MyAccountBean;
import cn.dorralia.mooc.net.HttpUtils;
import cn.dorralia.mooc.net.JsonCallback;
import cn.dorralia.mooc.net.DorraliaPrefs;
import cn.dorralia.mooc.utils.DialgUtils;
import cn.dorralia.mooc.utils.JumpUtils;
import cn.dorralia.mooc.utils.Toastor;
import cn.dorralia.mooc.views.rvbase.CommonAdapter;
import cn.dorralia.mooc.views.rvbase.MultiItemTypeAdapter;
import cn.dorralia.mooc.views.rvbase.base.ViewHolder;

import com.lzy.okgo.model.Response;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 安全设置
 */
public class FragAccountSafety extends FragBaseRecy {


    /**
     * Backs the list. Its data index is one less than the RecyclerView position, which is why the
     * handlers subtract one to read a row and use the position itself to notify.
     */
    private CommonAdapter<MyAccountBean> adapter;
    /**
     * Platform user id from the last successful auth callback: openid for QQ and uid for the
     * others. It is sent as userName in the bind check and the bind request, so both must run
     * after onComplete has set it.
     */
    private String mUid;
    /**
     * Latest confirmation dialog. It is kept in a field so the cancel buttons can dismiss it, and
     * each new prompt replaces it with a new instance.
     */
    private CommDialog mDialog;
    /**
     * RecyclerView position of the last clicked row, counting the header.
     */
    private int mPos;
    /**
     * Name of the last clicked row. It picks the action in the click switch and is inserted into
     * the unbind prompt.
     */
    private String text;
    /**
     * Mobile number from the server. onResume replaces it when verification saved a different one.
     * When it is empty, third-party binding is blocked, and its value is sent as mobileNum.
     */
    private String mMobile;
    private String mEmail;


    @Override
    public int setFragLayoutId() {
        return R.layout.comm_recycleview;
    }

    @Override
    public void initData() {
        List<MyAccountBean> list = new ArrayList<>();
        // Starts empty. Rows are added only by loadData's success callback.
        adapter = new CommonAdapter<MyAccountBean>(getActivity(), R.layout.item_account_safety, list) {


            @Override
            protected void setListener(final ViewGroup parent, final ViewHolder viewHolder, int viewType) {
                super.setListener(parent, viewHolder, viewType);
                viewHolder.getView(R.id.my_account_value).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            int position = viewHolder.getAdapterPosition();
                            mOnItemClickListener.onItemClick(v, viewHolder, position);
                        }
                    }
                });
            }


            @Override
            protected void convert(ViewHolder holder, MyAccountBean accountBean, int position) {
                TextView subject = (TextView) holder.getView(R.id.my_account_key);
                subject.setText(accountBean.getName());
                TextView et = (TextView) holder.getView(R.id.my_account_value);
                et.setText(accountBean.getValue());
                if (position == 6) {
                    et.setVisibility(View.INVISIBLE);
                    holder.getView(R.id.my_account_img).setVisibility(View.VISIBLE);
                }
            }
        };
        // The first load passes false; the retry from the error view passes true.
        loadData(false);
    }

    private void loadData(boolean clearCache) {
        // Posts an empty parameter map. On success it stores mobile and email in preferences and
        // appends one row per entry of the table below.
        HttpUtils.execPostReq(this, "/user/get_user_safe_info", new HashMap<>(), new JsonCallback<LzyResponse<AccountSafeModel>>(this, clearCache) {
            @Override
            public void onSuccess(Response<LzyResponse<AccountSafeModel>> response) {
                mEmail = response.body().rows.getEmail();
                mMobile = response.body().rows.getMobile();
                DorraliaPrefs.getPref().putString("mobile", mMobile);
                DorraliaPrefs.getPref().putString("email", mEmail);

                // This order fixes the positions used elsewhere: phone, email, QQ, WEIXIN, SINA
                // and reset sit at list indices 0 to 5, so view positions 3, 4 and 5 are the three
                // platforms. Phone and email are masked, or show unverified when empty. A platform
                // shows bound when its id in the response is non-empty.
                String maps[][] = {
                        {"手机号", TextUtils.isEmpty(mMobile) ? "未验证" : StringHelper.setHidePhone(mMobile)},
                        {"邮箱", TextUtils.isEmpty(mEmail) ? "未验证" : StringHelper.setHideEmail(mEmail)},
                        {"绑定QQ", TextUtils.isEmpty(response.body().rows.getQq()) ? "未绑定" : "已绑定"},
                        {"绑定微信", TextUtils.isEmpty(response.body().rows.getWeixin()) ? "未绑定" : "已绑定"},
                        {"绑定微博", TextUtils.isEmpty(response.body().rows.getSina()) ? "未绑定" : "已绑定"},
                        {"重置密码", ""},
                };

                // Rows are appended to the adapter's existing list, followed by one full refresh.
                for (String[] map : maps) {
                    MyAccountBean model = new MyAccountBean();
                    model.setName(map[0]);
                    model.setValue(map[1]);
                    adapter.getDatas().add(model);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<LzyResponse<AccountSafeModel>> response) {
                super.onError(response);
                // On failure an error view is shown, and tapping it reloads the data.
                setErrorView("点击重新加载", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData(true);
                    }
                });
            }
        });
    }

    @Override
    public void setupView(View view) {
        super.setupView(view);
        // Pull-to-refresh is off, so the list reloads only through the error view's retry.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, final int position) {
                // The view position is stored so mobileBindThird can fall back to it. Subtracting
                // one gives the list index: a tap on the QQ row arrives as 3 and reads index 2.
                mPos = position;
                MyAccountBean item = adapter.getDatas().get(position - 1);
                text = item.getName();
                // Switches on the displayed row name, so these labels must match the ones built in
                // loadData.
                switch (text) {
                    case "手机号":
                        // 安全验证,手机号
                        JumpUtils.entryJunior(getActivity(), "安全验证", SafetyVerifyFragment.class);
                        break;
                    case "邮箱":
                        Toastor.showToast("此功能还没开通");
                        break;
                    case "绑定QQ":
                    case "绑定微信":
                    case "绑定微博":
                        // The row's value decides the direction. A bound platform gets a
                        // confirm-unbind dialog. An unbound one is bound only when a mobile number
                        // is known; otherwise the dialog offers the verification screen instead.
                        if (item.getValue().equals("已绑定")) { // 如果绑定了要解绑
                            mDialog = new CommDialog();
                            mDialog.setDialogLayout(R.layout.common_dialog_layout)
                                    .setItemText(R.id.tvPrompt, String.format("是否解除%s号 ？", text))
                                    .setClickListener(R.id.btCancel, "取消", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mDialog.dismiss();
                                        }
                                    })
                                    .setClickListener(R.id.btSure, "确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            unbindThirdPlatform(position);
                                        }
                                    }).show(getFragmentManager(), "tag");
                        } else {
                            if (!StringHelper.isEmpty(mMobile)) {
                                bindThirdPlatform(position);
                            } else {
                                mDialog = new CommDialog();
                                mDialog.setDialogLayout(R.layout.common_dialog_layout)
                                        .setItemText(R.id.tvPrompt, "你好，使用第三方帐号登录App无法绑定第三方帐号，如果需要请先验证手机号码 !")
                                        .setClickListener(R.id.btCancel, "取消", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                mDialog.dismiss();
                                            }
                                        })
                                        .setClickListener(R.id.btSure, "确定", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // 编辑手机
                                                JumpUtils.entryJunior(getActivity(), "安全验证", SafetyVerifyFragment.class);
                                            }
                                        }).show(getFragmentManager(), "tag");
                            }
                        }
                        break;
                    case "重置密码":
                        // 重置密码
                        JumpUtils.entryJunior(getActivity(), "重置密码", ResetPasswordFragment.class);
                        break;
                }
            }

            @Override
            public boolean onItemLongClick(final View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

    }

    /**
     * Receives the results of bindThirdPlatform's platform info request. A loading dialog is shown
     * when it starts and hidden on completion, error or cancel.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            DialgUtils.getDialg().showDialg(FragAccountSafety.this);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Each branch reads the platform's own id key, stores the nickname under a
            // per-platform preference key and starts the server bind check, then hides the loading
            // dialog. The check itself completes asynchronously afterwards.
            switch (platform) {
                case QQ:
                    mUid = data.get("openid");
                    DorraliaPrefs.getPref().putString("nickName_qq", data.get("name"));
                    checkBindState(platform);
                    DialgUtils.getDialg().dissDialog();
                    break;
                case WEIXIN:
                    mUid = data.get("uid");
                    DorraliaPrefs.getPref().putString("nickName_weixin", data.get("name"));
                    checkBindState(platform);
                    DialgUtils.getDialg().dissDialog();
                    break;
                case SINA:
                    mUid = data.get("uid");
                    DorraliaPrefs.getPref().putString("nickName_sina", data.get("name"));
                    checkBindState(platform);
                    DialgUtils.getDialg().dissDialog();
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            DialgUtils.getDialg().dissDialog();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            DialgUtils.getDialg().dissDialog();
        }
    };

    /**
     * Maps the view position to loginType: 3 is qq, 4 is weixin and 5 is sina, matching the row
     * order in loadData. The row changes to unbound only in the success callback.
     */
    private void unbindThirdPlatform(final int position) {
        String loginType = null;
        if (position == 3) {
            loginType = "qq";
        } else if (position == 4) {
            loginType = "weixin";
        } else if (position == 5) {
            loginType = "sina";
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("loginType", loginType);
        HttpUtils.execPostReq(this, "/user/outthird", params, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // position - 1 is the list index, and position itself is the view position to
                // notify.
                MyAccountBean item = adapter.getDatas().get(position - 1);
                String value = "未绑定";
                item.setValue(value);
                adapter.getDatas().set(position - 1, item);
                adapter.notifyItemChanged(position);
                Toastor.showToast(response.body().resMsg);
            }
        });
    }


    /**
     * Uses the same position mapping as unbind, this time to SHARE_MEDIA. The result does not come
     * back here; it arrives in umAuthListener, which continues the chain.
     */
    private void bindThirdPlatform(final int position) {
        SHARE_MEDIA platform = null;
        if (position == 3) {
            platform = SHARE_MEDIA.QQ;
        } else if (position == 4) {
            platform = SHARE_MEDIA.WEIXIN;
        } else if (position == 5) {
            platform = SHARE_MEDIA.SINA;
        }
        UMShareAPI mShareAPI = UMShareAPI.get(getActivity());
        mShareAPI.getPlatformInfo(getActivity(), platform, umAuthListener);
    }


    /**
     * Sends the mobile number, platform type and platform id. The reply's total picks the next
     * step: 0 binds directly, 1 asks whether to bind anyway, and 2 reports that the platform
     * account is bound elsewhere. Any other total does nothing.
     */
    private void checkBindState(final SHARE_MEDIA platform) {
        String loginType = null;
        if (platform == SHARE_MEDIA.QQ) {
            loginType = "qq";
        } else if (platform == SHARE_MEDIA.SINA) {
            loginType = "sina";
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            loginType = "weixin";
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("mobileNum", mMobile);
        params.put("loginType", loginType);
        params.put("userName", mUid);
        HttpUtils.execPostReq(this, "/user/checkMobileBindThirdState", params, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                if (response.body().total == 0) {
                    mobileBindThird(platform);
                } else if (response.body().total == 2) {
                    showBindDialog(platform);
                } else if (response.body().total == 1) {
                    showRegisterDialog(platform);
                }
            }
        });
    }

    /**
     * 第三方账号已注册了app账号时, 询问是否继续绑定
     */
    private void showRegisterDialog(final SHARE_MEDIA platform) {
        // Maps the platform to its display label for the prompt. Confirming runs the same bind
        // request as a total of 0 would.
        String text = null;
        if (platform == SHARE_MEDIA.QQ) {
            text = "QQ";
        } else if (platform == SHARE_MEDIA.SINA) {
            text = "微博";
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            text = "微信";
        }

        mDialog = new CommDialog();
        mDialog.setDialogLayout(R.layout.common_dialog_layout)
                .setItemText(R.id.tvPrompt, "检测到该" + String.format("%s号码", text) + "已经注册了app账号，是否继续绑定 ?")
                .setClickListener(R.id.btCancel, "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialog.dismiss();
                    }
                })
                .setClickListener(R.id.btSure, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mobileBindThird(platform);
                    }
                }).show(getFragmentManager(), "tag");
    }


    /**
     * 手机绑定第三方账号
     */
    private void mobileBindThird(final SHARE_MEDIA platform) {
        // Same platform-to-loginType mapping as checkBindState, with the same mobile and platform
        // id parameters.
        String loginType = null;
        if (platform == SHARE_MEDIA.QQ) {
            loginType = "qq";
        } else if (platform == SHARE_MEDIA.SINA) {
            loginType = "sina";
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            loginType = "weixin";
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("mobileNum", mMobile);
        params.put("loginType", loginType);
        params.put("userName", mUid);
        // The row comes from the platform rather than from the click, because this runs after the
        // asynchronous auth and check. mPos is used only when the platform matches none of the
        // three. For example, WEIXIN gives 4, which is list index 3.
        final int pos = platform == SHARE_MEDIA.QQ ? 3 : platform == SHARE_MEDIA.WEIXIN ? 4
                : platform == SHARE_MEDIA.SINA ? 5 : mPos;
        HttpUtils.execPostReq(this, "/user/mobileBindThird", params, new JsonCallback<LzyResponse<Void>>(this) {
            @Override
            public void onSuccess(Response<LzyResponse<Void>> response) {
                // pos is the view position of the platform's row. The list index is pos - 1, and
                // the notify uses the view position.
                MyAccountBean item = adapter.getDatas().get(pos - 1);
                // Prints the row's name and its old value to standard output before the value
                // changes.
                System.out.println(String.format("key ==> %s, value==> %s", item.getName(), item.getValue()));
                String value = "已绑定";
                item.setValue(value);
                adapter.getDatas().set(pos - 1, item);
                adapter.notifyItemChanged(pos);
                Toastor.showToast(response.body().resMsg);
            }
        });

    }

    /**
     * 提示该第三方账号已绑定到另一个账号，需先解绑
     */
    private void showBindDialog(SHARE_MEDIA platform) {
        // Maps the platform to its display label. The prompt-only layout is used with no buttons
        // wired here, so the dialog is just a notice.
        String text = null;
        if (platform == SHARE_MEDIA.QQ) {
            text = "QQ";
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            text = "微信";
        } else if (platform == SHARE_MEDIA.SINA) {
            text = "微博";
        }
        // A fresh dialog is shown without being stored in mDialog.
        new CommDialog().setDialogLayout(R.layout.common_dialog_prompt_layout)
                .setItemText(R.id.tvPrompt, "检测到该" + String.format("%s号码", text) + "已经绑定到另一个账号，如果需要绑定到当前app账号，请先解绑 !")
                .show(getFragmentManager(), "tag");
    }


    @Override
    public void onResume() {
        super.onResume();
        // 绑定手机号码后
        String phone = DorraliaPrefs.getPref().getString("phone_verifyPhoneFrag");
        if (!StringHelper.isEmpty(phone) && !StringHelper.equals(mMobile, phone)) {
            List<MyAccountBean> list = adapter.getDatas();
            // Finds the phone row by its label rather than by a fixed index, and stops at the
            // first match.
            for (int i = 0; i < list.size(); i++) {
                MyAccountBean bean = list.get(i);
                if ((bean.getName()).equals("手机号")) {
                    bean.setValue(StringHelper.setHidePhone(phone));
                    mMobile = phone;
                    adapter.getDatas().set(i, bean);
                    // Adds one to turn the list index into the view position. The phone row at
                    // index 0 is notified at position 1.
                    adapter.notifyItemChanged(i + 1);
                    break;
                }

            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
