package com.obvetec.sdk.im.core.inter;

/**
 * @Description: 消息体内容基类
 */
public interface IChatMessageContent extends Cloneable {

}
