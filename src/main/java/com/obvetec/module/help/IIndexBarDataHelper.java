package com.obvetec.module.help;

import com.obvetec.module.model.BaseIndexPinyinModel;

import java.util.List;

/**
 * 描述: 获取索引栏数据
 * <p/>
 */
public interface IIndexBarDataHelper {
    /**
     * 转换成Pinyin Base类
     *
     * @param sourceList
     * @return
     */
    IIndexBarDataHelper convert(List<? extends BaseIndexPinyinModel> sourceList);

    /**
     * 填充IndexTag
     *
     * @param sourceList
     * @return
     */
    IIndexBarDataHelper fillInexTag(List<? extends BaseIndexPinyinModel> sourceList);

    /**
     * 排序sourceList
     *
     * @param sourceList
     * @return
     */
    IIndexBarDataHelper sortSourceDatas(List<? extends BaseIndexPinyinModel> sourceList);

    /**
     * 获取排序后的indexDatas
     *
     * @return
     */
    IIndexBarDataHelper getSortedIndexDatas(List<? extends BaseIndexPinyinModel> sourceList, List<String> datas);

}
