/*
 * Holds one city as an indexable, serializable item whose name is also its index field:
 * getFieldIndexBy and getName both read orgName, and setFieldIndexBy and setName both overwrite
 * it.
 */
package cn.dorralia.mooc.views.city;

import java.io.Serializable;

public class CityEntity implements IndexableEntity, Serializable {

    private int id;
    private String orgName;
    private String pinyin;


    public CityEntity() {
    }

    public CityEntity(String orgName) {
        this.orgName = orgName;
    }


    @Override
    public String getFieldIndexBy() {
        return orgName;
    }

    public String getName() {
        return orgName;
    }

    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String orgName) {
        this.orgName = orgName;
    }

    public String getPinyin() {
        return pinyin;
    }

    @Override
    public void setFieldIndexBy(String indexByField) {
        this.orgName = indexByField;
    }

    /**
     * Stores the pinyin passed in through the interface; getPinyin returns it, and it is null
     * until this is called.
     */
    @Override
    public void setFieldPinyinIndexBy(String pinyin) {
        this.pinyin = pinyin;
    }
}
