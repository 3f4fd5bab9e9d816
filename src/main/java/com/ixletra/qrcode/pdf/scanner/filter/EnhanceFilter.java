package com.ixletra.qrcode.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.e_2;
import jp.co.cyberagent.android.gpuimage.g;
import jp.co.cyberagent.android.gpuimage.l;

public class EnhanceFilter extends g
{
    /**
     * Two stages with fixed strengths are added, then m() runs.
     */
    public EnhanceFilter()
    {
        g.add(new e_2(0.5f));
        g.add(new l(1.18f));

        m();
    }
}
