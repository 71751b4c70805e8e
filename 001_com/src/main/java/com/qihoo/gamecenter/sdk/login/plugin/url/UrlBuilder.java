package com.qihoo.gamecenter.sdk.login.plugin.url;
// SKELETON
public class UrlBuilder  {
}
