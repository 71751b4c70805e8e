package com.qihoo.gamecenter.sdk.login.plugin.cache;
// SKELETON
public class AccountCache  {
}
