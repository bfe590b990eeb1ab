/*
 * Downloads the files a component config lists that are not yet cached. startDownload parses the
 * config JSON into a ComponentHolder and asks findMissingFiles for the indexes of the files to
 * fetch. It then checks every target path and queues each fetch on the host's CacheStore bridge
 * with a PluginDownloadCallback. Results go back through the host's Handler as CoreNotifyTask
 * posts: code 5 with the config when nothing is missing, and code 4 with an exception on every
 * error. sourceUrl and cacheDir must be set before startDownload is called.
 */
package app.runtime;

import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.InputMismatchException;
import java.util.Objects;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;

import app.core.CoreNotifyTask;
import app.playback.ComponentHolder;
import tech.sud.gip.asr.base.CacheStore;

public final class CoreDownloader {

    public final CoreDownloadState host;

    public String configJson;

    /**
     * Keyed by the local target path, with each value starting at 0. It is rebuilt on every
     * startDownload that has files to fetch.
     */
    public HashMap<String, Long> pendingFiles;

    /**
     * Sum of the expected sizes of the queued files, added to in the first loop of startDownload.
     */
    public long totalSize;

    public long downloadedSize;

    public String sourceUrl;

    public String cacheDir;

    public CoreDownloader(CoreDownloadState host) {
        this.host = host;
    }

    /**
     * Returns indexes into the holder's parallel path, hash and size lists for the files that must
     * be fetched. Native .so.zip files count only under the preferred ABI folder. For example,
     * with arm64-v8a, lib/arm64-v8a/a.so.zip is checked and lib/armeabi-v7a/a.so.zip is ignored.
     * Throws InputMismatchException when the holder has no preferred ABI.
     */
    public Vector<Integer> findMissingFiles(ComponentHolder holder) {
        String preferAbi = holder.getPreferAbi();
        if (preferAbi == null) {
            String loggerMsg = "can not find prefer abi";
            RuntimeUtils.postLog(5,"rt_core_download", loggerMsg);
            Log.e("rt_core_download", loggerMsg);
            throw new InputMismatchException("can not find prefer abi");
        }
        Vector<Integer> fileList = new Vector<>();
        JSONArray filepath_list = holder.getFilePaths();
        JSONArray hash_list = holder.getFileHashes();
        for (int i = 0; i < filepath_list.length(); i++) {
            try {
                String fileName = filepath_list.getString(i);

                /* 如果是目标abi的库，才继续操作 */
                if (!fileName.endsWith(".so.zip") || fileName.contains("/" + preferAbi + "/")) {

                    File file = new File(cacheDir, fileName);
                    // A path that escapes cacheDir is listed rather than skipped, so the first
                    // loop of startDownload sees it and reports code 4.
                    if (!isInsideCacheDir(file)) {
                        fileList.add(i);
                        continue;
                    }
                    if (file.exists()) {
                        // A file outside the ABI folder is checked by MD5 and deleted on mismatch
                        // so that it is fetched again. An ABI library that already exists is kept
                        // without a hash check.
                        if (!fileName.contains(preferAbi)) {/* 如果已存在,非abi的库，就看看md5是否相等 */
                            String md5Str = RuntimeUtils.md5OfFile(file);
                            if (!Objects.equals(md5Str, hash_list.getString(i))) {
                                file.delete();
                            } else { /* 如果md5相等的，就不用下载了 */
                                continue;
                            }
                        } else {/* 如果已存在abi的库，就不用管了*/
                            continue;
                        }
                    }

                    // already cached under its hash, then skip
                    if (new File((String) host.cacheDir, hash_list.getString(i)).exists()) {
                        continue;
                    }
                    fileList.add(i);
                }
            } catch (JSONException e) {
                // A malformed entry is logged and left out of the result, so it is never queued
                // for download.
                e.printStackTrace();
            }
        }
        return fileList;
    }

