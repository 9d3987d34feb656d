/*
 * Writes the body of one range response into the shared file at the burst's current offset. For
 * each chunk it advances the burst's downloaded and downloadLast counters, which DownLoader reads
 * for progress and stall detection. Each instance opens its own file in "rwd" mode and closes it
 * after a failure, a non-206 reply or the end of the stream.
 */
package com.galvafen.sdk.common.manager.download;

import com.galvafen.sdk.common.utils.IOUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Function: 配合分段下载的回调处理类<br/>
 */
public class DownloadCallback implements Callback {

    private RandomAccessFile downloadFile;
    Burst burst;

    /**
     * 构造函数，初始化分段下载
     * @param burst  分段
     * @param filePath 保存地址
     * @throws FileNotFoundException
     */
    public DownloadCallback(Burst burst, String filePath) throws FileNotFoundException {
        this.burst = burst;
        downloadFile = new RandomAccessFile(filePath, "rwd");
    }

    @Override
    public void onFailure(Call call, IOException e) {
        IOUtils.close(downloadFile);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A reply other than 206, such as a full 200 body, is dropped and leaves the burst
        // unchanged.
        if (response.code() != 206) { //206：成功执行了一个范围（range）请求
            IOUtils.close(response.body(), downloadFile);
            return;
        }
        // Uses the same offset that the Range header requested.
        long startIndex = burst.getStartIndex() + burst.getDownloaded();
        InputStream inputStream = response.body().byteStream();
        try {
            downloadFile.seek(startIndex);
            byte[] buffer = new byte[1024 << 2];
            int length = -1;
            // Reads 4096 bytes at a time until the stream ends or the call is cancelled, for
            // example by checkOrRestartStem.
            while (!call.isCanceled() && (length = inputStream.read(buffer)) > 0) {
                downloadFile.write(buffer, 0, length);
                burst.setDownloaded(burst.getDownloaded() + length);
                burst.setDownloadLast(burst.getDownloadLast() + length);
            }
        } finally {
            IOUtils.close(inputStream, response.body(), downloadFile);
        }
    }
}
