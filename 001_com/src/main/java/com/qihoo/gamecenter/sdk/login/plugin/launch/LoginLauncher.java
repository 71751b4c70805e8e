package com.qihoo.gamecenter.sdk.login.plugin.launch;
// SKELETON
public class LoginLauncher  {
}
