package com.lanvotro.common.base;

/**
 * 常用错误码列表
 */
public class CommonErrorCode {

    /**
     * 操作成功
     */
    public static final int SUCCEED = 1;

    /**
     * 未知错误
     */
    public static final int UNKNOWN_ERROR_1 = 1000;

    /**
     * 鉴权失败
     */
    public static final int POPEDOM_ERROR_1 = 1001;

    /**
     * ip鉴权失败
     */
    public static final int IP_POPEDOM_ERROR_1 = 1002;

    /**
     * 请求超时
     */
    public static final int RES_OVER_TIME_ERROR = 1003;

    /**
     * 验证码有误
     */
    public static final int VERIFY_CODE_ILLEGAL_ERROR = 1004;

    /**
     * 密码有误
     */
    public static final int PASSWORD_ILLEGAL_ERROR = 1005;

    /**
     * 参数错误
     */
    public static final int PARAMETER_ILLEGAL_ERROR_2 = 1006;

    /**
     * 请求中缺少必须的参数，或参数未赋值
     */
    public static final int LACK_OF_PARAMTER_ERROR_1 = 1007;

    /**
     * 状态验证失败(如：当使用取消扫描操作时，而原信息当前状态不为扫描状态此时不满足该操作的先决条件，已验证返回失败)
     */
    public static final int STATUS_VALIDATE_ERROR = 1008;

    /**
     * 资源被占用
     */
    public static final int RES_STORE_ERROR_1 = 1009;

    /**
     * 数据库操作失败
     */
    public static final int DB_OPERATION_ERROR_1 = 1010;

    /**
     * 数据库插入失败
     */
    public static final int DB_INSERT_ERROR_1 = 1011;

    /**
     * 数据库更新失败
     */
    public static final int DB_UPDATE_ERROR_1 = 1012;

    /**
     * 数据库删除失败
     */
    public static final int DB_DEL_ERROR_1 = 1013;

    /**
     * 数据库连接失败
     */
    public static final int DB_CONNECT_FAIL_ERROR = 1014;

    /**
     * 数据库请求超时
     */
    public static final int DB_RESPONSE_OVERTIME_ERROR = 1015;

    /**
     * 数据库处理超时
     */
    public static final int DB_HANDLE_OVERTIME_ERROR = 1016;

    /**
     * 数据库连接发生错误
     */
    public static final int DB_CONNECT_ERROR = 1017;

    /**
     * 邮箱格式不正确
     */
    public static final int EMAIL_FORMAT_ERROR_1 = 1100;

    /**
     * 邮箱鉴权失败
     */
    public static final int EMAIL_AUTH_ERROR = 1101;

    /**
     * 邮箱账号或密码错误
     */
    public static final int EMAIL_ACCOUNT_PASSWORD_ERROR = 1102;

    /**
     * 邮箱发件人为空
     */
    public static final int EMAIL_SENDER_NULL_ERROR = 1103;

    /**
     * 邮件内容不完整
     */
    public static final int EMAIL_MESSAGE_ERROR = 1104;

    /**
     * 邮件发送失败
     */
    public static final int EMAIL_SEND_ERROR = 1105;

}
