package com.qihoo.gamecenter.sdk.login.plugin.adapter;
// SKELETON
public class UserDropDownAdapter  {
}
