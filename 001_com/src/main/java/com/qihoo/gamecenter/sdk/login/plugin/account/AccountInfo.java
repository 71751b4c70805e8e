package com.qihoo.gamecenter.sdk.login.plugin.account;
// SKELETON
public class AccountInfo  {
}
