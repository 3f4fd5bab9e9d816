/*
 * Collects Docs so that each createTime appears once, counting repeats in the stored Doc's
 * childrenCount.
 */
package com.ixletra.qrcode.pdf.scanner.comom;

import java.util.ArrayList;

public class DocList extends ArrayList<Doc> {

    @Override
    public boolean add(Doc doc) {
        return addDoc(doc);
    }

    /**
     * Example: adding three Docs with createTime 100 stores only the first, whose childrenCount
     * goes 1, 2, then 3. The later two are not stored, and add returns false for them.
     */
    public boolean addDoc(Doc doc) {
        Doc item = findByCreateTime(doc.getCreateTime());
        if (item == null) {
            doc.childrenCount = 1;
            return super.add(doc);
        } else {
            ++item.childrenCount;
            return false;
        }
    }

    private Doc findByCreateTime(long createTime) {
        // Linear scan in which the first match wins.
        for (Doc doc : this) {
            if (doc.getCreateTime() == createTime) {
                return doc;
            }
        }
        return null;
    }

}
