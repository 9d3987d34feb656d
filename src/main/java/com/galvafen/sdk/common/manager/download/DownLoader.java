/*
 * Downloads one file into savePath as parallel byte ranges (bursts). Each burst is fetched by its
 * own HTTP/1.1 Range request, and a DownloadCallback writes it at its own offset. Burst state is
 * kept in shared preferences under makeFile(), so a later start() resumes while the partial file
 * still exists. The caller runs start() once and then calls syncDownloadState() repeatedly to
 * launch requests, report progress and finish. It calls checkOrRestartStem() to restart stalled
 * bursts and saveProgress() to save state.
 */
package com.galvafen.sdk.common.manager.download;

import android.content.Context;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.galvafen.sdk.common.utils.FileUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;
import okhttp3.Call;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * Function: 下载处理类<br/>
 */
public class DownLoader {

    /**
     * Maps each burst to its current Call. A null Call means no request has been sent yet, and
     * syncDownloadState sends those.
     */
    private ArrayMap<Burst, Call> burstCallMap;
    private DownLoadConfig downLoadConfig;
    private Context mContext;

    public DownLoader(DownLoadConfig downLoadConfig, Context context) {
        this.downLoadConfig = downLoadConfig;
        this.mContext = context;
        burstCallMap = new ArrayMap<>();
    }

