package com.obvetec.module.model;

/**
 * Base of the items listed under an index bar (A-Z).
 */
public abstract class BaseIndexModel {

    /**
     * @return whether the item's index letter is taken from the pinyin of its text
     */
    public abstract boolean isNeedToPinyin();
}
