package com.ixletra.qrcode.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.c_2;
import jp.co.cyberagent.android.gpuimage.g;
import jp.co.cyberagent.android.gpuimage.p;

public class DetectFilter extends g
{
    /**
     * Three stages are added in order, then m() runs.
     */
    public DetectFilter()
    {
        g.add(new PreprocessFilter(2.5f));
        g.add(new p());
        g.add(new c_2());

        m();
    }
}
