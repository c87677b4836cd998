/*
 * Base model for index items whose sort key is derived from text: subclasses supply the source
 * text through getTarget, and a converter stores the resulting pinyin through the chainable
 * setter.
 */
package com.obvetec.module.model;

public abstract class BaseIndexPinyinModel extends BaseIndexModel {
    private String baseIndexPinyin;

    public String getBaseIndexPinyin() {
        return baseIndexPinyin;
    }

    public BaseIndexPinyinModel setBaseIndexPinyin(String baseIndexPinyin) {
        this.baseIndexPinyin = baseIndexPinyin;
        return this;
    }

    /**
     * 需要转换成拼音的目标字段,例如联系人名字，地区名称
     * @return 目标字段
     */
    public abstract String getTarget();

    /**
     * Every subclass reports that it needs pinyin conversion unless it overrides this.
     */
    @Override
    public boolean isNeedToPinyin() {
        return true;
    }
}
