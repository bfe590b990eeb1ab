/*
 * Runs one of several background or UI-thread jobs chosen by an integer type code, each reading
 * its inputs from the untyped payload, extra and target fields. The jobs are: a game-list request,
 * applying a fetched SDK config, fanning out plugin and core download results to listeners,
 * scanning a plugin directory, handing plugin remote info to an installer, loading a plugin,
 * attaching or removing activity lifecycle callbacks, and two log-report flows. Both log-report
 * flows go through reportLogs. Those flows dump logcat into a size-bounded buffer, write it to a
 * file, zip and encrypt it, and upload it to the URL from the shared config in ConfigProvider.
 * Results are posted back to the UI thread or to a Handler, so callers should treat the object as
 * a one-shot message.
 */
package app.core;

import app.config.ConfigProvider;
import app.error.LoadError;
import app.loader.PluginLoadRequest;
import app.loader.PluginLoader;
import app.logreport.ClogRequest;
import app.logreport.ClogResult;
import app.logreport.SdkLogRequest;
import app.model.ConfigHolder;
import app.model.LogLimitConfig;
import app.prefs.PrefsStore;
import app.runtime.CoreDownloadState;
import app.runtime.DispatchRunnable;
import app.runtime.ListCallback;
import app.runtime.PackageListResultTask;
import app.runtime.PluginManager;
import app.runtime.CleanUpTask;
import app.runtime.RuntimeUtils;
import app.ui.GameSession;
import app.ui.PluginInstaller;
import app.ui.PluginInstallerHolder;
import app.util.AppUtils;
import codec.Digests;
import scheduler.TaskScheduler;
import logging.RequestExtras;
import media.picker.DownloadCallback;
import settings.ConfigManager;
import settings.LanguageSettings;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils.ActivityLifecycleCallbacks;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.CocosGameCoreManager;
import com.cocos.game.CocosGamePluginManagerV2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

import tech.sud.base.utils.SudZipUtils;
import tech.sud.base.utils.Utils;
import tech.sud.gip.base.ThreadUtils;
import tech.sud.gip.core.ISUDListenerInitSDK;
import tech.sud.gip.logger.SudLogger;
import tech.sud.logger.LogUtils;