    public void startDownload(String ConfigJson) {
        CoreDownloadState strongRef = host;
        configJson = ConfigJson;
        ComponentHolder contentHolder = new ComponentHolder(configJson);

        Vector<Integer> fileList;
        try {
            fileList = findMissingFiles(contentHolder);
        } catch (InputMismatchException e) {
            ((Handler) strongRef.handler).post(new CoreNotifyTask(strongRef, sourceUrl, 4, new InputMismatchException("not find prefer abi")));
            return;
        }
        // Nothing is missing, so code 5 is reported with the config and no download starts.
        if (fileList.size() == 0) {
            ((Handler) strongRef.handler).post(new CoreNotifyTask(strongRef, sourceUrl, 5, configJson));
        } else {

            // 需要下载的文件列表
            pendingFiles = new HashMap<>();
            downloadedSize = 0L;

            /* 原始文件列表和hash列表 */
            JSONArray filepath_list = contentHolder.getFilePaths();
            JSONArray hash_list = contentHolder.getFileHashes();
            JSONArray filesize_list = contentHolder.getFileSizes();

            // 截取基本url
            int tempIndex = sourceUrl.lastIndexOf("/");
            String basicSourceUrl = sourceUrl.substring(0, tempIndex + 1);

            try {

                // The first pass checks every path and sums the sizes before any download is
                // queued. An escaping path therefore aborts the whole batch with nothing started.
                for (int j = 0; j < fileList.size(); j++) {
                    int i = fileList.get(j);
                    String localFilePath = cacheDir + filepath_list.getString(i);
                    if (!isInsideCacheDir(new File(localFilePath))) {
                        ((Handler) strongRef.handler).post(new CoreNotifyTask(strongRef, sourceUrl, 4, new InputMismatchException("invalid file path: " + filepath_list.getString(i))));
                        return;
                    }
                    totalSize += filesize_list.getLong(i);
                    pendingFiles.put(localFilePath, 0L);
                }

                for (int index = 0; index < fileList.size(); index++) {
                    int i = fileList.get(index);
                    // 创建下载地址
                    // 下载地址间通过"/"分隔
                    String cdnFilePath = basicSourceUrl + filepath_list.getString(i);

                    // 创建本地存储路径
                    String localFilePath = cacheDir + filepath_list.getString(i);

                    // The parent directory must exist or be creatable; otherwise code 4 is posted
                    // and the remaining files are not queued. Files queued earlier in this loop
                    // have already been handed to the bridge.
                    File targetFilePath = new File(localFilePath);
                    // 如果不存在父文件夹，就创建父文件夹，然后下载的文件放入父文件夹
                    if (targetFilePath.getParentFile() == null ||
                            (!targetFilePath.getParentFile().exists() && !targetFilePath.getParentFile().mkdirs())) {
                        ((Handler) strongRef.handler).post(new CoreNotifyTask(strongRef, sourceUrl, 4, new IllegalAccessException("no permission to make dirs at cache directory!")));
                        return;
                    }

                    /* 下载任务 */
                    String expectedHash = localFilePath.endsWith("so.zip") ? null : hash_list.getString(i);

                    ((CacheStore) strongRef.bridge).download("rt_core_download", cdnFilePath, expectedHash, localFilePath, new PluginDownloadCallback(CoreDownloader.this, cdnFilePath, expectedHash, localFilePath, 1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ((Handler) strongRef.handler).post(new CoreNotifyTask(strongRef, sourceUrl, 4, new InputMismatchException(e.getMessage())));
            } catch (NullPointerException e) {
                ((Handler) strongRef.handler).post(new CoreNotifyTask(strongRef, sourceUrl, 4, new InputMismatchException(e.getMessage())));
            }
        }
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. The trailing
     * separator keeps a sibling such as /cache2/x from matching the base /cache. A null cacheDir
     * resolves against the working directory, and any IOException counts as outside.
     */
    private boolean isInsideCacheDir(File file) {
        try {
            String base = new File(cacheDir == null ? "" : cacheDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
