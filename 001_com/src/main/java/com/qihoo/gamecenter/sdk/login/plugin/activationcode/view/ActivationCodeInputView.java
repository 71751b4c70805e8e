package com.qihoo.gamecenter.sdk.login.plugin.activationcode.view;
// SKELETON
public class ActivationCodeInputView  {
}
