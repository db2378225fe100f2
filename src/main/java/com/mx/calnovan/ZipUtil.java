/*
 * Writes a directory tree into a zip file by walking it recursively. Each folder gets a directory
 * entry, and each file is copied byte by byte under its path relative to the source.
 */
package com.mx.calnovan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ZipUtil {
    
    public static void zipDirectory(String targetZipPath, String sourceDirectoryPath) throws IOException {
        File baseFile = new File(sourceDirectoryPath);

        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(targetZipPath));
        addToZip(zos, baseFile, ""); //把目标文件夹下的文件及目录递归加入到zip中
        zos.close();
    }

    private static void addToZip(ZipOutputStream zos, 
                                 File f, 
                                 String zippath) throws IOException {
        //判断file是文件还是目录，如果是文件则直接放入到zip中即可，如果是目录，则递归处理
        if (f.isDirectory()) {
            File[] fl = f.listFiles();
            //为此目录在zip包中加入一个目录条目
            zos.putNextEntry(new ZipEntry(zippath  + "/"));
            // The root is called with an empty path, so it gets an entry named "/" while its
            // children sit at the top level. A subfolder "a" gets "a/", and its children get
            // "a/x".
            zippath = zippath.length() == 0 ? "" : zippath + "/";
            //递归处理目录下的每一个文件
            for (int i = 0; i < fl.length; i++) {
                addToZip(zos, fl[i], zippath + fl[i].getName());
            }
        } else {
            zos.putNextEntry(new ZipEntry(zippath)); //把文件放入到zip文档中

            FileInputStream in = new FileInputStream(f);
            int b;
            while ( (b = in.read()) != -1) //读取文件内容，并把它放入的zip文档里面
                zos.write(b);
            in.close();
        }
    }
}
