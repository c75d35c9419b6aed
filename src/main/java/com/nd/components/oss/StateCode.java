/*
 * Status codes for the callbacks; NdOssManager itself uses only SUCCESS and FAIL.
 */
package com.nd.components.oss;

public interface StateCode {

    /**
     * 成功
     */
    int SUCCESS = 1;

    /**
     * 压缩文件失败
     */
    int COMPRESS_FAIL = 0;

    /**
     * 失败
     */
    int FAIL = -1;

    /**
     * 无效操作
     */
    int INVALID = -2;

}
