package cn.cydavex.blackbirdinternational.module.user.bean;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal table of the signed-in account's extra data; it is cleared with the user on log out.
 */
public class ExtInfo extends LitePalSupport {
}
