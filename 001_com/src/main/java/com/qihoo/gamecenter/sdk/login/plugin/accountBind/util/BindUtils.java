package com.qihoo.gamecenter.sdk.login.plugin.accountBind.util;
// SKELETON
public class BindUtils  {
}
