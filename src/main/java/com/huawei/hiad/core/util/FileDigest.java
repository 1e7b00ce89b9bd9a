/*
 * Computes MD5 digests of files as lowercase hex. For a directory, it gives a map from each file's
 * name to its digest. Both entry points return null rather than throw when the target is not a
 * file or directory, or cannot be read.
 */
package com.huawei.hiad.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件MD5摘要，插件校验与插件查询请求用.
 */
public class FileDigest {

    /**
     * 文件的MD5(32位小写十六进制)，文件不存在或读不出时为null.
     */
    public static String getFileMD5(String filePath) {
        // A null path gives null instead of a NullPointerException from new File.
        if (filePath == null) {
            return null;
        }
        return getFileMD5(new File(filePath));
    }

    public static String getFileMD5(File file) {
        // isFile is false for a missing path and for a directory, so both give null.
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // The file is streamed in 1024-byte chunks, so memory use does not grow with file
            // size.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // b & 0xff stops negative bytes from being sign-extended. For example, byte -1
                // becomes 255 and is written as "ff". MD5's 16 bytes always give 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            Util.printLog("getFileMD5", e.toString());
            return null;
        } finally {
            // The stream is closed in finally, so it is released on success and on every failure
            // after it was opened. A failure while closing is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Util.printLog("getFileMD5-close", e.toString());
                }
            }
        }
    }

    /**
     * 目录下各文件的 文件名 -> MD5，listChild为true时也列出子目录中的文件；不是目录时为null.
     */
    public static Map<String, String> getDirMD5(File dir, boolean listChild) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        // Keys are bare file names, not paths. A later file with the same name, for example in a
        // subdirectory, replaces the earlier entry.
        Map<String, String> map = new HashMap<String, String>();
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error. That case yields an empty map, not null.
        if (files == null) {
            return map;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                if (listChild) {
                    // The recursive call is only made on a File that isDirectory reported as a
                    // directory.
                    map.putAll(getDirMD5(f, true));
                }
            } else {
                String md5 = getFileMD5(f);
                // Files whose digest could not be computed are left out, not stored as null.
                if (md5 != null) {
                    map.put(f.getName(), md5);
                }
            }
        }
        return map;
    }
}
