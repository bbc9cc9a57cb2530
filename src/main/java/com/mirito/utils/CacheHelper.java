/*
 * Stores JSON objects as UTF-8 text files in one directory, one file per key, and reads them back.
 * The file name is the key's hashCode, so the key text itself isn't stored. Both writing and
 * reading log any error and swallow it, so callers only see a missing write or a null read.
 */
package com.mirito.utils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把服务器的 JSON 应答按键存成文件，没网时显示上次的数据
 */
public class CacheHelper {

    private final File dir;

    public CacheHelper(File dir) {
        this.dir = dir;
        // Created here so put can open files directly inside the directory.
        dir.mkdirs();
    }

    public void put(String key, JSONObject value) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file(key));
            out.write(value.toString().getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtil.e("CacheHelper", e);
        } finally {
            FileUtils.close(out);
        }
    }

    /** 没有缓存时返回 null */
    public JSONObject getAsJson(String key) {
        File file = file(key);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The whole file is read into one buffer sized from its length and then parsed; a JSON
            // parse failure also ends in null.
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return new JSONObject(new String(data, "UTF-8"));
        } catch (Exception e) {
            LogUtil.e("CacheHelper", e);
            return null;
        } finally {
            FileUtils.close(in);
        }
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
