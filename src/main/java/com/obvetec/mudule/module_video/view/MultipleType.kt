package com.obvetec.mudule.module_video.view

import androidx.annotation.LayoutRes

/**
 * 多类型adapter
 * 通过接口，将不同类型逻辑抽离出来
 */
interface MultipleType<in T> {
    /**
     * 返回item 的布局 id
     *  item 需要布局, 为了统一不同type 逻辑处理所以 传入 model 和 position
     */
    @LayoutRes
    fun getLayoutId(
        item: T,
        position: Int
    ): Int
}
