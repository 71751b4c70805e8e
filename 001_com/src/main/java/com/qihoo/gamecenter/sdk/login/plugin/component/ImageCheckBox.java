package com.qihoo.gamecenter.sdk.login.plugin.component;
// SKELETON
public class ImageCheckBox  {
}
