/*
 * Holds account security details: mobile, email and the three linked social ids. All are read
 * through getters only, and an empty social value means that account is not linked.
 */
package cn.dorralia.mooc.model;

/**
 * description：账号安全信息：手机、邮箱，qq/weixin/sina 为空即未绑定
 */
public class AccountSafeModel {

    private String mobile;
    private String email;
    private String qq;
    private String weixin;
    private String sina;

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getQq() {
        return qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public String getSina() {
        return sina;
    }
}
