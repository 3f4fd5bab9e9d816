/*
 * Supplies the image references written into HTML converted from .doc files, each one being
 * docName/name relative to the HTML file's directory.
 */
package com.ixletra.qrcode.pdf.scanner.word

import org.apache.poi.hwpf.converter.PicturesManager
import org.apache.poi.hwpf.usermodel.PictureType

/**
 * 保存解析的word中的图片，返回图片的相对路径
 */
internal class PictureSaver(private val docName: String) : PicturesManager {

    override fun savePicture(
        content: ByteArray?,
        type: PictureType?,
        name: String?,
        width: Float,
        height: Float
    ): String {
        return "$docName/$name"
    }
}
