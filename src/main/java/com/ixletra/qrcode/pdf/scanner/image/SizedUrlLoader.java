/*
 * Resolves String image URLs for Glide. A width marker in the URL is rewritten to the smallest
 * listed width that covers the requested width. The result is wrapped as a GlideUrl and passed to
 * the concrete GlideUrl loader that the Factory takes from Glide's registry. The Factory gives
 * every loader the same static cache.
 */
package com.ixletra.qrcode.pdf.scanner.image;

import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Options;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * model为String时在这个类进行处理，按请求的宽度选择url中的尺寸
 */
public class SizedUrlLoader extends BaseGlideUrlLoader<String> {
    /**
     * Matches markers such as "__w-100-200-400__"; group 1 captures "100-200-400", which is split
     * on the hyphens.
     */
    private static final Pattern SIZE_PATTERN = Pattern.compile("__w-((?:-?\\d+)+)__");

    /**
     * Shared by every loader instance; it remembers up to 150 resolved GlideUrl entries so that
     * repeated requests skip the rewrite.
     */
    private static final ModelCache<String, GlideUrl>
            CACHE = new ModelCache<String, GlideUrl>(150L);

    public static class Factory implements ModelLoaderFactory<String, InputStream> {

        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            ModelLoader<GlideUrl, InputStream> urlLoader = multiFactory.build(GlideUrl.class,
                    InputStream.class);
            return new SizedUrlLoader(urlLoader, CACHE);
        }

        @Override
        public void teardown() { }
    }

    /**
     * Walks the listed widths in order and stops at the first one that is at least the requested
     * width. For example, with the marker "__w-100-200-400__" and width 150, 100 is passed over
     * and 200 is chosen, so the whole marker becomes "w200".
     */
    protected String resizeUrl(String model, int width, int height, Options options) {
        Matcher matcher = SIZE_PATTERN.matcher(model);
        if (!matcher.find()) {
            return model;
        }
        String[] sizes = matcher.group(1).split("-");
        int selectedSize = 0;
        for (String size : sizes) {
            selectedSize = Integer.parseInt(size);
            // If no listed width is large enough, the loop ends with the last value. For a width
            // of 500 in the example above, that value is 400.
            if (selectedSize >= width) {
                break;
            }
        }
        // A selected value of 0 or less leaves the URL, including its marker, unchanged.
        if (selectedSize > 0) {
            model = matcher.replaceFirst("w" + selectedSize);
        }
        return model;
    }

    @Override
    protected String getUrl(String model, int width, int height, Options options) {
        return resizeUrl(model, width, height, options);
    }

    @Override
    public boolean handles(String model) {
        // Claims every String model, so while this factory is registered, plain URLs without a
        // marker also pass through here unchanged.
        return true;
    }

    /**
     * url中用 __w-{width}-{width}-...__ 表示可选的宽度，加载时替换为第一个不小于请求宽度的值。
     */
    public SizedUrlLoader(ModelLoader<GlideUrl, InputStream> concreteLoader,
                          ModelCache<String, GlideUrl> modelCache) {
        super(concreteLoader, modelCache);
    }

}
