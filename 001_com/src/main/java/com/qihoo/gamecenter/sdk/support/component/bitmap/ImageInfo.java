package com.qihoo.gamecenter.sdk.support.component.bitmap;

/**
 * 带图片的列表数据，AbsImageAdapter按url加载图片
 */
public class ImageInfo {
    /**
     * 图片url
     */
    public String url;
}
