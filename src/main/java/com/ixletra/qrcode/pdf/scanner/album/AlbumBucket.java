/*
 * Holds one photo directory: its display name, path and file names, plus the AlbumItem list built
 * from them that AlbumAdapter displays.
 */
package com.ixletra.qrcode.pdf.scanner.album;

import java.util.ArrayList;
import java.util.List;

public class AlbumBucket {
    public String dirPath;
    public String name;
    public List<String> fileNames;
    public List<AlbumItem> photos;

    public AlbumBucket(String name, String dirPath) {
        this.name = name;
        this.dirPath = dirPath;
        fileNames = new ArrayList<>();
        photos = new ArrayList<>();
    }

    /**
     * Rebuilds photos from fileNames, so earlier items and their selection state are replaced.
     * Directory "/pics" and file "a.jpg" give the path "/pics/a.jpg".
     */
    public void loadPhotos() {
        if (fileNames == null) {
            return;
        }
        if (photos == null) {
            return;
        }
        photos.clear();
        for (String fileName : fileNames) {
            photos.add(new AlbumItem(dirPath + "/" + fileName));
        }
    }
}
