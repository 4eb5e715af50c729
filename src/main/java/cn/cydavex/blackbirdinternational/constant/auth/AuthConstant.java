/*
 * Request names for login and client setup, in the same prefix_action form used by the other
 * request names.
 */
package cn.cydavex.blackbirdinternational.constant.auth;

public class AuthConstant {
    //鉴权类型
    public static final String LOGIN = "bk_login";
    public static final String SET_CLIENT = "bk_setClient";
}
