package com.elvilia.apkupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /**
     * Unpacks every entry of zipFileString into outPathString, creating folders as needed and
     * replacing files that are there.
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        try {
            ZipEntry zipEntry;
            byte[] buffer = new byte[1024];
            while ((zipEntry = inZip.getNextEntry()) != null) {
                File file = new File(outPathString, zipEntry.getName());
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                int len;
                while ((len = inZip.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
            }
        } finally {
            inZip.close();
        }
        LogUtil.log("解压完成：" + zipFileString);
    }
}
