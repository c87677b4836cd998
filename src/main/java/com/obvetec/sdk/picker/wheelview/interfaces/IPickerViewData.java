package com.obvetec.sdk.picker.wheelview.interfaces;

/**
 *
 * 用来标记解析的实体类 ， 如果自己的JavaBean 实现了此Interface
 *  在显示的时候 ，直接调用getPickerViewText() 获取需要显示的文本
 */

public interface IPickerViewData {

    String getPickerViewText();

}