    /**
     * 异步请http1.1请求文件的指定部分
     * @param burst
     */
    private void downloadFileByRange(Burst burst) {
        try {
            Map<String, String> headers = new HashMap<>();
            // Resumes after the bytes already written, up to the inclusive end. For example, burst
            // 0-499 with 200 bytes downloaded asks for bytes=200-499.
            headers.put("Range", String.format("bytes=%d-%d",
                    burst.getStartIndex() + burst.getDownloaded(), burst.getEndIndex()));
            headers.put("Connection", "keep-alive");
            // The constructor opens the file and may throw. The exception is caught below, and the
            // map is left unchanged for this burst.
            DownloadCallback downloadCallback = new DownloadCallback(burst, downLoadConfig.getSavePath());
            Call call = Http1Utils.getInstance().httpGet(downLoadConfig.getDownloadUrl(),
                    new HashMap<String, Object>(), headers, downloadCallback);
            // The call is already enqueued here; storing it lets later passes cancel it.
            if (null != call && !call.isCanceled()) {
                burstCallMap.put(burst, call);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 是否为apk
     * @return
     */
    private boolean isApk() {
        return downLoadConfig.getSavePath().endsWith(".apk");
    }

    /**
     * 加载本地分片
     */
    private void loadLocalBurst() {
        try {
            // Saved bursts are reused only if the partial file still exists. Otherwise any
            // leftover file is deleted so the download starts over.
            String burst = GalvaFenSharedPUtils.getString(mContext, downLoadConfig.makeFile(), "");
            if (!StringUtils.isEmpty(burst) && FileUtils.isExits(downLoadConfig.getSavePath())) {
                ArrayList<Burst> list = (ArrayList<Burst>) JSON.parseArray(burst, Burst.class);
                for (Burst bu : list) {
                    burstCallMap.put(bu, null);
                }
            } else {
                FileUtils.delete(downLoadConfig.getSavePath());
            }
        } catch (Exception e) {
            LogUtils.e(e);
            // Unreadable saved state is discarded together with the file.
            FileUtils.delete(downLoadConfig.getSavePath());
            GalvaFenSharedPUtils.putString(mContext, downLoadConfig.makeFile(), "");
        }
    }

    /**
     * 划分分片
     */
    private void splitByFileLength() {
        // getBurstCount() must be above zero. For example, length 1000 with 3 bursts gives 333,
        // which yields bursts 0-332, 333-665 and 666-999; the last burst takes the remainder.
        long burstLength = downLoadConfig.getFileLength() / downLoadConfig.getBurstCount(); // long: files beyond 2 GB
        for (int i = 0; i < downLoadConfig.getBurstCount(); ++i) {
            long endIndex = (i + 1) * burstLength;
            if (i == downLoadConfig.getBurstCount() - 1) { //最后一段，写入到文件长度
                endIndex = downLoadConfig.getFileLength();
            }
            // The end index is inclusive to match the Range header, hence the -1.
            Burst burst = new Burst(i * burstLength, endIndex - 1, 0, 0); //从0开始
            burstCallMap.put(burst, null);
        }
    }

    /**
     * 校验apk完整性
     * @param apkPath
     * @return
     */
    private boolean verifyApkIntegrity(String apkPath) {
        try {
            // Opening the APK as a ZipFile reads its central directory, so a truncated file fails
            // to open.
            new ZipFile(apkPath).close();
            return true;
        } catch (Exception zipException) {
            LogUtils.e(zipException);
            return false;
        }
    }

    /**
     * 检查下载停顿的分段
     */
    public void checkOrRestartStem() {
        Iterator<Burst> it = burstCallMap.keySet().iterator();
        while (it.hasNext()) {
            Burst burst = it.next();
            if (burst.isComplete()) { // 分段完成
                continue;
            }
            if (burst.getDownloadLast() == 0) {
                Call call = burstCallMap.get(burst);
                if (null != call && !call.isCanceled()) {
                    call.cancel();
                }
                downloadFileByRange(burst);
            }
            // The counter is reset for restarted bursts too, so the next pass measures a fresh
            // interval.
            burst.setDownloadLast(0);
        }
    }

    /**
     * 保存
     */
    public void saveProgress() {
        // Skipped when empty, so saving after completion does not overwrite the cleared state.
        if (burstCallMap.size() == 0) {
            return;
        }
        // Only the bursts are serialized, without their Calls, so restored bursts come back with
        // null calls.
        GalvaFenSharedPUtils.putString(mContext, downLoadConfig.makeFile(),
                JSON.toJSONString(burstCallMap.keySet()));
    }

    /**
     * 开始下载
     */
    public void start() {
        // No request is sent here; the first syncDownloadState starts every burst that has a null
        // call.
        loadLocalBurst();
        if (burstCallMap.size() == 0) {
            splitByFileLength();
        }
        downLoadConfig.getDownloadCallback().onStart(downLoadConfig.getFileLength());
    }

    /**
     * 同步下载进度
     * @return 是否仍在下载
     */
    public boolean syncDownloadState() {
        if (burstCallMap.size() == 0) {
            return false;
        }
        long fileDownload = 0;
        Iterator<Burst> it = burstCallMap.keySet().iterator();
        while (it.hasNext()) {
            Burst burst = it.next();
            fileDownload += burst.getDownloaded();
            Call call = burstCallMap.get(burst);
            // A call is stored only when the request was created, so a failed attempt is retried
            // on the next sync. A call that fails later keeps its entry, and only
            // checkOrRestartStem restarts it.
            if (null == call && !burst.isComplete()) {
                downloadFileByRange(burst);
            }
        }
        float progress = (fileDownload * 1.0f) / (downLoadConfig.getFileLength() * 1.0f);
        downLoadConfig.getDownloadCallback().onProgress(progress);
        // Bytes, not the float ratio, which rounds to 1 with bytes still missing past 2^24.
        if (downLoadConfig.getFileLength() > 0 && fileDownload == downLoadConfig.getFileLength()) {
            if (isApk() && !verifyApkIntegrity(downLoadConfig.getSavePath())) {
                FileUtils.delete(downLoadConfig.getSavePath());
                downLoadConfig.getDownloadCallback().onFail();
            } else {
                downLoadConfig.getDownloadCallback().onSuccess(downLoadConfig.getSavePath());
            }
            // State is cleared and the map emptied after both success and failure, so later syncs
            // return false.
            GalvaFenSharedPUtils.putString(mContext, downLoadConfig.makeFile(), "");
            burstCallMap.clear();
            return false;
        }
        return true;
    }

    /**
     * 下载回调
     */
    public interface DownLoadCallback {

        void onFail();

        void onProgress(float percent);

        void onStart(long fileLength);

        void onSuccess(String filePath);
    }
}
