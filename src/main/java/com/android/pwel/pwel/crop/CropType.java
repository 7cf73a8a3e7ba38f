package com.android.pwel.pwel.crop;

/**
 * 裁剪方式
 */
public enum CropType {
    /** 按aspect_x:aspect_y的比例从中间裁剪 */
    CROP_SQUARE
}
