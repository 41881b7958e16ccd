/*
 * Contract for entities that read and set an index field and set a pinyin index field.
 */
package com.dorvotro.application.widgets.indexablerecycleview;

public interface IndexableEntity {


    /**
     *
     * @return 根据该方法区分内容
     */
    String getFieldIndexBy();
    void setFieldIndexBy(String indexField);
    void setFieldPinyinIndexBy(String indexField);


}
