package com.qihoo.gamecenter.sdk.login.plugin.activationcode;
// SKELETON
public class ActivationState  {
}
