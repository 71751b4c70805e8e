package com.qihoo.gamecenter.sdk.common;

/**
 * A page whose events are run by ActivityControls: it is their control and their host at once.
 */
public interface ControlledActivity extends ActivityControl, ActivityControlHost {
}
