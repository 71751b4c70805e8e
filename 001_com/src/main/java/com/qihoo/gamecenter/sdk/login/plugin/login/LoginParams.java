package com.qihoo.gamecenter.sdk.login.plugin.login;
// SKELETON
public class LoginParams  {
}
