package com.qihoo.gamecenter.sdk.login.plugin.zalrelor;
// SKELETON
public class QtTokenClient  {
}
