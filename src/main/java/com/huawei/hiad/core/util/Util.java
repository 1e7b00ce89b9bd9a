/*
 * Static helpers that print failure messages to the console and create directories. makeDir checks
 * the path with isFileExist and then calls mkdirs, so it creates missing parent levels and returns
 * true when the path already exists.
 */
package com.huawei.hiad.core.util;

import java.io.File;

public class Util {
    
    public static void printLog(String fName,String exp){
        // fName becomes part of the format string itself, so any % in it is read as a format
        // specifier.
        System.out.printf(fName + " failuer. Exception: %s", exp);
        System.out.println();
    }

    public static boolean isFileExist(File file){
        boolean isFileExist = false;
        if(file!=null&&file.exists()){
              isFileExist = true;
        }
        return isFileExist;
     }
    /**
     * Returns false for a null or empty path, and false when mkdirs fails.
     */
    public static boolean makeDir(String dir){
        boolean isComplete = false;
        if (dir != null && !"".equals(dir)) {
            File file=new File(dir);
            if (!isFileExist(file)) {
              isComplete = file.mkdirs();
            }else{
              isComplete = true;
            }
        }
        return isComplete;
    }
}
