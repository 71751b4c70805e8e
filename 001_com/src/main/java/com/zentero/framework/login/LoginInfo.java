package com.zentero.framework.login;

import com.zentero.framework.util.NoProGuard;

/**
 * 用户中心登录的结果：登录名、qid、两个登录 cookie（Q、T）与 rd
 */
public class LoginInfo implements NoProGuard {

    /**
     * A plain holder with public fields; any field may be null.
     */
    public String logName;

    public String qid;

    public String qCookie;

    public String tCookie;

    public String rd;
}
