/*
 * Turns PdfJobs into PDF files in the app directory, one image per page, using the page size and
 * margin chosen by the user and stored in AppPrefs. Jobs go into a shared queue through addJob;
 * one RxJava worker at a time builds them on an IO thread and delivers each to the main thread,
 * where the job is opened, shared or reported through its callback. A failed job reports false,
 * cancels the worker and empties the queue. The class also opens and shares files through intents,
 * converts HTML files to PDF, and converts between points and millimetres.
 */
package com.ixletra.qrcode.pdf.scanner.pdf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.itextpdf.html2pdf.ConverterProperties;
import com.itextpdf.html2pdf.HtmlConverter;
import com.itextpdf.html2pdf.resolver.font.DefaultFontProvider;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.pdf.PdfWriter;
import com.ixletra.qrcode.pdf.scanner.MainApplication;
import com.ixletra.qrcode.pdf.scanner.R;
import com.ixletra.qrcode.pdf.scanner.prefs.AppPrefs;
import com.ixletra.qrcode.pdf.scanner.util.FileUtils;
import com.ixletra.qrcode.pdf.scanner.util.ImageUtil;
import com.ixletra.qrcode.pdf.scanner.util.Logger;
import com.ixletra.qrcode.pdf.scanner.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PdfManager {

    /**
     * Margins are in millimetres; createPdf converts them with mmToPt and subtracts each twice
     * from the page to get the box an image must fit.
     */
    public static final MarginOption[] marginOptions = new MarginOption[]{
            new MarginOption("No Margin", 0f, 0f),
            new MarginOption("Normal",25.4f,31.8f),
            new MarginOption("Narrow",12.7f,12.7f)
    };

    /**
     * The labels double as the stored preference values, so renaming one makes an earlier saved
     * choice fall back to A4.
     */
    public static final PageSizeOption[] pageSizeOptions = new PageSizeOption[]{
            new PageSizeOption("A3",PageSize.A3),
            new PageSizeOption("A4",PageSize.A4),
            new PageSizeOption("A5",PageSize.A5),
            new PageSizeOption("B5",PageSize.B5),
            new PageSizeOption("Letter",PageSize.LETTER),
            new PageSizeOption("Legal",PageSize.LEGAL),
            new PageSizeOption("Executive",PageSize.EXECUTIVE)
    };

    private static final String outputDir = FileUtils.getAppDirPath();

    /**
     * Both read AppPrefs during class initialisation and mark the matching option as selected.
     */
    private static MarginOption margin = loadMargin();
    private static PageSizeOption pageSize = loadPageSize();

    /**
     * Clears every flag before setting the new one, so at most one option in the array shows as
     * selected; the label is saved so loadMargin can find it again.
     */
    public static void setMargin(MarginOption latest) {
        margin = latest;
        for(MarginOption option : marginOptions) {
            option.selected = false;
        }
        latest.selected = true;
        AppPrefs.getInstance().putString("pdfMargin", latest.label);
    }

    public static void setPageSize(PageSizeOption latest) {
        pageSize = latest;
        for(PageSizeOption option : pageSizeOptions) {
            option.selected = false;
        }
        latest.selected = true;
        AppPrefs.getInstance().putString("pdfSize", latest.label);
    }

    /**
     * Looks the saved label up among marginOptions; an unknown label falls back to the first
     * option, No Margin.
     */
    public static MarginOption loadMargin() {
        String label = AppPrefs.getInstance().getString("pdfMargin","No Margin");
        for(MarginOption option : marginOptions) {
            if(option.label.equals(label)) {
                option.selected = true;
                return option;
            }
        }
        marginOptions[0].selected = true;
        return marginOptions[0];
    }

    /**
     * Same lookup for page sizes; an unknown label falls back to index 1, A4, which is also the
     * default.
     */
    public static PageSizeOption loadPageSize() {
        String label = AppPrefs.getInstance().getString("pdfSize","A4");
        for(PageSizeOption option : pageSizeOptions) {
            if(option.label.equals(label)) {
                option.selected = true;
                return option;
            }
        }
        pageSizeOptions[1].selected = true;
        return pageSizeOptions[1];
    }

    /**
     * Before Android N a file URI is used; from N on the file goes through the app's FileProvider,
     * whose authority is the package name plus .fileprovider, and the read grant lets the viewer
     * open it. If no app can show the PDF, the error is logged and a toast is shown.
     */
    public static void openPdf(Context context, String path) {
        Uri uri;
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(new File(path));
        } else {
            uri = FileProvider.getUriForFile(MainApplication.getInstance(),
                    MainApplication.getInstance().getPackageName() + ".fileprovider",
                    new File(path));
        }
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.logThrowable("PDFManager", e);
            ToastUtil.showToast(context, R.string.pdf_error);
        }
    }

    /**
     * Builds one URI per path the same way as openPdf and offers them together to a chooser with
     * an image type.
     */
    public static void sharePdfImages(Context context, String[] paths) {
        ArrayList<Uri> imgUris = new ArrayList<>();

        for(String p : paths) {
            Uri uri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(new File(p));
            } else {
                uri = FileProvider.getUriForFile(MainApplication.getInstance(),
                        MainApplication.getInstance().getPackageName() + ".fileprovider",
                        new File(p));
            }
            imgUris.add(uri);
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imgUris);
        shareIntent.setType("image/*");
        context.startActivity(Intent.createChooser(shareIntent, MainApplication.getInstance().getString(R.string.pdf_share)));
    }


    public static void sharePdf(Context context, String path) {
        Intent pdfShareIntent = new Intent();
        pdfShareIntent.setAction(Intent.ACTION_SEND);
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(new File(path));
        } else {
            uri = FileProvider.getUriForFile(MainApplication.getInstance(),
                    MainApplication.getInstance().getPackageName() + ".fileprovider",
                    new File(path));
        }
        pdfShareIntent.setType("application/pdf");
        pdfShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        pdfShareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(pdfShareIntent, MainApplication.getInstance().getString(R.string.pdf_share)));
    }

    /**
     * Shared by the main thread, which adds jobs, and the IO worker, which reads them by index;
     * the synchronized wrapper guards each single call.
     */
    private static List<PdfJob> pendingJobs = Collections.synchronizedList(new ArrayList<>());
    /**
     * True while a worker is running, so addJob does not start a second one.
     */
    private static volatile boolean processing = false;

    /**
     * If a worker is running, its loop picks up the new job, since it rereads the queue size on
     * each pass.
     */
    public static void addJob(PdfJob job) {
        pendingJobs.add(job);
        if(!processing) {
            processPending();
        }
    }

    /**
     * Empties the queue and lets the next addJob start a fresh worker.
     */
    public static void clearJobs() {
        pendingJobs.clear();
        processing = false;
    }

    private static void processPending() {
        if(pendingJobs.size()>0) {
            startProcessing();
        }
    }

    /**
     * Walks the queue on an IO thread, building each PDF and emitting the job; the main-thread
     * observer acts on each job and, on completion, trims the handled jobs and restarts if more
     * are waiting.
     */
    private static void startProcessing() {
        processing = true;
        Observable.create(new ObservableOnSubscribe<PdfJob>() {
            @Override
            public void subscribe(ObservableEmitter<PdfJob> emitter) {
                try {
                    // The size is reread each pass, so jobs added while the worker runs are built
                    // in the same run; after clearJobs it reads 0 and the loop ends.
                    for (int i=0;i< pendingJobs.size();i++) {
                        PdfJob job = pendingJobs.get(i);
                        Logger.logDebug("PDFManager","start create pdf:"+job.name);
                        createPdf(job);
                        Logger.logDebug("PDFManager","pdf:"+job.name);
                        emitter.onNext(job);
                    }

                    emitter.onComplete();
                } catch (PDFException e) {
                    emitter.onNext(e.job);
                }

            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<PdfJob>() {
                Disposable disposable;
                // Counts jobs delivered, which equals the number of queue entries this run handled
                // from the front.
                int done;

                @Override
                public void onSubscribe(Disposable d) {
                    disposable = d;
                }

                @Override
                public void onNext(PdfJob value) {
                    done++;
                    onJob(value);
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    // Only the jobs this run went through leave the queue. A job added after its
                    // last pass starts a fresh worker, as does the next addJob.
                    pendingJobs.subList(0, Math.min(done, pendingJobs.size())).clear();
                    disposable.dispose();
                    processing = false;
                    processPending();
                }

                // A job with an action and an output is opened (0) or shared (1), and its callback
                // is skipped.
                public void onJob(PdfJob job) {
                    if(job.action != -1 && job.outputPath!=null) {
                        if (job.action == 0) {
                            openPdf(MainApplication.getInstance(),job.outputPath);
                        } else if(job.action == 1) {
                            sharePdf(MainApplication.getInstance(),job.outputPath);
                        }
                        return;
                    }

                    // processing is false after clearJobs, so jobs still arriving from a run that
                    // already failed report nothing.
                    if(job.callback != null && processing) {
                        // A null outputPath means createPdf gave up early; the failure is
                        // reported, further deliveries are cut off and the queue is emptied.
                        if(job.outputPath == null) {
                            job.callback.onFinished(false,null);
                            disposable.dispose();
                            clearJobs();
                        }
                        else {
                            job.callback.onFinished(true, job.outputPath);
                        }
                    }
                }
            });
    }

    /**
     * Writes one page per image into outputDir under the job's name. Every early return leaves
     * outputPath null, which onJob reports as failure; outputPath is set only once all images are
     * on pages.
     */
    private static void createPdf(PdfJob pdfJob) throws PDFException {
        ensureOutputDir();

        String path = outputDir + "/" + pdfJob.name;
        Document document = new Document();
        try {
            PdfWriter.getInstance(document, new FileOutputStream(path));
        } catch (FileNotFoundException | DocumentException e) {
            Logger.logThrowable("PDFManager", e);
            return;
        }

        // Set before open so the first page already has this size.
        document.setPageSize(pageSize.size);

        document.open();

        // Decoded images are kept on the job, so a job built again skips decoding; null or missing
        // paths are skipped without error.
        if(pdfJob.images == null) {
            Logger.logDebug("PDFManager","create resources:"+pdfJob.imagePaths.length);
            List<Image> resultImages = new ArrayList<>();
            try {
                for(String imgPath : pdfJob.imagePaths) {
                    if (imgPath != null && new File(imgPath).exists()) {
                        Image img = Image.getInstance(imgPath);
                        int rotation = ImageUtil.getExifRotation(imgPath);

                        // rotation in degrees to radians; EXIF turns clockwise, iText counter-clockwise
                        float radians = (float) (rotation / 180.f * Math.PI);
                        // Example: EXIF 90 gives π/2, turned into 3π/2, the same turn measured
                        // counter-clockwise; 0 stays 0.
                        if(radians != 0)
                            radians = (float) (2 * Math.PI - radians);
                        img.setInitialRotation(radians);
                        resultImages.add(img);
                    }
                }
            } catch (IOException | DocumentException e) {
                Logger.logThrowable("PDFManager", e);
                return;
            }
            pdfJob.images = resultImages.toArray(new Image[resultImages.size()]);
        }

        if(pdfJob.images != null) {
            try {
                for (Image img : pdfJob.images) {
                    document.newPage();
                    // scaleToFit keeps the aspect ratio within the page minus both margins on each
                    // axis; with A4 (595x842 pt) and Narrow margins of 12.7 mm, which is 36 pt,
                    // the box is 523x770 pt.
                    img.scaleToFit((pageSize.size.getWidth() - (mmToPt(margin.horizontal) * 2f)), (pageSize.size.getHeight() - (mmToPt(margin.vertical) * 2)));
                    // The image is centred on the page, so margins only limit its size and the
                    // spare space splits evenly.
                    img.setAbsolutePosition(
                            (pageSize.size.getWidth() - img.getScaledWidth()) / 2,
                            (pageSize.size.getHeight() - img.getScaledHeight()) / 2);
                    document.add(img);
                }
                pdfJob.outputPath = path;
            } catch (DocumentException e) {
                Logger.logThrowable("PDFManager", e);
                return;
            }
        }

        // Closing the document finishes writing the file.
        document.close();
    }

    /**
     * mkdir makes one level only, so the parent of outputDir must already exist.
     */
    private static void ensureOutputDir() {
        File outputDirFile = new File(outputDir);
        if(!outputDirFile.exists()) {
            outputDirFile.mkdir();
        }
    }

    /**
     * Returns null if the HTML file is missing; if a PDF of that name already exists, its path is
     * returned without converting again.
     */
    public static String convertHtmlToPdf(String htmlPath, String name) throws IOException {
        ensureOutputDir();
        File inputFile = new File(htmlPath);
        if(!inputFile.exists())
            return null;

        File outputFile = new File(outputDir, name);
        if (!outputFile.exists()) {
            boolean result = outputFile.createNewFile();
            if(result) {
                ConverterProperties converterProperties = new ConverterProperties();
                // Registers the standard PDF fonts, the fonts shipped with iText and the system
                // fonts.
                converterProperties.setFontProvider(new DefaultFontProvider(true, true, true));
                // Relative links in the HTML, such as images, resolve against the folder of the
                // input file.
                converterProperties.setBaseUri("file:///" + inputFile.getParent());
                try (FileInputStream in = new FileInputStream(inputFile)) {
                    HtmlConverter.convertToPdf(in, new FileOutputStream(outputFile), converterProperties);
                }
            }
        }
        return outputFile.getAbsolutePath();
    }

    /**
     * 2.8346457 is 72/25.4, the points in one millimetre, so 595 pt gives about 209.9 mm.
     */
    public static float ptToMm(float pt) {
        return pt / 2.8346457f;
    }

    /**
     * One inch is 72 pt and 25.4 mm, so 25.4 mm gives 72 pt.
     */
    private static float mmToPt(float mm) {
        return mm * 72.f / 25.4f;
    }
}
