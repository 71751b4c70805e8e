/*
 * Callbacks that report a status value for a target, either when it is cleared or when it changes.
 */
package com.taldelor.api;

/**
 * 状态事件监听接口
 */
public interface StatusListener
{
    public void onStatusCleared(String username, String target, int status);
    
    public void onStatusChanged(String username, String target, int status);
}
