/*
 * One selectable photo in an album, identified by its file path.
 */
package com.ixletra.qrcode.pdf.scanner.album;

public class AlbumItem {
    public String path;
    public boolean selected = false;
    public int selectNumber = 0;

    public AlbumItem(String path) {
        this.path = path;
    }
}
