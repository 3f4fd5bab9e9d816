package com.ixletra.qrcode.pdf.scanner.comom;

/**
 * 广告实体类
 */
public class AdDoc extends Doc {

}
