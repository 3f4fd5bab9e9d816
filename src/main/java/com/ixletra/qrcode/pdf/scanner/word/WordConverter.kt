/*
 * Turns a Word file picked from the system into page images saved as Doc records.
 * handleDocFromFileSystem reads the picked URI and converts it by extension into an HTML file in
 * the camera directory: .doc goes through HWPF (convertDocToHtml) and .docx through XWPF
 * (convertDocxToHtml). PdfManager then turns that HTML into a PDF, and renderPdfPagesToDocs
 * rasterizes each PDF page to a JPEG with one Doc per page. Those Docs are inserted into the
 * database and handed to the callback. The converters report failure only by leaving no HTML file,
 * and most failure paths end with the callback receiving null.
 */
package com.ixletra.qrcode.pdf.scanner.word

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.ixletra.qrcode.pdf.scanner.MainApplication
import com.ixletra.qrcode.pdf.scanner.comom.Doc
import com.ixletra.qrcode.pdf.scanner.pdf.PdfManager
import com.ixletra.qrcode.pdf.scanner.util.DateUtils
import com.ixletra.qrcode.pdf.scanner.util.DisplayUtil
import com.ixletra.qrcode.pdf.scanner.util.FileUtils
import com.ixletra.qrcode.pdf.scanner.util.Logger
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult
import org.apache.poi.hwpf.HWPFDocument
import org.apache.poi.hwpf.converter.WordToHtmlConverter
import org.apache.poi.xwpf.converter.core.FileImageExtractor
import org.apache.poi.xwpf.converter.core.FileURIResolver
import org.apache.poi.xwpf.converter.xhtml.XHTMLConverter
import org.apache.poi.xwpf.converter.xhtml.XHTMLOptions
import org.apache.poi.xwpf.usermodel.XWPFDocument
import org.vudroid.core.DecodeServiceBase
import org.vudroid.core.codec.CodecPage
import org.vudroid.pdfdroid.codec.PdfContext

/**
 * doc/docx文件转换器：doc -> html -> pdf -> doc(jpg)方案
 */
class WordConverter {

