/*
 * Wraps request payloads in the common envelope. An object is turned into JSON, then the string is
 * stamped with the current time in seconds, and a null payload becomes "[]".
 */
package com.obvetec.sdk.base.network.http;

import com.obvetec.sdk.base.utils.ConvertGson;

public class CommonRequestDTOFactory {

    public static final String TAG = "CommonRequestDTOFactory";

    /**
     * 创建请求内容
     *
     * @param dto 请求的实体
     * @return 请求内容json字符串
     */
    public static String createRequestContent(Object dto) {
        //请求内容为空，直接返回
        if (dto == null) {
            return null;
        }
        return ConvertGson.toJson(dto);
    }

    /**
     * 生成一个通用请求的实体
     *
     * @param dto 请求内容的实体
     * @return 请求内容的实体
     */
    public static CommonRequestParamDTO generationCommonRequestDTO(Object dto) {
        // A null dto gives a null string here, which the String overload replaces with "[]".
        String requestContent = CommonRequestDTOFactory.createRequestContent(dto);
        return generationCommonRequestDTO(requestContent);
    }

    /**
     * 生成一个通用请求的实体
     *
     * @param requestContent 请求内容字符串
     * @return 请求内容的实体
     */
    public static CommonRequestParamDTO generationCommonRequestDTO(String requestContent) {
        //如果为空转化为空数组，然后再进行请求
        if(requestContent == null) {
            requestContent = "[]";
        }
        //请求时间，单位为秒
        long timestamp = System.currentTimeMillis() / 1000;
        //构建请求内容
        CommonRequestParamDTO commonRequestParamDTO = new CommonRequestParamDTO();
        // Whole seconds with the fraction dropped, for example 1700000000123 ms becomes
        // 1700000000.
        commonRequestParamDTO.setTimestamp(timestamp);
        commonRequestParamDTO.setContent(requestContent);

        return commonRequestParamDTO;
    }

}