public final class CoreNotifyTask
implements Runnable {
    /**
     * Selects the branch in both run and reportLogs. Types 10 and 11 reach reportLogs from run: 10
     * takes its first case, and every other value takes its default case.
     */
    public final int taskType;
    /**
     * Main input of the job, cast per type: an SDK token string, a ConfigManager, a download key,
     * an Activity, a Context, a Throwable, or a log request.
     */
    public final Object payload;
    /**
     * Secondary input, cast per type (Throwable, result path, Handler, LoadError, listener).
     * reportLogs overwrites it with the directory it stores or stages logs in.
     */
    public Object extra;
    /**
     * Object the job reports to or acts on, cast per type. reportLogs overwrites it with its
     * temporary or zip directory, so it must not be read as a callback after a log run.
     */
    public Object target;

    /**
     * Leaves extra and target null, so it only suits the log-report types 10 and 11, which fill
     * both fields themselves.
     */
    public CoreNotifyTask(int taskType, Object payload) {
        this.taskType = taskType;
        this.payload = payload;
    }

    /**
     * Works synchronously on the calling thread and does file and network I/O. Type 10 keeps a
     * stored, encrypted copy per request and retries pending uploads. The default case uploads
     * once and then deletes its staging files.
     */
    public void reportLogs() throws FileNotFoundException {
        switch (this.taskType) {
            case 10: {
                ClogRequest request = (ClogRequest)this.payload;
                File filesDir = Utils.getApp().getFilesDir();
                this.extra = new File(filesDir, "sud/mgp/clog");
                this.target = new File(filesDir, "sud/mgp/clogtemp");
                ArrayList<String> lines = new ArrayList<>();
                ConfigManager manager = ConfigProvider.config;
                // The log budget counts characters of logcat text. It starts at 2097152 and is
                // replaced only by a positive configured size.
                long limit = 2097152L;
                ConfigHolder config;
                LogLimitConfig logLimit;
                long configuredLimit;
                if (manager != null && (config = (ConfigHolder)manager.config) != null && (logLimit = config.logLimit) != null) {
                    configuredLimit = logLimit.maxSize;
                } else {
                    configuredLimit = 2097152L;
                }
                // The configured size is clamped to 20971520. A configured 5000000 is used as is,
                // 30000000 becomes 20971520, and 0 or a negative value leaves 2097152. With no
                // config, the 2097152 fallback passes through unchanged.
                if (configuredLimit > 0L) {
                    limit = 20971520L;
                    if (configuredLimit <= 20971520L) {
                        limit = configuredLimit;
                    }
                }
                BufferedReader reader = null;
                try {
                    String command;
                    if (request.fullLogcat) {
                        command = "logcat -d";
                    } else {
                        String pid = "" + android.os.Process.myPid();
                        command = "logcat -d --pid=" + pid;
                    }
                    // With -d, logcat dumps the current buffer and exits, so the read loop ends
                    // when the stream closes. Without the full flag, --pid limits the dump to this
                    // process.
                    Process process = Runtime.getRuntime().exec(command);
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    long lineCount = 0L;
                    long totalLength = 0L;
                    // The 500000 cap counts every line read, including those later dropped from
                    // the head. A very long dump therefore stops early even if the kept text is
                    // small.
                    while (lineCount < 500000L) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        lines.add(line);
                        // Line length is in chars and newlines are not counted, so the file
                        // written later can exceed the budget by one separator per line.
                        totalLength += (long)line.length();
                        lineCount += 1L;
                        // keep only the newest lines within the size limit
                        while (totalLength > limit && lines.size() > 0) {
                            totalLength -= (long)lines.remove(0).length();
                        }
                    }
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                    LogUtils.file("ReportCLogTask", "getCLog error:" + LogUtils.getErrorInfo(exception));
                }
                finally {
                    AppUtils.closeSilently(reader);
                }
                ClogResult result;
                // An empty capture, for example when exec failed, makes result null. The
                // pending-upload pass at the end still runs.
                if (lines.size() != 0) {
                    String tempPath = ((File)this.target).getAbsolutePath();
                    if (((File)this.target).exists()) {
                        // The temp directory is emptied first so that leftovers from an earlier
                        // interrupted run do not pile up next to the new files.
                        RuntimeUtils.clearDirectory(tempPath);
                    } else {
                        new File(tempPath).mkdirs();
                    }
                    // Temp file names are the digest of a random UUID, so concurrent or repeated
                    // runs do not pick the same name.
                    File logFile = new File(tempPath, Digests.digest(UUID.randomUUID().toString()));
                    BufferedWriter writer = null;
                    try {
                        writer = new BufferedWriter(new FileWriter(logFile));
                        for (int i = 0; i < lines.size(); i++) {
                            String line = lines.get(i);
                            if (i > 0) {
                                writer.newLine();
                            }
                            writer.write(line);
                        }
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                        LogUtils.file("ReportCLogTask", "writeLogToTempPath error:" + LogUtils.getErrorInfo(exception));
                        // A write failure nulls logFile, which skips zipping and ends with a null
                        // result.
                        logFile = null;
                    }
                    finally {
                        AppUtils.closeSilently(writer);
                    }
                    if (logFile != null) {
                        File zipFile = new File((File)this.target, Digests.digest(UUID.randomUUID().toString()));
                        FileInputStream input = null;
                        ZipOutputStream zip = null;
                        try {
                            input = new FileInputStream(logFile);
                            FileOutputStream output = new FileOutputStream(zipFile);
                            zip = new ZipOutputStream(output);
                            // The single zip entry is named after the request id, so each archive
                            // holds one log file whose name matches the request.
                            zip.putNextEntry(new ZipEntry(request.requestId));
                            byte[] buffer = new byte[1024];
                            while (true) {
                                int read = input.read(buffer);
                                // read returns -1 at end of stream; stopping on anything not
                                // positive ends the copy there.
                                if (read <= 0) {
                                    break;
                                }
                                zip.write(buffer, 0, read);
                            }
                        }
                        catch (IOException exception) {
                            exception.printStackTrace();
                            LogUtils.file("ReportCLogTask", "zipFile1 error:" + LogUtils.getErrorInfo(exception));
                            zipFile = null;
                        }
                        finally {
                            if (zip != null) {
                                try {
                                    // The entry is closed before the stream so that the entry's
                                    // trailing data is written, and a failure here is only logged.
                                    zip.closeEntry();
                                }
                                catch (Exception exception) {
                                    exception.printStackTrace();
                                    AppUtils.appendAndLog(new StringBuilder("zipFile2 error:"), LogUtils.getErrorInfo(exception), "ReportCLogTask");
                                }
                            }
                            AppUtils.closeSilently(zip);
                            AppUtils.closeSilently(input);
                        }
                        // The plain-text copy is removed whether or not zipping worked; only the
                        // zip, and later its encrypted form, remain.
                        logFile.delete();
                        if (zipFile != null) {
                            File encrypted = AppUtils.encryptFile(zipFile, new File((File)this.target, Digests.digest(UUID.randomUUID().toString())));
                            // The unencrypted zip is deleted straight after encryption. A null
                            // return from encryptFile is treated as failure and gives a null
                            // result.
                            zipFile.delete();
                            if (encrypted != null) {
                                // Total stored size is the new encrypted file plus every file
                                // already in the clog directory. For example, 3 MB new plus 8 MB
                                // stored is 11 MB, which triggers the pruning below.
                                long length = encrypted.length();
                                File[] files = ((File)this.extra).listFiles();
                                if (files != null && files.length != 0) {
                                    for (File file : files) {
                                        length += file.length();
                                    }
                                    // drop the oldest stored logs while the total exceeds 10 MB
                                    if (length >= 10485760L) {
                                        ArrayList<File> sorted = new ArrayList<>(Arrays.asList(files));
                                        // Files are removed from the head of the list, oldest
                                        // first.
                                        Collections.sort(sorted, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
                                        while (length >= 10485760L && sorted.size() > 0) {
                                            File oldest = sorted.get(0);
                                            String name = oldest.getName();
                                            long oldestLength = oldest.length();
                                            // If a delete fails the loop stops, so the total can
                                            // stay above 10485760 until a later run.
                                            if (!oldest.delete()) {
                                                break;
                                            }
                                            // Stored files are named by request id (see the rename
                                            // below), so the file name is also the preference key
                                            // of its upload record.
                                            PrefsStore.of("TechSudMGPCLog.sp").remove(name);
                                            sorted.remove(0);
                                            length -= oldestLength;
                                        }
                                    }
                                }
                                // The encrypted file is moved into the persistent clog directory
                                // under the request id. mkdirs comes first because the directory
                                // may not exist on the first run.
                                File destination = new File((File)this.extra, request.requestId);
                                ((File)this.extra).mkdirs();
                                if (encrypted.renameTo(destination)) {
                                    result = new ClogResult();
                                    result.requestId = request.requestId;
                                    result.mgId = request.mgId;
                                    result.appId = request.appId;
                                    result.filePath = destination.getAbsolutePath();
                                    // Records appId, mgId, requestId and filePath as JSON under
                                    // the request id, so the stored file keeps its metadata after
                                    // this run ends.
                                    PrefsStore prefsStore = PrefsStore.of("TechSudMGPCLog.sp");
                                    String requestId = result.requestId;
                                    JSONObject jSONObject = new JSONObject();
                                    try {
                                        jSONObject.put("appId", result.appId);
                                        jSONObject.put("mgId", result.mgId);
                                        jSONObject.put("requestId", result.requestId);
                                        jSONObject.put("filePath", result.filePath);
                                    }
                                    catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                    prefsStore.putString(requestId, jSONObject.toString(), false);
                                } else {
                                    // A failed rename removes both the target name and the
                                    // encrypted temp file, so nothing half-moved is left in either
                                    // directory.
                                    destination.delete();
                                    encrypted.delete();
                                    result = null;
                                }
                            } else {
                                result = null;
                            }
                        } else {
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                } else {
                    result = null;
                }
                // Uploads only a non-empty stored file. On success both the file and its
                // preference record are removed; on failure both stay and a pending flag is set.
                if (result != null) {
                    String filePath = result.filePath;
                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists() && file.length() > 0L) {
                            ConfigManager uploadManager = ConfigProvider.config;
                            ConfigHolder uploadConfig;
                            ConfigHolder.LogReportCfg session;
                            String uploadUrl;
                            if (uploadManager != null && (uploadConfig = (ConfigHolder)uploadManager.config) != null && (session = uploadConfig.logReportCfg) != null) {
                                // The upload URL is read from log_report_cfg of the current
                                // config. Without it the stored file is left in place and
                                // hasPendingUpload is not set.
                                uploadUrl = session.uploadUrl;
                            } else {
                                uploadUrl = null;
                            }
                            if (!TextUtils.isEmpty(uploadUrl)) {
                                String requestId = result.requestId;
                                if (AppUtils.uploadLogFile(uploadUrl, requestId, file, result.appId, "" + result.mgId)) {
                                    file.delete();
                                    PrefsStore.of("TechSudMGPCLog.sp").remove(requestId);
                                } else {
                                    AppUtils.hasPendingLogs = true;
                                }
                            }
                        }
                    }
                }
                // Runs after every type-10 pass, even when nothing new was captured, and is handed
                // the clog directory that holds stored files still waiting.
                AppUtils.uploadPendingLogs((File)this.extra);
                return;
            }
            default: {
                // Reached for run type 11. Unlike type 10 it keeps no persistent copy; a failed
                // upload is only logged, and the staged files are still deleted.
                SdkLogRequest request = (SdkLogRequest)this.payload;
                LogUtils.file("ReportSdkLogTask", "startReport logId\uff1a" + request.requestId + " uploadType:" + request.uploadType);
                int uploadType = request.uploadType;
                String uploadedId;
                // Upload type 0 and 1 each have their own completed-id key. Any other type returns
                // before anything is captured.
                if (uploadType == 0) {
                    uploadedId = PrefsStore.of("TechSudMGPGlobal.sp").prefs.getString("key_uploaded_log_id", "");
                } else {
                    if (uploadType != 1) {
                        return;
                    }
                    uploadedId = PrefsStore.of("TechSudMGPGlobal.sp").prefs.getString("key_upload_anr_log_id_completed", "");
                }
                // A request whose id matches the last completed id of its type is skipped, so the
                // same id is uploaded at most once per type after a success.
                if (request.requestId.equals(uploadedId)) {
                    AppUtils.appendAndLog(new StringBuilder("\u5f53\u524dlogId\u5df2\u4e0a\u62a5\u5b8c\u6210\uff0c\u4e0d\u518d\u91cd\u590d\u4e0a\u62a5\uff1a"), request.requestId, "ReportSdkLogTask");
                    return;
                }
                if (request.uploadType == 1) {
                    // Type 1 blocks the calling thread for ten seconds before capturing logcat, so
                    // callers must not run it on the UI thread.
                    SystemClock.sleep(10000L);
                }
                File filesDir = Utils.getApp().getFilesDir();
                // Both work directories are separate from the type-10 ones, and the staging
                // directory is emptied first so the zip holds only this run's files.
                this.extra = new File(filesDir, "sud/mgp/rplogtemp");
                this.target = new File(filesDir, "sud/mgp/rplogtempzip");
                File tempDir = (File)this.extra;
                String tempDirPath = tempDir.getAbsolutePath();
                if (tempDir.exists()) {
                    RuntimeUtils.clearDirectory(tempDirPath);
                } else {
                    new File(tempDirPath).mkdirs();
                }
                ArrayList<String> lines = new ArrayList<>();
                // Same character budget and clamping as the type-10 case above.
                ConfigManager manager = ConfigProvider.config;
                long limit = 2097152L;
                ConfigHolder config;
                LogLimitConfig logLimit;
                long configuredLimit;
                if (manager != null && (config = (ConfigHolder)manager.config) != null && (logLimit = config.logLimit) != null) {
                    configuredLimit = logLimit.maxSize;
                } else {
                    configuredLimit = 2097152L;
                }
                if (configuredLimit > 0L) {
                    limit = 20971520L;
                    if (configuredLimit <= 20971520L) {
                        limit = configuredLimit;
                    }
                }
                BufferedReader reader = null;
                try {
                    String command;
                    if (request.fullLogcat) {
                        command = "logcat -d";
                    } else {
                        String pid = "" + android.os.Process.myPid();
                        command = "logcat -d --pid=" + pid;
                    }
                    Process process = Runtime.getRuntime().exec(command);
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    long lineCount = 0L;
                    long totalLength = 0L;
                    while (lineCount < 500000L) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        lines.add(line);
                        totalLength += (long)line.length();
                        lineCount += 1L;
                        // keep only the newest lines within the size limit
                        while (totalLength > limit && lines.size() > 0) {
                            totalLength -= (long)lines.remove(0).length();
                        }
                    }
                }
                catch (IOException exception) {
                    exception.printStackTrace();
                    LogUtils.file("ReportSdkLogTask", "getCLog error:" + LogUtils.getErrorInfo(exception));
                }
                finally {
                    AppUtils.closeSilently(reader);
                }
                if (lines.size() != 0) {
                    String tempPath = ((File)this.extra).getAbsolutePath();
                    // Locale.US keeps the yyyy_MM_dd digits ASCII whatever the device language is.
                    // A second run on the same day writes to the same name, which the cleared
                    // directory makes harmless.
                    String date = new SimpleDateFormat("yyyy_MM_dd", Locale.US).format(Long.valueOf(System.currentTimeMillis()));
                    String fileName = "Sud_" + Utils.getApp().getPackageName() + "_" + date + "_console.log";
                    File logFile = new File(tempPath, fileName);
                    BufferedWriter writer = null;
                    try {
                        writer = new BufferedWriter(new FileWriter(logFile));
                        for (int i = 0; i < lines.size(); i++) {
                            String line = lines.get(i);
                            if (i > 0) {
                                writer.newLine();
                            }
                            writer.write(line);
                        }
                    }
                    catch (Exception exception) {
                        exception.printStackTrace();
                        LogUtils.file("ReportSdkLogTask", "writeLogToTempPath error:" + LogUtils.getErrorInfo(exception));
                    }
                    finally {
                        AppUtils.closeSilently(writer);
                    }
                }
                // Besides the logcat dump, every existing SDK file log is copied into the staging
                // directory under its own name, so the zip holds both kinds.
                List<File> logFiles = LogUtils.getLogFiles();
                if (logFiles != null) {
                    for (File logFile : logFiles) {
                        if (logFile == null || !logFile.exists()) {
                            continue;
                        }
                        File copy = new File((File)this.extra, logFile.getName());
                        String sourcePath = logFile.getAbsolutePath();
                        String destinationPath = copy.getAbsolutePath();
                        // Any earlier copy is deleted first. If that delete fails, the check just
                        // below sees the file still present and skips this log rather than
                        // overwrite it.
                        File existing = new File(destinationPath);
                        if (existing.exists()) {
                            existing.delete();
                        }
                        LanguageSettings copyResult = new LanguageSettings(3, false);
                        copyResult.code = 0;
                        File destination = new File(destinationPath);
                        if (destination.exists()) {
                            continue;
                        }
                        File parentFile = destination.getParentFile();
                        // A missing parent directory that cannot be created skips only this file;
                        // the loop continues with the next log.
                        if (!parentFile.exists() && !parentFile.mkdirs()) {
                            copyResult.code = -1;
                            copyResult.message = "Make dir failed";
                            LogUtils.file("SudRuntimeUtils", "Make dir failed: " + parentFile.getAbsolutePath());
                            continue;
                        }
                        File source = new File(sourcePath);
                        if (source.exists()) {
                            FileInputStream input = null;
                            FileOutputStream output = null;
                            FileChannel inChannel = null;
                            FileChannel outChannel = null;
                            try {
                                input = new FileInputStream(source);
                                output = new FileOutputStream(destination);
                                inChannel = input.getChannel();
                                outChannel = output.getChannel();
                                // The whole source size is copied channel to channel in one call.
                                // An IOException is logged and the loop moves on to the next file.
                                inChannel.transferTo(0L, inChannel.size(), outChannel);
                            }
                            catch (IOException exception) {
                                copyResult.code = -10401;
                                copyResult.message = exception.toString();
                                LogUtils.file("SudRuntimeUtils", "File copy failed: " + sourcePath + " -> " + destinationPath);
                                LogUtils.file("SudRuntimeUtils", "copyIfNotExist error:" + LogUtils.getErrorInfo(exception));
                                exception.printStackTrace();
                            }
                            finally {
                                AppUtils.closeSilently(input);
                                AppUtils.closeSilently(inChannel);
                                AppUtils.closeSilently(output);
                                AppUtils.closeSilently(outChannel);
                            }
                        } else {
                            copyResult.code = -10401;
                            copyResult.message = "File not exist";
                            AppUtils.logMessage("File not exist: ", sourcePath, "SudRuntimeUtils");
                        }
                    }
                }
                // The zip directory is cleared or created before zipping, so the only files in it
                // are this run's archive and its encrypted copy.
                File zipDir = (File)this.target;
                String zipDirPath = zipDir.getAbsolutePath();
                if (zipDir.exists()) {
                    RuntimeUtils.clearDirectory(zipDirPath);
                } else {
                    new File(zipDirPath).mkdirs();
                }
                File zipFile = new File(zipDirPath, Digests.digest(UUID.randomUUID().toString()));
                SudZipUtils.zipDirectory((File)this.extra, zipFile);
                // The staging directory is deleted once zipped, whatever the zip outcome, since
                // its files are copies or fresh dumps.
                RuntimeUtils.deletePath(((File)this.extra).getAbsolutePath());
                // The encrypted archive is named by request id, which is the name the upload uses.
                // The plain zip is removed right after.
                File encrypted = AppUtils.encryptFile(zipFile, new File((File)this.target, request.requestId));
                zipFile.delete();
                if (encrypted != null) {
                    String appId = request.appId;
                    long mgId = request.mgId;
                    String requestId = request.requestId;
                    String encryptedPath = encrypted.getAbsolutePath();
                    boolean uploaded;
                    // uploaded is true only if the file exists, is non-empty, an upload URL is
                    // configured, and uploadLogFile reports success. Every other path leaves it
                    // false.
                    if (!TextUtils.isEmpty(encryptedPath)) {
                        File uploadFile = new File(encryptedPath);
                        if (uploadFile.exists() && uploadFile.length() > 0L) {
                            ConfigManager uploadManager = ConfigProvider.config;
                            ConfigHolder uploadConfig;
                            ConfigHolder.LogReportCfg session;
                            String uploadUrl;
                            if (uploadManager != null && (uploadConfig = (ConfigHolder)uploadManager.config) != null && (session = uploadConfig.logReportCfg) != null) {
                                uploadUrl = session.uploadUrl;
                            } else {
                                uploadUrl = null;
                            }
                            if (!TextUtils.isEmpty(uploadUrl)) {
                                uploaded = AppUtils.uploadLogFile(uploadUrl, requestId, uploadFile, appId, "" + mgId);
                            } else {
                                uploaded = false;
                            }
                        } else {
                            uploaded = false;
                        }
                    } else {
                        uploaded = false;
                    }
                    // The size is read before the delete, because after the delete length returns
                    // 0 and the log line would lose it.
                    long uploadedSize = encrypted.length();
                    encrypted.delete();
                    LogUtils.file("ReportSdkLogTask", "\u4e0a\u4f20\u6587\u4ef6 requestId:" + requestId + " \u7ed3\u679c\uff1a" + uploaded + " \u5927\u5c0f\uff1a" + uploadedSize + " \u8def\u5f84\uff1a" + encryptedPath);
                    // Only a successful upload records the id, which makes the duplicate check
                    // above skip it next time. Type 1 also drops its stored info entry.
                    if (uploaded) {
                        int type = request.uploadType;
                        if (type == 0) {
                            PrefsStore.of("TechSudMGPGlobal.sp").putString("key_uploaded_log_id", request.requestId, false);
                        } else if (type == 1) {
                            PrefsStore.of("TechSudMGPGlobal.sp").putString("key_upload_anr_log_id_completed", request.requestId, false);
                            PrefsStore.of("TechSudMGPGlobal.sp").remove("key_upload_anr_log_info");
                        }
                    }
                    // The zip directory is removed only when encryption produced a file; on a null
                    // result it is left for the next run to clear.
                    RuntimeUtils.deletePath(((File)this.target).getAbsolutePath());
                }
                return;
            }
        }
    }

    @Override
    public final void run() {
        // Each case returns on its own. Any type from 13 upward, or below 0, ends in the default
        // case, which removes lifecycle callbacks.
        switch (this.taskType) {
            case 0: {
                // Target is the HTTP header holder whose baseUrl receives the game-list POST.
                // Payload is the SDK token sent in the body.
                Header header = (Header)this.target;
                LoadError loadError = new LoadError("getMGList");
                RequestExtras callback = new RequestExtras();
                String response = null;
                int retCode = 0;
                String retMsg = null;
                try {
                    JSONObject jSONObject = new JSONObject();
                    jSONObject.put("sdk_token", (String)this.payload);
                    String sdkVersion = ConfigProvider.sdkVersion;
                    jSONObject.put("platform", 2);
                    String body = jSONObject.toString();
                    response = Header.post(header.baseUrl, body, loadError.requestId, callback, null, null, null);
                    JSONObject result = new JSONObject(response);
                    // getInt and getString throw if a key is missing, so a reply without ret_code
                    // or ret_msg lands in the catch block.
                    retCode = result.getInt("ret_code");
                    retMsg = result.getString("ret_msg");
                }
                catch (Exception exception) {
                    String error = "mgList error :" + LogUtils.getErrorInfo(exception);
                    SudLogger.e(Header.TAG, error);
                    LogUtils.file("HttpService", error);
                    // The exception's code replaces retCode only while it is still 0. For example,
                    // a reply with ret_code 0 but no ret_msg ends with the exception's code, while
                    // a non-zero server code is kept.
                    if (retCode == 0) {
                        retCode = sdk.ZipUtils.errorCode(exception);
                        retMsg = exception.toString();
                    }
                }
                loadError.code = retCode;
                if (retMsg != null) {
                    loadError.message = retMsg;
                }
                String name = loadError.step;
                String description = loadError.toString();
                // Two UI posts are queued in order: the step report built from the LoadError, then
                // the ResponseTask, which is handed this task together with the raw response, or
                // null if the POST threw.
                ThreadUtils.postUITask(new DispatchRunnable(retCode, description, name));
                ResponseTask responseTask = new ResponseTask(this, retCode, response, retMsg);
                ThreadUtils.postUITask(responseTask);
                return;
            }
            case 1: {
                // Target is the header to fill, payload is the config result, and extra is a
                // LoadError whose step and code are reported once the config has been applied.
                Header header = (Header)this.target;
                ConfigManager configManager = (ConfigManager)this.payload;
                // Code 0 means success; any other code skips all global state and header updates
                // and notifies failure instead.
                if (configManager.code == 0) {
                    // The new manager is published before the header is filled. reportLogs reads
                    // the log size budget and upload URL from ConfigProvider.config.
                    ConfigProvider.config = configManager;
                    ConfigHolder config = (ConfigHolder)configManager.config;
                    // The SDK's requests, AI calls and log uploads read the same reply from here.
                    ConfigProvider.loadedConfig.value = config;
                    ConfigProvider.appId = config.appId;
                    // The session's first value is the SDK token, stored both globally and on the
                    // header. The other session slots supply base URL, game id and game key.
                    ConfigProvider.sdkToken = (String)config.session.first;
                    ConfigProvider.state.initialized = true;
                    header.appId = config.appId;
                    GameSession session = config.session;
                    header.baseUrl = (String)session.serializable;
                    header.sdkToken = (String)session.first;
                    header.gameId = (String)session.third;
                    header.gameKey = (String)session.second;
                    header.ready = true;
                    // Waiting init listeners are each called once inside the header lock and the
                    // list is then nulled. The initializing flag is reset only on that non-null
                    // path.
                    synchronized (header) {
                        ArrayList listeners = header.listeners;
                        if (listeners == null) {
                            LogUtils.file("HttpService", "error notifyInitSdkSuccess but listenerList is null");
                        } else {
                            int n = listeners.size();
                            for (int i = 0; i < n; ++i) {
                                ((ISUDListenerInitSDK)listeners.get(i)).onSuccess();
                            }
                            header.listeners = null;
                            header.initializing.set(false);
                        }
                    }
                } else {
                    // The failure text carries appId, whether envType is 2, the ret_code, and the
                    // server message when there is one, before it goes to notifyFail.
                    StringBuilder builder = new StringBuilder("getSDKToken fail appId=" + ConfigProvider.appId);
                    builder.append(" isTestEnv=" + (ConfigProvider.envType == 2));
                    builder.append(" ");
                    builder.append(" ret_code=" + configManager.code);
                    if ((String)configManager.message != null) {
                        builder.append(" ");
                        builder.append((String)configManager.message);
                    }
                    header.notifyFail(configManager.code, builder.toString());
                }
                // The pending marker is cleared on both outcomes so a later init can start, and
                // the LoadError in extra is reported to the UI thread in either case.
                header.pending = null;
                LoadError loadError = (LoadError)this.extra;
                String tag = TaskScheduler.tag;
                String name = loadError.step;
                int retCode = loadError.code;
                String description = loadError.toString();
                ThreadUtils.postUITask(new DispatchRunnable(retCode, description, name));
                return;
            }
            case 2: {
                // Target is the download callback whose owner's map is keyed by the payload
                // string. Each entry holds pluginInfo and a listeners list.
                DownloadCallback downloadCallback = (DownloadCallback)this.target;
                HashMap downloads = ((PluginManager)downloadCallback.owner).downloads;
                String key = (String)this.payload;
                Map map = (Map)downloads.get(key);
                if (map != null) {
                    ((PluginManager)downloadCallback.owner).downloads.remove(key);
                    Bundle bundle = (Bundle)map.get("pluginInfo");
                    for (CocosGamePluginManagerV2.PluginDownloadListener listener : (List<CocosGamePluginManagerV2.PluginDownloadListener>)map.get("listeners")) {
                        listener.onPluginDownloadFailure(bundle, (Throwable)this.extra);
                    }
                }
                return;
            }
            case 3: {
                // Same as the failure case above, but extra is the downloaded path passed to
                // onPluginDownloadSuccess.
                DownloadCallback downloadCallback = (DownloadCallback)this.target;
                HashMap downloads = ((PluginManager)downloadCallback.owner).downloads;
                String key = (String)this.payload;
                Map map = (Map)downloads.get(key);
                if (map != null) {
                    ((PluginManager)downloadCallback.owner).downloads.remove(key);
                    Bundle bundle = (Bundle)map.get("pluginInfo");
                    for (CocosGamePluginManagerV2.PluginDownloadListener listener : (List<CocosGamePluginManagerV2.PluginDownloadListener>)map.get("listeners")) {
                        listener.onPluginDownloadSuccess(bundle, (String)this.extra);
                    }
                }
                return;
            }
            case 4: {
                // Target holds core download listeners keyed by the payload string. The key is
                // removed even when no list is registered, and extra is the Throwable given to
                // each listener.
                CoreDownloadState state = (CoreDownloadState)this.target;
                HashMap listeners = (HashMap)state.listeners;
                String key = (String)this.payload;
                List list = (List)listeners.get(key);
                ((HashMap)state.listeners).remove(key);
                if (list != null) {
                    for (CocosGameCoreManager.CoreDownloadListener listener : (List<CocosGameCoreManager.CoreDownloadListener>)list) {
                        listener.onDownloadFailure((Throwable)this.extra);
                    }
                }
                return;
            }
            case 5: {
                // Success counterpart of the case above: extra is the result path given to every
                // listener registered under the key.
                CoreDownloadState state = (CoreDownloadState)this.target;
                HashMap listeners = (HashMap)state.listeners;
                String key = (String)this.payload;
                List list = (List)listeners.get(key);
                ((HashMap)state.listeners).remove(key);
                if (list != null) {
                    for (CocosGameCoreManager.CoreDownloadListener listener : (List<CocosGameCoreManager.CoreDownloadListener>)list) {
                        listener.onDownloadSuccess((String)this.extra);
                    }
                }
                return;
            }
            case 6: {
                ((CleanUpTask)this.target).listener.onRemove((String)this.payload, (IOException)this.extra);
                return;
            }
            case 7: {
                // Extra is the Handler that receives the result and target is the directory
                // scanned. Only subdirectories are considered, and plain files are ignored.
                Handler handler = (Handler)this.extra;
                HashSet<Bundle> bundleSet = new HashSet<>();
                File directory = (File)this.target;
                if (directory.exists() && directory.isDirectory()) {
                    File[] files = directory.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            // Interruption is checked before each entry. An interrupted scan posts
                            // the fail task and returns without posting any partial list.
                            if (Thread.currentThread().isInterrupted()) {
                                handler.post(new PackageListFailTask(5, this));
                                return;
                            }
                            String name = file.getName();
                            if (file.isDirectory()) {
                                JSONObject detail = RuntimeUtils.readJsonFile(new File(util.PathFormatter.append(file.getAbsolutePath(), ".detail.json")));
                                // A subdirectory is listed when it has no readable .detail.json,
                                // or when its detail holds a non-empty rt_plugin_package_hash, and
                                // its name is not empty.
                                if ((detail == null || !TextUtils.isEmpty(detail.optString("rt_plugin_package_hash"))) && !TextUtils.isEmpty(name)) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("path", file.getAbsolutePath());
                                    // The name is split at the first underscore. For example,
                                    // abc_1.2_3 gives provider abc and version 1.2_3, while abc
                                    // gives provider abc and no version.
                                    int separator = name.indexOf("_");
                                    if (separator == -1) {
                                        bundle.putString("provider", name);
                                    } else {
                                        String provider = name.substring(0, separator);
                                        String version = name.substring(separator + 1);
                                        bundle.putString("provider", provider);
                                        bundle.putString("version", version);
                                    }
                                    bundleSet.add(bundle);
                                }
                            }
                        }
                    }
                }
                // The result array comes from a HashSet, so its order follows the set and not the
                // directory listing.
                Bundle[] bundles = new Bundle[bundleSet.size()];
                bundleSet.toArray(bundles);
                handler.post(new PackageListResultTask(8, this, bundles));
                return;
            }
            case 8: {
                PluginInstallerHolder pluginInstallerHolder = (PluginInstallerHolder)this.target;
                // A null payload means the remote info fetch worked. Extra then holds the plugin
                // info JSON, which must be set on the installer before its download starts.
                Throwable throwable = (Throwable)this.payload;
                if (throwable == null) {
                    PluginInstaller pluginInstaller = pluginInstallerHolder.pluginInstaller;
                    pluginInstaller.pluginInfo = (JSONObject)this.extra;
                    pluginInstaller.startPluginDownload();
                } else {
                    String message = throwable.getMessage();
                    // A Throwable without a message falls back to a fixed text, which is both
                    // logged and shown through the installer host.
                    if (message == null) {
                        message = "get plugin remote info fail";
                    }
                    Log.e("h6.y", message);
                    pluginInstallerHolder.pluginInstaller.host.onMessage(message);
                }
                return;
            }
            case 9: {
                PluginLoadRequest pluginLoadRequest = (PluginLoadRequest)this.extra;
                PluginLoader pluginLoader = (PluginLoader)this.target;
                Handler handler = pluginLoader.handler;
                try {
                    // The Handler gets message 1 before loading, then 0 with the loaded file or 2
                    // on any exception. Both carry the request sequence in arg1 and the source in
                    // data, so replies can be matched to requests.
                    handler.sendMessage(handler.obtainMessage(1));
                    Context context = (Context)this.payload;
                    File file;
                    try {
                        file = pluginLoader.load(context, pluginLoadRequest);
                    }
                    finally {
                        // endTrace sits in finally so the trace is closed even when load throws
                        // and the failure message is sent.
                        PluginLoadRequest.endTrace();
                    }
                    Message message = handler.obtainMessage(0);
                    message.arg1 = pluginLoadRequest.getSequence();
                    message.obj = file;
                    Bundle bundle = new Bundle();
                    bundle.putString("source", pluginLoadRequest.getSource());
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                catch (Exception exception) {
                    Message message = handler.obtainMessage(2);
                    message.arg1 = pluginLoadRequest.getSequence();
                    Bundle bundle = new Bundle();
                    bundle.putString("source", pluginLoadRequest.getSource());
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                return;
            }
            case 10: {
                try {
                    ClogRequest clogRequest = (ClogRequest)this.payload;
                    // Type 10 runs only with a non-empty appId and requestId. Any exception from
                    // reportLogs is logged here rather than passed to the thread.
                    if (!TextUtils.isEmpty(clogRequest.appId) && !TextUtils.isEmpty(clogRequest.requestId)) {
                        this.reportLogs();
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    AppUtils.appendAndLog(new StringBuilder("ReportConsoleLogTask error:"), LogUtils.getErrorInfo(exception), "ReportCLogTask");
                }
                return;
            }
            case 11: {
                try {
                    SdkLogRequest sdkLogRequest = (SdkLogRequest)this.payload;
                    // Same guard for the SDK-log request. This type reaches the default case of
                    // reportLogs because the type is not 10.
                    if (!TextUtils.isEmpty(sdkLogRequest.appId) && !TextUtils.isEmpty(sdkLogRequest.requestId)) {
                        this.reportLogs();
                    }
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                    AppUtils.appendAndLog(new StringBuilder("ReportConsoleLogTask error:"), LogUtils.getErrorInfo(exception), "ReportSdkLogTask");
                }
                return;
            }
            case 12: {
                // utilcodex's per-activity lifecycle callbacks, through its public API: adding a
                // listener that is already present does nothing.
                Activity activity = (Activity)this.payload;
                ActivityLifecycleCallbacks listener = (ActivityLifecycleCallbacks)this.extra;
                ActivityUtils.addActivityLifecycleCallbacks(activity, listener);
                return;
            }
            default: {
                // Reached for any type without its own case. It undoes case 12 by removing the
                // extra listener from the payload activity.
                Activity activity = (Activity)this.payload;
                ActivityLifecycleCallbacks listener = (ActivityLifecycleCallbacks)this.extra;
                ActivityUtils.removeActivityLifecycleCallbacks(activity, listener);
                return;
            }
        }
    }

    /**
     * The argument order is target, payload, type, extra, which is different from the field order;
     * callers must match it for each type's casts.
     */
    public CoreNotifyTask(Object object, Object object2, int n, Object object3) {
        this.taskType = n;
        this.target = object;
        this.payload = object2;
        this.extra = object3;
    }

    /**
     * Builds the directory-scan job (type 7). The ListCallback is stored as payload and is not
     * read by the type-7 branch of run.
     */
    public CoreNotifyTask(Handler handler, File file, ListCallback listCallback) {
        this.taskType = 7;
        this.extra = handler;
        this.target = file;
        this.payload = listCallback;
    }
}
