package com.ixletra.qrcode.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.d_2;
import jp.co.cyberagent.android.gpuimage.g;
import jp.co.cyberagent.android.gpuimage.l;

/**
 * Adds two stages with fixed strengths. m() is called only after all stages are in place.
 */
public class AutoFilter extends g
{
    public AutoFilter()
    {
        g.add(new d_2(1.69f));
        g.add(new l(1.18f));

        m();
    }
}
