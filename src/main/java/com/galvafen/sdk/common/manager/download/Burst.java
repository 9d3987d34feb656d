package com.galvafen.sdk.common.manager.download;

/**
 * Function: 下载分段，[startIndex, endIndex] 为闭区间；以 JSON 保存以便续传。<br/>
 * Compared by identity, since DownLoader keys its map by burst.
 */
public class Burst {

    private long startIndex;
    private long endIndex;
    /**
     * Bytes of this burst written so far.
     */
    private long downloaded;
    /**
     * Bytes written since the last stall check.
     */
    private long downloadLast;

    /**
     * For fastjson.
     */
    public Burst() {
    }

    public Burst(long startIndex, long endIndex, long downloaded, long downloadLast) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.downloaded = downloaded;
        this.downloadLast = downloadLast;
    }

    public long getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public long getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(long endIndex) {
        this.endIndex = endIndex;
    }

    public long getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(long downloaded) {
        this.downloaded = downloaded;
    }

    public long getDownloadLast() {
        return downloadLast;
    }

    public void setDownloadLast(long downloadLast) {
        this.downloadLast = downloadLast;
    }

    /**
     * True once every byte of the range is written.
     */
    public boolean isComplete() {
        return downloaded >= endIndex - startIndex + 1;
    }
}
