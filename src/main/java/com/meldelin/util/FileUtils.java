package com.meldelin.util;

public class FileUtils {
    /**
     * Folder on the card for images the app keeps (downloaded copies of uploaded images).
     */
    public static final String EXPORT_DIR = SDCardUtils.getSDCardPath() + "/meldelin/export";
}
