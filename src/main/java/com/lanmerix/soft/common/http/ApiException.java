/*
 * Unchecked exception whose message is either given directly or looked up from a numeric error
 * code.
 */
package com.lanmerix.soft.common.http;

public class ApiException extends RuntimeException {

    public static final int USER_NOT_EXIST = 100;
    public static final int WRONG_PASSWORD = 101;

    public ApiException(int code) {
        this(getApiExceptionMessage(code));
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 根据错误码转换为提示信息
     */
    private static String getApiExceptionMessage(int code) {
        // Codes other than 100 and 101 fall to the default text, so new ApiException(5) carries
        // the unknown-error message.
        String message = "";
        switch (code) {
            case USER_NOT_EXIST:
                message = "该用户不存在";
                break;
            case WRONG_PASSWORD:
                message = "密码错误";
                break;
            default:
                message = "未知错误";
        }
        return message;
    }
}
