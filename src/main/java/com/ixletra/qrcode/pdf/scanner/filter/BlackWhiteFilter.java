package com.ixletra.qrcode.pdf.scanner.filter;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.c_2;
import jp.co.cyberagent.android.gpuimage.f_2;
import jp.co.cyberagent.android.gpuimage.g;
import jp.co.cyberagent.android.gpuimage.h;
import jp.co.cyberagent.android.gpuimage.j;
import jp.co.cyberagent.android.gpuimage.l;
import jp.co.cyberagent.android.gpuimage.p;

public class BlackWhiteFilter extends g
{
    /**
     * Kept as a field so prepareBitmap can reach this one stage after construction.
     */
    private j tonalFilter;

    public BlackWhiteFilter()
    {
        g.add(new f_2());
        g.add(new PreprocessFilter(2.0f));
        g.add(new p());
        g.add(new c_2());
        g.add(new h(0.2f));
        tonalFilter=new j();
        g.add(tonalFilter);
        g.add(new l(0f));

        m();
    }

    /**
     * Must be called before rendering a new image. FilterPrefab passes it the scaled preview
     * bitmap. e() runs before the new bitmap is set.
     */
    public void prepareBitmap(Bitmap bitmap)
    {
        tonalFilter.e();
        tonalFilter.a(bitmap);
    }
}
