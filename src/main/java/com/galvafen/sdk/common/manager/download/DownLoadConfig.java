package com.galvafen.sdk.common.manager.download;

import com.galvafen.sdk.common.encryption.MD5;

/**
 * Function: 下载配置<br/>
 */
public class DownLoadConfig {

    private final String downloadUrl;
    private final String savePath;
    private final int burstCount;
    private final DownLoader.DownLoadCallback downloadCallback;
    /**
     * Asked of the server on first use; -1 until then.
     */
    private long fileLength = -1;

    public DownLoadConfig(String downloadUrl, String savePath, int burstCount,
                          DownLoader.DownLoadCallback downloadCallback) {
        this.downloadUrl = downloadUrl;
        this.savePath = savePath;
        this.burstCount = burstCount;
        this.downloadCallback = downloadCallback;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getBurstCount() {
        return burstCount;
    }

    public DownLoader.DownLoadCallback getDownloadCallback() {
        return downloadCallback;
    }

    /**
     * The file length from the server, asked once (blocking) and kept; 0 when unknown.
     */
    public synchronized long getFileLength() {
        if (fileLength < 0) {
            fileLength = Http1Utils.getInstance().httpGetFileLength(downloadUrl);
        }
        return fileLength;
    }

    /**
     * The preferences key under which this download's bursts are saved.
     */
    public String makeFile() {
        return "galvafen_download_" + MD5.md5(downloadUrl + savePath);
    }
}
