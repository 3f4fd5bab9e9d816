/*
 * Declares the two sides of the documents screen: the presenter loads top-level docs or a doc's
 * children, saves the order and deletes, while the view shows or removes docs.
 */
package com.ixletra.qrcode.pdf.scanner.docs;

import com.ixletra.qrcode.pdf.scanner.base.BaseView;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;

import java.util.List;

/**
 * Contract between the documents view and its presenter.
 */
public interface DocsContract {
    interface DocsPresenter {
        void loadDocs();

        void loadChildren(Doc doc);

        void sortDocs(List<Doc> docs);

        void deleteDocs(boolean deleteSelectedOnly, List<Doc> docs);
    }

    interface DocsView extends BaseView<DocsPresenter> {
        void showDocs(List<Doc> docs);

        void removeDocs(List<Doc> docs);
    }
}
