package com.zentero.framework.util;

/**
 * 标记接口：实现它的类在混淆时保留名字（通过反射或类名找到它们）
 */
public interface NoProGuard {
}
