package com.taldelor.api.net;

import java.io.Serializable;

/**
 * 网络传输数据时需要此接口的响应
 */
public interface Sendable extends Serializable, Cloneable {
}
