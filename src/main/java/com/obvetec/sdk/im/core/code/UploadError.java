package com.obvetec.sdk.im.core.code;

/**
 * 上传错误
 */
public class UploadError {
    /**
     * 操作失败
     */
    public final static int CODE_ERROR_FAILURE =1;
    /**
     * 文件不存在
     */
    public final static int CODE_ERROR_FILE_NOT_EXIST =2;
    /**
     * 文件是目录
     */
    public final static int CODE_ERROR_FILE_IS_DIR =3;
}
