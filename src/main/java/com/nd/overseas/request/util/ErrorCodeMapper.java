/*
 * Translates a result code from the server or the request layer into the SDK's NdErrorCode value
 * through one switch. Listed codes map to fixed constants (998 becomes -31 and 1 becomes -9, for
 * example). Every other value is returned unchanged, so callers get either a mapped constant or
 * the raw code.
 */
package com.nd.overseas.request.util;

public class ErrorCodeMapper {
    /**
     * Every value this switch returns is 0, one of the self-mapping cases -2, -3, -11, -12 and
     * -408, or a negative value with no case. Mapping a result twice therefore gives the same
     * value as mapping it once.
     */
    public static int mapErrorCode(int result) {
        switch (result) {
            //成功
            case 0:
                return NdErrorCode.ND_COM_PLATFORM_SUCCESS;
            case -2:
                //网络异常
                return NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_FAIL;
            // Server code 997 and an unlisted raw -1 both come out as -1.
            case 997:
                //系统未知异常
                return NdErrorCode.ND_COM_PLATFORM_ERROR_UNKNOWN;
            case 998:
                //系统维护
                return NdErrorCode.ND_COM_PLATFORM_SERVER_MAINTAIN;
            case -3:
                //包名错误
                return NdErrorCode.ND_COM_PLATFORM_ERROR_PACKAGE_INVALID;
            case 999:
                //服务器内部错误
                return NdErrorCode.ND_COM_PLATFORM_SERVER_INNER_ERROR;
            // Each of the server codes 1 to 16 and 18 maps to its own negative constant. Code 17
            // has no case and passes through as 17.
            case 1:
                //非法请求（整包错误）
                return NdErrorCode.ND_COM_PLATFORM_ERROR_HEAD_DATA;
            case 2:
                //非法访问
                return NdErrorCode.ND_COM_PLATFORM_ERROR_SESSIONID_INVALID;
            case 9:
                //加密数据失败
                return NdErrorCode.ND_COM_PLATFORM_FAIL_ENCRY_DATA;
            case 6:
                //解密数据失败
                return NdErrorCode.ND_COM_PLATFORM_FAIL_DECRYPT_DATA;
            case 10:
                //校验数据失败
                return NdErrorCode.ND_COM_PLATFORM_FAIL_CHECK_DATA;
            case 11:
                //不支持的协议版本
                return NdErrorCode.ND_COM_PLATFORM_INVALID_PROTOCOL_VERSION;
            case 12:
                //加密数据为空
                return NdErrorCode.ND_COM_PLATFORM_INVALID_ENCRY_DATA;
            case 4:
                //公钥非法
                return NdErrorCode.ND_COM_PLATFORM_INVALID_PUBLIC_KEY;
            case 3:
                //活动号非法
                return NdErrorCode.ND_COM_PLATFORM_INVALID_ACT_NO;
            case 5:
                //业务参数非法
                return NdErrorCode.ND_COM_PLATFORM_INVALID_REQUEST_ACT;
            case 8:
                //逻辑参数非法
                return NdErrorCode.ND_COM_PLATFORM_ILLEGAL_PARAMETER;
            case 7:
                //请求参数非法
                return NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_PARAM;
            case 1002:
                //公钥错误
                return NdErrorCode.ND_COM_PLATFORM_ERROR_PUBLIC_KEY;
            case 1003:
                //3DES密钥错误
                return NdErrorCode.ND_COM_PLATFORM_ERROR_3DES_KEY;
            case 1004:
                //3DES密钥过弱
                return NdErrorCode.ND_COM_PLATFORM_WEAK_3DES_KEY;
            case 13:
                //clientId非法
                return NdErrorCode.ND_COM_PLATFORM_ERROR_CLIENT_APP_ID_INVALID;
            case -408:
                return NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_TIME_OUT;
            case 1006:
                //key非法
                return NdErrorCode.ND_COM_PLATFORM_ERROR_APP_KEY_INVALID;
            case 14:
                //无此平台渠道
                return NdErrorCode.ND_COM_PLATFORM_INVALID_PLATFORM_TYPE;
            // 1007 becomes -14.
            case 1007:
                return NdErrorCode.ND_COM_PLATFORM_ERROR_SDK_VALID;
            case 15:
                //手机分辨率参数错误
                return NdErrorCode.ND_COM_PLATFORM_INVALID_SCREEN_PARAMETER;
            case 996:
                //手机请求包体积超大
                return NdErrorCode.ND_COM_PLATFORM_SEND_DATA_LENGTH_LONG;
            case 1001:
                //服务器返回错误
                return NdErrorCode.ND_COM_PLATFORM_ERROR_SERVER_RETURN_ERROR;
            case 1005:
                //IMSI为空
                return NdErrorCode.ND_COM_PLATFORM_IMSI_IS_NULL;
            case -11:
                //未登录
                return NdErrorCode.ND_COM_PLATFORM_ERROR_HAS_NOT_LOGIN;
            case -12:
                //取消操作
                return NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL;
            case 16:
                //未校验
                return NdErrorCode.ND_COM_PLATFORM_ERROR_UNCHECK;
            // The large codes map as follows: 90002 to -26001, 100001 to -37, 90004 to -39, 90001
            // to -38 and 65008 to -42.
            case 90002:
                return NdErrorCode.ND_COM_INCONSISTENT_CONTLOGINBYGUEST;
            case 100001:
                //设备登出
                return NdErrorCode.ND_COM_PLATFORM_FAIL_LOGOUT;
            case 18:
                //达到单个手机号的上限
                return NdErrorCode.ND_COM_PLATFORM_GUEST_LIMITING;
            case 90004:
                //登录成功，但是密码被删除或者修改
                return NdErrorCode.ND_COM_PLATFORM_GUEST_PWD_HAS_MODIFY;
            case 90001:
                return NdErrorCode.ND_COM_PLATFORM_FAIL_GET_GUEST_UIN;
            case 65008:
                return NdErrorCode.ND_COM_PLATFORM_NEED_GRAPHICS_VERIFY;
            // A passed-through code can equal a constant. An unlisted -5 equals
            // ND_COM_PLATFORM_ERROR_PARAM and an unlisted 100 equals ND_COM_BIND_PLATFORM_SUCCESS,
            // so a caller cannot tell a raw code from a mapped one by value alone.
            default:
                return result;
        }
    }
}
