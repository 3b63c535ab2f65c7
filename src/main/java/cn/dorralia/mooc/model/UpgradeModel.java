/*
 * Describes an available app upgrade: a code, the update notes, the force flag, the package URL
 * and the version string. It exposes getters only.
 */
package cn.dorralia.mooc.model;

import java.io.Serializable;

public class UpgradeModel implements Serializable {

    private int code;

    public int getCode() {
        return code;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public String getIsForce() {
        return isForce;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public String getVersion() {
        return version;
    }

    private String updateInfo;//更新介绍
    /**
     * This is a String, not a boolean, so callers must compare its text to decide whether the
     * upgrade is forced.
     */
    private String isForce;//改版是否强制
    private String installUrl;//安装包地址
    private String version;
}
