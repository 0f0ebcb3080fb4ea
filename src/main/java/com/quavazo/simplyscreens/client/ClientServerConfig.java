package com.quavazo.simplyscreens.client;

import com.quavazo.simplyscreens.Config;

/** The joined server's upload settings, as it sent them; the defaults until it has. */
public final class ClientServerConfig {
    public static boolean disableUpload;
    public static boolean disableUrlDownload;
    public static int maxUploadSize = Config.DEFAULT_MAX_UPLOAD_SIZE;

    private ClientServerConfig() {
    }

    public static void reset() {
        disableUpload = false;
        disableUrlDownload = false;
        maxUploadSize = Config.DEFAULT_MAX_UPLOAD_SIZE;
    }
}