    companion object {
        private val TAG: String = WordConverter::class.java.simpleName

        /**
         * 将doc->html
         */
        fun convertDocToHtml(inputStream: InputStream, docName: String, htmlName: String, htmlDir: String){
            // Declared outside the try so the finally block can close it whichever step fails.
            var out: OutputStream? = null
            try {
                // HWPF parses the binary .doc format; input it cannot parse throws into the outer
                // catch, so no HTML file is written.
                val wordDocument = HWPFDocument(inputStream)
                val wordToHtmlConverter = WordToHtmlConverter(
                    DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument()
                )
                // Image references in the HTML become docName/name, pointing into the folder that
                // the loop below fills.
                wordToHtmlConverter.setPicturesManager(PictureSaver(docName))

                // 处理图片
                wordDocument.picturesTable.allPictures?.let {
                    // Pictures go to htmlDir/docName, a sibling of the HTML file, so the relative
                    // references resolve when the HTML is loaded from htmlDir.
                    File(htmlDir, docName).mkdirs()
                    for (index in 0 until it.size) {
                        val pic = it[index]
                        println(pic.suggestFullFileName())
                        // Each picture has its own try, so one bad image is skipped without
                        // stopping the rest or the conversion.
                        try {
                            FileOutputStream(htmlDir + "/" + docName + "/" + pic.suggestFullFileName()).use {
                                pic.writeImageContent(it)
                            }
                        }catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                // A failure here is only logged, and whatever the DOM holds so far is still
                // serialized, so an HTML file can exist with partial content.
                try {
                    wordToHtmlConverter.processDocument(wordDocument)
                }catch (e: Exception){
                    Logger.logError(TAG, "processDocument error " + e.localizedMessage)
                }

                out = ByteArrayOutputStream()
                val domSource = DOMSource(wordToHtmlConverter.document)
                val streamResult = StreamResult(out)

                val factory = TransformerFactory.newInstance()
                val transformer = factory.newTransformer()
                transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8")
                transformer.setOutputProperty(OutputKeys.INDENT, "yes")
                // The html method serializes the DOM as HTML rather than XML, with UTF-8 declared
                // as the encoding.
                transformer.setOutputProperty(OutputKeys.METHOD, "html")
                transformer.transform(domSource, streamResult)
                val content = String(out.toByteArray())
                saveHtmlFile(content, "$htmlDir/$htmlName")
            }catch (t: Throwable) {
                Logger.logThrowable(TAG, t)
            } finally {
                try {
                    out?.close()
                } catch (e: IOException) {
                    Logger.logError(TAG, "doc2html error " + e.localizedMessage)
                    e.printStackTrace()
                }
            }
        }

        /**
         * An existing file at htmlPath is overwritten; errors are printed and swallowed, so
         * callers learn only whether the file exists.
         */
        private fun saveHtmlFile(htmlStr: String, htmlPath: String) {
            var fileOutputStream: FileOutputStream? = null
            var bw: BufferedWriter? = null
            try {
                val file = File(htmlPath)
                if (!file.exists()) {
                    file.createNewFile()
                }
                fileOutputStream = FileOutputStream(file)
                bw = BufferedWriter(OutputStreamWriter(fileOutputStream, "utf-8"))
                bw.write(htmlStr)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    // The writer is closed first so its buffered text is flushed into the stream
                    // before the stream itself closes.
                    bw?.close()
                    fileOutputStream?.close()
                } catch (e: IOException) {
                }
            }
        }

        /**
         * 将docx转为html
         * @param inputStream 文件输入流
         * @param savePath 保存路径，不包括文件名称
         * @param htmlName 转换后的文件名
         */
        fun convertDocxToHtml(inputStream: InputStream, savePath: String, htmlName: String) {
            var writer: OutputStreamWriter? = null

            try {
                // XWPF reads the OOXML .docx format; a parse failure lands in the catch below.
                val document =  XWPFDocument(inputStream)
                val imageDir = File(savePath)
                // Images are extracted into savePath, the same directory as the HTML, and the
                // resolver points image references there.
                val options = XHTMLOptions.create().URIResolver(FileURIResolver(imageDir))
                options.setExtractor(FileImageExtractor(imageDir))
                options.setIgnoreStylesIfUnused(false)
                options.setFragment(true)
                // The output file is created before conversion starts, which is why the catch has
                // to delete it.
                writer = OutputStreamWriter(FileOutputStream(File(savePath + "/" + htmlName)), "UTF-8")
                val converter = XHTMLConverter.getInstance() as XHTMLConverter
                converter.convert(document, writer, options)
            } catch (e: Exception) {
                // Errors are only logged, and a partly written HTML file is deleted: a missing HTML
                // file is how the caller learns that the conversion failed.
                Logger.logThrowable(TAG, e)
                File(savePath + "/" + htmlName).delete()
            } finally {
                try {
                    if(writer != null) {
                        writer.close()
                    }
                } catch (e: IOException) {
                    Logger.logThrowable(TAG, e)
                }

            }
        }

        /**
         * 从文件管理器返回来的docRes，保存在path目录下
         */
        fun handleDocFromFileSystem(
            context: Context,
            data: Intent,
            viewGroup: ViewGroup,
            doc: Doc?,
            callback: @JvmSuppressWildcards ((List<Doc>?) -> Unit)?
        ) {
            // Without a URI in the intent, control skips to the final null callback.
            data.data?.let { uri ->
                val docFilePath = uri.path!!
                Log.d(TAG, "文件path：$docFilePath")
                try {
                    context.contentResolver.openInputStream(uri)?.use {
                        val cameraDir = FileUtils.getCameraDir()
                        val docDirPath = cameraDir!!.absolutePath
                        // Takes the last non-empty segment as the file name, e.g.
                        // /document/primary:Download/report.doc gives report.doc.
                        val split = docFilePath.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val docFileName = split[split.size - 1]
                        val time = System.currentTimeMillis()
                        // 用时间戳命名
                        val dateTime = DateUtils.formatDateTime(time)
                        val htmlName: String
                        // The extension check is case-sensitive, and any other ending, including
                        // .DOC, gets a null callback. A .docx path never ends with .doc, so the
                        // branch order does not matter.
                        if(docFilePath.endsWith(".doc")) {
                            // report.doc gives report.html; the .doc images go into a folder named
                            // after dateTime.
                            htmlName = "${docFileName.replace(".doc", "")}.html"
                            // doc -> html
                            convertDocToHtml(it, dateTime, htmlName, docDirPath)
                        } else if(docFilePath.endsWith(".docx")) {
                            htmlName = "${docFileName.replace(".docx", "")}.html"
                            convertDocxToHtml(it, docDirPath, htmlName)
                        } else {
                            callback?.invoke(null)
                            // Inside these inline lambdas, return leaves handleDocFromFileSystem
                            // itself, so the final null callback is not called a second time; use
                            // still closes the stream.
                            return
                        }
                        val htmlPath = "$docDirPath/$htmlName"
                        val htmlFile = File(htmlPath)
                        // 如果html文件不存在，返回
                        if(!htmlFile.exists()) {
                            Logger.logDebug(TAG, "handleDocFromFileSystem html文件不存在")
                            callback?.invoke(null)
                            return
                        }
                        // 将html转换为pdf
                        try {
                            // The PDF is named after the same dateTime, e.g. dateTime D gives
                            // D.pdf; a null or empty result means failure.
                            val pdfDocumentPath = PdfManager.convertHtmlToPdf(htmlPath, "${dateTime}.pdf")
                            if(TextUtils.isEmpty(pdfDocumentPath)) {
                                callback?.invoke(null)
                                return
                            }
                            // 将生产的pdf转成jpg
                            val docs = renderPdfPagesToDocs(docDirPath, dateTime, doc, time, context, pdfDocumentPath)
                            // An empty list falls through to the final null callback, so nothing
                            // is stored.
                            if(docs.isNotEmpty()) {
                                val daoSession = MainApplication.getInstance().daoSession
                                daoSession.docDao.insertInTx(docs)
                                callback?.invoke(docs)
                                return
                            }
                        }catch (t: Throwable) {
                            t.printStackTrace()
                            Logger.logThrowable(TAG, t)
                        }
                    }
                }catch (t: FileNotFoundException){
                    Log.d(TAG, "找不到文件：${t.localizedMessage}")
                }
            }
            // Reached when nothing returned early: no URI, a null stream, a caught error, or no
            // pages rendered.
            callback?.invoke(null)
        }

        /**
         * pdf转jpg，存到DB
         */
        fun renderPdfPagesToDocs(
            path: String,
            dateTime: String,
            doc: Doc?,
            time: Long,
            context: Context,
            pdfDocumentPath: String
        ): List<Doc> {
            val decodeService = DecodeServiceBase(PdfContext())
            decodeService.setContentResolver(context.contentResolver)
            decodeService.open(Uri.fromFile(File(pdfDocumentPath)))
            val pageCount = decodeService.pageCount
            val docs: MutableList<Doc> = ArrayList()
            for (pageIndex in 0 until pageCount) {
                val page: CodecPage = decodeService.getPage(pageIndex)
                // The rectangle is in page-relative units, so 0 to 1 on both axes selects the
                // whole page.
                val rectF = RectF(0.0f, 0.0f, 1.0f, 1.0f)
                val screenWidth = DisplayUtil.getScreenWidth(context)
                val screenHeight = DisplayUtil.getScreenHeight(context)
                val widthScale = screenWidth / page.getWidth()
                val heightScale = screenHeight / page.getHeight()
                val scale = widthScale.coerceAtMost(heightScale)
                val bmp = page.renderBitmap(page.getWidth(), page.getHeight(), rectF)
                val document = Doc()
                // With a Doc given, the pages join its folder and keep its createTime; otherwise
                // they form a new folder named doc plus dateTime.
                if (doc != null) {
                    document.createTime = doc.createTime
                    document.folderName = doc.folderName
                } else {
                    document.createTime = time
                    document.folderName = "doc $dateTime"
                }
                try {
                    // The page index is appended straight after dateTime, e.g. path P, dateTime D
                    // and page 2 give P/doc D2.jpg.
                    val imagePath = path + "/doc " + dateTime + pageIndex + ".jpg"
                    val imageFile = File(imagePath)
                    val fos = FileOutputStream(imageFile)
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                    document.originPath = imagePath
                    fos.close()
                    // Only pages whose JPEG was written are added, so an IOException drops that
                    // page without stopping the loop.
                    docs.add(document)
                } catch (e: IOException) {
                    Logger.logThrowable(TAG, e)
                }
            }
            decodeService.recycle()
            return docs
        }
    }
}
