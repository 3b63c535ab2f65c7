/*
 * Contract for list items that are indexed by a string field and by its pinyin.
 */
package cn.dorralia.mooc.views.city;

/**
 * 若实现该接口 则对象作为 indexadapter 的数据源参数
 */

public interface IndexableEntity {


    String getFieldIndexBy();

    void setFieldIndexBy(String indexField);

    void setFieldPinyinIndexBy(String indexField);
}
