package com.zaltefen.ydzf.henan.jysb;

/**
 * 打印预览（检疫证），即 T
 */
public class PrintPreviewActivity extends T {
}
