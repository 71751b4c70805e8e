package com.qihoo.gamecenter.sdk.login.plugin.task;
// SKELETON
public abstract class AccessTokenFetcher  {
}
