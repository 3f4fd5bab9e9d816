/*
 * Runs each document operation on an RxJava io thread and sends its result to the view on the
 * Android main thread. Loading reads docs from the database, drops those whose original file no
 * longer exists, and passes the rest to showDocs. Loading children does the same for all docs that
 * share one creation time. Deletion removes rows and then tells the view to remove the same list;
 * sorting rewrites stored positions to match the given order. The constructor registers this
 * presenter with the view, so the view has it as soon as this object exists.
 */
package com.ixletra.qrcode.pdf.scanner.docs;

import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.comom.Doc;
import com.ixletra.qrcode.pdf.scanner.comom.DocList;
import com.ixletra.qrcode.pdf.scanner.db.DocDao;
import com.ixletra.qrcode.pdf.scanner.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DocsInteractor implements DocsContract.DocsPresenter {
    private final DocsContract.DocsView view;
    private String tag = getClass().getSimpleName();

    public DocsInteractor(DocsContract.DocsView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void loadDocs() {
        Observable.create((ObservableOnSubscribe<ArrayList>) emitter -> queryDocs(emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> notifyDocsLoaded(list));
    }

    /**
     * Docs that share a createTime belong together; loadChildren and whole-group deletion match on
     * that same field.
     */
    private void queryDocs(ObservableEmitter emitter) {
        List<Doc> docs = MainApplication.getInstance().getDaoSession()
                .getDocDao().queryBuilder()
                .orderDesc(DocDao.Properties.createTimeProperty, DocDao.Properties.positionProperty).list();
        Logger.logDebug(tag, "doc size:" + docs.size());
        DocList filteredDocs = new DocList();
        for (Doc doc : docs) {
            // Docs whose original file is missing are left out of the result, but their rows stay
            // in the database.
            if (doc != null && new File(doc.getOriginPath()).exists()) {
                filteredDocs.addDoc(doc);
            }
        }
        // Newest first
        Collections.sort(filteredDocs, (first, second) -> compareByDate(first, second));
        // Collections.sort is stable, so docs with equal createTime keep the position-descending
        // order from the query.
        emitter.onNext(filteredDocs);
        emitter.onComplete();
    }

    /**
     * Nulls compare as equal, so they do not stop the sort. The swapped arguments give descending
     * order: for times 5 and 9, Long.compare(9, 5) is 1, which puts 9 first.
     */
    private static int compareByDate(Doc first, Doc second) {
        if (first == null || second == null) {
            return 0;
        }
        return Long.compare(second.createTime, first.createTime);
    }

    private void notifyDocsLoaded(ArrayList list) {
        view.showDocs(list);
    }

    @Override
    public void loadChildren(Doc doc) {
        Observable.create(emitter -> queryChildren(doc, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        // The raw Consumer needs this unchecked cast; queryChildren always emits
                        // an ArrayList.
                        onChildrenLoaded((ArrayList<Doc>) o);
                    }

                    public void onChildrenLoaded(ArrayList<Doc> docs) {
                        view.showDocs(docs);
                    }
                });
    }

    /**
     * Children are every doc whose createTime equals the given doc's, highest position first. A
     * result that is not an ArrayList is copied so the iterator can remove entries and the cast
     * holds.
     */
    private void queryChildren(Doc doc, ObservableEmitter emitter) {
        List list = MainApplication.getInstance().getDaoSession()
                .getDocDao().queryBuilder().where(DocDao.Properties.createTimeProperty.eq(doc.createTime))
                .orderDesc(DocDao.Properties.positionProperty).list();
        ArrayList<Doc> children;
        if (list instanceof ArrayList) {
            children = (ArrayList<Doc>) list;
        } else {
            children = new ArrayList<>(list);
        }
        Logger.logDebug(tag, "load children");
        Iterator<Doc> iterator = children.iterator();
        while (iterator.hasNext()) {
            Doc child = iterator.next();
            Logger.logDebug(tag, "position=" + child.getPosition());
            if (!new File(child.originPath).exists()) {
                Logger.logDebug(tag, " file not exists ,remove it ");
                iterator.remove();
            }
        }
        emitter.onNext(children);
        emitter.onComplete();
    }

    @Override
    public void deleteDocs(boolean deleteSelectedOnly, List<Doc> docs) {
        Logger.logDebug(tag, "Deleting docs");
        // Null or empty input returns at once, and the view is not called.
        if (docs == null || docs.isEmpty()) {
            return;
        }
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> deleteDocsInBackground(deleteSelectedOnly, docs, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> notifyDocsDeleted(docs, count));
    }

    /**
     * With deleteSelectedOnly the given rows are deleted in one transaction. Otherwise every row
     * that shares each doc's createTime is removed, one delete query per doc. The emitted count is
     * the input size, not the number of rows deleted.
     */
    private static void deleteDocsInBackground(boolean deleteSelectedOnly, List docs, ObservableEmitter emitter) {
        DocDao dao = MainApplication.getInstance().getDaoSession().getDocDao();
        if (deleteSelectedOnly) {
            dao.deleteInTx(docs);
        } else {
            // Delete every doc that shares the creation time of a selected one
            for (Doc d : (List<Doc>) docs) {
                dao.queryBuilder().where(DocDao.Properties.createTimeProperty.eq(d.getCreateTime()))
                        .buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
        emitter.onNext(docs.size());
        emitter.onComplete();
    }

    private void notifyDocsDeleted(List docs, Integer count) {
        view.removeDocs(docs);
    }

    @Override
    public void sortDocs(final List<Doc> docs) {
        if (docs == null || docs.isEmpty()) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                Logger.logDebug(tag, "before sort docs");
                for (Doc doc : docs) {
                    Logger.logDebug(tag, "position=" + doc.getPosition());
                }
                // Store descending positions so the current list order is kept
                long base = System.currentTimeMillis() + docs.size();
                for (final Doc doc : docs) {
                    if (doc == null) {
                        continue;
                    }
                    doc.setPosition(base);
                    base--;
                }
                // updateInTx writes all the changed positions in a single transaction.
                MainApplication.getInstance().getDaoSession().getDocDao().updateInTx(docs);
                Logger.logDebug(tag, "after sort docs");
                for (Doc doc : docs) {
                    Logger.logDebug(tag, "position=" + doc.getPosition());
                }
                emitter.onNext(docs.size());
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> onSortFinished(count));
    }

    private void onSortFinished(Integer count) {
        Logger.logDebug(tag, "sort docs finished.");
    }
}
