package com.ixletra.qrcode.pdf.scanner.filter;

import jp.co.cyberagent.android.gpuimage.e_2;
import jp.co.cyberagent.android.gpuimage.g;

public class LightenFilter extends g
{
    /**
     * A single stage is added, then m() runs.
     */
    public LightenFilter()
    {
        g.add(new e_2(0.57f));

        m();
    }
}
