package com.ixletra.qrcode.pdf.scanner.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    /**
     * 根据json创建对象
     * @param json
     * @param clazz
     * @param <T>
     * @return 如果出错，返回null
     */
    public static <T> T parseJson(String json, Class<T> clazz) {
        // Any parse exception is printed and turned into null, so callers must check for null.
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
