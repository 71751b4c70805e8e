package com.qihoo.gamecenter.sdk.login.plugin.sms.appstore;
// SKELETON
public class AppStoreService  {
}
