/*
 * Static helpers shared by the runtime tasks: content-provider reads and writes of per-user game
 * records, MD5 hashing, file copy, delete and read, zip extraction with progress and cancel
 * callbacks, AES decrypt setup, and log forwarding. Most helpers log a failure through postLog and
 * Log.e and return null, false or nothing rather than throwing; isDirectoryEmpty and
 * checkDirectoryWritable throw instead. queryGameInfo and updateGameInfo meet through
 * toContentValues, which maps GameRecord fields to the same column names that the query projects.
 * The provider calls reach their ContentResolver through getAppContext, so they need no Context
 * argument.
 */
package app.runtime;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.cocos.game.CocosGameRuntimeV2;

import com.cocos.game.content.AppProvider;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RuntimeUtils {
    /**
     * Read only by createAesCipher, which turns the platform-charset bytes of aesKey and aesIv
     * into the key and IV, so both must be set before it is called.
     */
    public static String aesKey;
    public static String aesIv;
    public static int xorKey;
    public static int logFlags = 129;
    public static CocosGameRuntimeV2.RuntimeLogListener logListener;
    /**
     * Lookup table for toHex, indexed by a nibble value from 0 to 15.
     */
    public static final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    public static WeakReference<Context> appContext;
    //用于日志计算
    public static Handler logHandler;

    /**
     * Builds the WHERE clause from whichever ids are non-empty; " 1 = 1 " keeps the appended " and
     * " fragments valid when neither is given. Only the first matching row is read. It returns
     * null when nothing matches or the query throws.
     */
    public static GameRecord queryGameInfo(String userID, String gameID) {
        GameRecord gameInfo = null;
        ContentResolver resolver = getAppContext().getContentResolver();
        String condition = " 1 = 1 ";
        List<String> conditionArgs = new ArrayList<>();
        if (!TextUtils.isEmpty(userID)) {
            condition += " and  user_id = ? ";
            conditionArgs.add(userID);
        }
        if (!TextUtils.isEmpty(gameID)) {
            condition += " and  app_id = ? ";
            conditionArgs.add(gameID);
        }
        Cursor cursor = null;
        try {
            // With no ids, the selection args go as null rather than an empty array and the clause
            // reduces to " 1 = 1 ", so the first row of the whole table is returned. For example,
            // userID "u1" with an empty gameID gives " 1 = 1  and  user_id = ? " with args {"u1"}.
            cursor = resolver.query(Uri.parse("content://" + AppProvider.authority + "/apps"),
                    new String[]{"user_id",
                            "app_id",
                            "played",
                            "play_at_time",
                            "removed",
                            "auth_location",
                            "auth_record",
                            "auth_user_info",
                            "auth_write_photos_album",
                            "auth_camera",
                            "extend",
                            "reserve"}, condition,
                    conditionArgs.isEmpty() ? null : conditionArgs.toArray(new String[0]), null);
            // The column indexes below follow the projection order above; "reserve" is requested
            // but not copied.
            if (cursor != null && cursor.moveToFirst()) {
                gameInfo = new GameRecord();
                gameInfo.mUserId = cursor.getString(0);
                gameInfo.mAppId = cursor.getString(1);
                gameInfo.mPlayed = cursor.getInt(2);
                gameInfo.mPlayAtTime = cursor.getLong(3);
                gameInfo.mRemoved = cursor.getInt(4);
                gameInfo.mAuthLocation = cursor.getInt(5);
                gameInfo.mAuthRecord = cursor.getInt(6);
                gameInfo.mAuthUserInfo = cursor.getInt(7);
                gameInfo.mAuthWritePhotosAlbum = cursor.getInt(8);
                gameInfo.mAuthCamera = cursor.getInt(9);
                gameInfo.mExtend = cursor.getString(10);
            }
        } catch (Exception e) {
            postLog(Log.WARN, "runtime_provider", "_GetGameInfo, Exception:" + e);
            Log.e("runtime_provider", "_GetGameInfo, Exception:" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return gameInfo;
    }

    /**
     * The application context is looked up once through ActivityThread.currentApplication by
     * reflection. It is then cached in a WeakReference, so get() may return null once the
     * reference is cleared.
     */
    public static Context getAppContext() {
        // The lookup needs no Context from the caller, which lets these static helpers reach the
        // content provider from any code path.
        if (appContext == null) {
            Context context = null;
            try {
                Class activityThread = Class.forName("android.app.ActivityThread");
                Method currentAppMethod = activityThread.getMethod("currentApplication");
                context = (Application) currentAppMethod.invoke(null, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Context applicationContext = context.getApplicationContext();
            appContext = new WeakReference<>(applicationContext);
        }
        // Once appContext is set it is never rebuilt, even if the referent has been collected.
        return appContext.get();
    }

    /**
     * 计算文件的MD5值
     */
    public static String md5OfFile(File file) {
        // The file is streamed through a 4 KiB buffer, so a large file is hashed without being
        // loaded whole. The result is the 32-character lowercase hex digest, or null if the file
        // is missing or reading fails.
        String ret = null;

        if (file.exists()) {
            InputStream in = null;
            try {
                byte[] buffer = new byte[4096];
                int len;
                // The digest is created before the stream is opened, so a missing algorithm leaves
                // in null and there is nothing to close.
                MessageDigest digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                while ((len = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, len);
                }
                ret = toHex(digest.digest());
            } catch (NoSuchAlgorithmException e) {
                String msg = e.toString();
                postLog(Log.WARN, "rt_md5_util", msg);
                Log.e("rt_md5_util", msg);
            } catch (IOException e) {
                String msg = e.toString();
                postLog(Log.WARN, "rt_md5_util", msg);
                Log.e("rt_md5_util", msg);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        String msg = e.toString();
                        postLog(Log.WARN, "rt_md5_util", msg);
                        Log.e("rt_md5_util", msg);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 计算字符串的md5值
     */
    public static String md5OfString(String source) {
        // The UTF-8 bytes are hashed, so the result does not depend on the platform charset. A
        // null source throws NullPointerException, which is not caught here.
        String ret = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(source.getBytes("UTF-8"));
            ret = toHex(digest.digest());
        } catch (UnsupportedEncodingException e) {
            String msg = e.getMessage();
            postLog(Log.WARN, "rt_md5_util", msg);
            Log.e("rt_md5_util", msg);
        } catch (NoSuchAlgorithmException e) {
            String msg = e.getMessage();
            postLog(Log.WARN, "rt_md5_util", msg);
            Log.e("rt_md5_util", msg);
        }
        return ret;
    }

    /**
     * Each byte becomes two lowercase hex characters, high nibble first. For example, 0x3A gives
     * "3a", and an empty array gives "".
     */
    public static String toHex(byte[] bytes) {
        // The output length is always twice the input length; the 16 bytes of an MD5 digest give
        // 32 characters.
        char[] chars = new char[2 * bytes.length];
        int idx = 0;
        for (byte b : bytes) {
            // ">>>" binds tighter than "&", so the byte is shifted first and then masked to 0..15.
            // The mask removes the sign bits that the shift carries in from a negative byte.
            chars[(idx++)] = hexDigits[(b >>> 4 & 0xF)];
            chars[(idx++)] = hexDigits[(b & 0xF)];
        }
        return new String(chars);
    }


    /**
     * Derives the 32-character key and IV text from a secret: the md5 hex of it.
     */
    public static String deriveKey(String secret) {
        return md5OfString(secret);
    }

    /**
     * Returns a cipher already set to decrypt with aesKey and aesIv, encoded with the platform
     * default charset. It returns null on any crypto setup error. Both statics must be set first,
     * and their byte lengths must suit AES and a 16-byte IV.
     */
    public static Cipher createAesCipher() {

        Cipher cipher = null;
        try {
            // getBytes uses the platform default charset. For hex text such as deriveKey output,
            // each character is one byte, so 32 characters give 32 bytes.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(aesIv.getBytes());
            SecretKeySpec sk = new SecretKeySpec(aesKey.getBytes(), "AES");
            // With CBC and PKCS5 padding, the ciphertext must be whole 16-byte blocks, and doFinal
            // strips the padding from the plaintext.
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The cipher comes back already initialised for decryption, so callers only feed
            // ciphertext through update and doFinal. After doFinal it is ready again with the same
            // key and IV.
            cipher.init(Cipher.DECRYPT_MODE, sk, ivParameterSpec);
        } catch (NoSuchPaddingException e) {
            String msg = e.toString();
            postLog(Log.WARN, "a", msg);
            Log.e("a", msg);
        } catch (InvalidKeyException e) {
            String msg = e.toString();
            postLog(Log.WARN, "a", msg);
            Log.e("a", msg);
        } catch (InvalidAlgorithmParameterException e) {
            String msg = e.toString();
            postLog(Log.WARN, "a", msg) ;
            Log.e("a", msg);
        } catch (NoSuchAlgorithmException e) {
            String msg = e.toString();
            postLog(Log.WARN, "a", msg);
            Log.e("a", msg);
        }

        return cipher;
    }


    /**
     * Log records are queued on logHandler only when one is set; otherwise this is a no-op. The id
     * passed is the current thread id.
     */
    public static synchronized void postLog(int priority, String tag, String msg) {
        // Being static synchronized, the method holds the RuntimeUtils class lock while posting.
        // LogTask runs later on the handler's thread, not on the caller's.
        if (logHandler != null) {
            int threadId = android.os.Process.myTid();
            logHandler.post(new LogTask(tag, priority, msg, threadId, 0));
        }
    }

    /**
     * A null stream is ignored. A close failure is logged and never thrown, so finally blocks can
     * call this without a nested try.
     */
    public static void closeStream(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (Exception e) {
            String msg = e.toString();
            postLog(Log.WARN, "TryCloseUtils", msg);
            Log.e("TryCloseUtils", msg);
        }
    }

    /**
     * Same contract as closeStream, applied to a FileChannel.
     */
    public static void closeChannel(FileChannel channel) {
        try {
            if (channel != null) {
                channel.close();
            }
        } catch (Exception e) {
            String msg = e.toString();
            postLog(Log.WARN, "TryCloseUtils", msg);
            Log.e("TryCloseUtils", msg);
        }
    }

    /**
     * Same contract as closeStream, for a zip4j ZipFile; here the null check sits outside the try.
     */
    public static void closeZipArchive(ZipFile archive) {
        if (archive != null) {
            try {
                archive.close();
            } catch (Exception e) {
                String msg = e.toString();
                postLog(Log.WARN, "TryCloseUtils", msg);
                Log.e("TryCloseUtils", msg);
            }
        }
    }

    /**
     * Both ids are required because they form the WHERE key. It returns true only if at least one
     * row was updated.
     */
    public static boolean updateGameInfo(GameRecord gameInfo) {
        String userID = gameInfo.mUserId;
        String gameID = gameInfo.mAppId;
        final String WHERE_CLAUSE = "user_id=? and app_id=?";
        // The resolver is fetched before the id check, so getAppContext runs even when the call
        // goes on to return false.
        ContentResolver appCtRes = getAppContext().getContentResolver();
        String clause[] = {userID, gameID};
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(gameInfo.mAppId)) {
            postLog(Log.WARN, "runtime_provider", "UpdateGameInfo row.userID or row.gameID is empty.");
            Log.e("runtime_provider", "UpdateGameInfo row.userID or row.gameID is empty.");
            return false;
        }
        ContentValues values = RuntimeUtils.toContentValues(gameInfo);
        // With no fields to write, the provider is not called at all.
        if (values.size() == 0) {
            return false;
        }
        // user_id and app_id are also written into values when set, but they equal the WHERE key,
        // so the row's key stays the same.
        int updateCount = appCtRes.update(Uri.parse("content://" + AppProvider.authority + "/apps"), values, WHERE_CLAUSE, clause);
        return updateCount > 0;
    }

    /**
     * Appends file paths only; directories are walked when recursive is set but never added
     * themselves. A missing or unreadable dir adds nothing.
     */
    public static void listFilePaths(String dir, ArrayList paths, boolean recursive) {
        if (TextUtils.isEmpty(dir)) {
            return;
        }
        File file = new File(dir);
        File[] files = file.listFiles();
        if (null == files) {
            return;
        }

        // listFiles gives no guaranteed order, so the order of the appended paths is not fixed.
        for (File f : files) {
            if (f.isFile()) {
                paths.add(f.getPath());
            }
            if (recursive && f.isDirectory()) {
                // isDirectory follows symbolic links, so a linked directory is walked like a real
                // one; recursion passes true so deeper levels keep walking.
                listFilePaths(f.getPath(), paths, true);
            }
        }
    }

    /**
     * Children are deleted first, because a directory must be empty before delete succeeds.
     */
    public static boolean deleteRecursive(File file) {
        boolean ret = true;

        // A plain file skips the child walk and goes straight to its own delete.
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // A null listing, as for an unreadable directory, is treated like an empty one, so
            // only the directory's own delete is tried.
            if (childFiles != null) {
                for (File child : childFiles) {
                    // Every child is tried even after one fails; ret only records that some child
                    // failed.
                    if (!deleteRecursive(child)) {
                        ret = false;
                    }
                }
            }
        }

        // 删不了文件夹里面的子文件，说明没有权限，直接退出，不删自己
        if (!ret) {
            return false;
        }

        // If this last delete fails, it is only logged and the result stays true, since ret tracks
        // just the children.
        if (!file.delete()) {
            String msg = "deleteRecursive (" + file.getPath() + ") failed";
            postLog(Log.WARN, "rt_file_util", msg);
            Log.e("rt_file_util", msg);
        }
        return ret;
    }

    /**
     * Overwrites the file with content in the platform default charset and returns false on I/O
     * failure.
     */
    public static boolean writeStringToFile(File file, String content) {
        boolean ret = true;
        FileWriter writer = null;
        try {
            // FileWriter creates a missing file and truncates an existing one. A missing parent
            // directory makes it throw, and the method then returns false.
            writer = new FileWriter(file);
            writer.write(content);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            ret = false;
            String msg = e.toString();
            postLog(Log.WARN, "rt_file_util", msg);
            Log.e("rt_file_util", msg);
        } finally {
            if (writer != null) {
                try {
                    // Closing a second time after the close in the try block has no effect; it is
                    // here to cover the error path.
                    writer.close();
                } catch (IOException e) {
                    String msg = e.toString();
                    postLog(Log.WARN, "rt_file_util", msg);
                    Log.e("rt_file_util", msg);
                }
            }
        }

        return ret;
    }

    /**
     * Directories return deleteRecursive's result. Anything else, including a path that does not
     * exist, returns File.delete's result, so a missing path gives false.
     */
    public static boolean deletePath(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            return deleteRecursive(file);
        }
        return file.delete();
    }

    /**
     * Copies a single file, or a directory tree by recursion. Trailing separators are stripped so
     * the child paths built below contain no doubled separator. It stops and returns false on the
     * first child that fails.
     */
    public static boolean copyPath(String fromPath, String toPath) {
        if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) {
            return false;
        }
        String fromDir = fromPath;
        String toDir = toPath;
        // For example, "/data/x//" becomes "/data/x".
        while (fromDir.endsWith(File.separator)) {
            fromDir = fromDir.substring(0, fromDir.length() - 1);
        }
        while (toDir.endsWith(File.separator)) {
            toDir = toDir.substring(0, toDir.length() - 1);
        }

        File fromFile = new File(fromDir);
        if (!fromFile.exists()) {
            return false;
        }

        File toFile = new File(toDir);

        if (!fromFile.isDirectory()) {
            FileInputStream fromStream = null;
            FileOutputStream toStream = null;
            FileChannel fromChannel = null;
            FileChannel toChannel = null;

            try {
                fromStream = new FileInputStream(fromFile);
                // FileOutputStream creates or truncates toFile. Its parent must already exist,
                // which the directory branch below provides for nested copies.
                toStream = new FileOutputStream(toFile);

                fromChannel = fromStream.getChannel();
                toChannel = toStream.getChannel();
                // The whole source is copied in one transferTo call, from offset 0 to the current
                // size.
                fromChannel.transferTo(0, fromChannel.size(), toChannel);
            } catch (IOException e) {
                String msg = e.toString();
                postLog(Log.WARN, "rt_file_util", msg);
                Log.e("rt_file_util", msg);
                return false;
            } finally {
                // Both streams and both channels are closed. Closing a file stream also closes its
                // channel, so the second close of each pair has no further effect.
                closeStream(fromStream);
                closeChannel(fromChannel);
                if (toStream != null) {
                    try {
                        toStream.close();
                    } catch (Exception e) {
                        String msg = e.toString();
                        postLog(Log.WARN, "TryCloseUtils", msg);
                        Log.e("TryCloseUtils", msg);
                    }
                }
                closeChannel(toChannel);
            }
            return true;
        }

        File toDirFile = new File(toDir);

        if (!toDirFile.exists()) {
            // A failed mkdirs is only logged; the copies of the children that follow then fail and
            // return false.
            if (!toDirFile.mkdirs()) {
                String msg = "Create (" + toDir + ") failed!";
                postLog(Log.WARN, "rt_file_util", msg);
                Log.e("rt_file_util", msg);
            }
        }


        // list gives names only, so each child path is rebuilt from the stripped roots. A null
        // listing copies no children and still returns true.
        String[] fileList = fromFile.list();
        if (fileList != null) {
            for (String file : fileList) {
                // For example, copying "src" to "dst" with a child "a.txt" recurses on "src/a.txt"
                // and "dst/a.txt".
                if (!copyPath(fromDir + File.separator + file, toDir + File.separator + file)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The buffer is sized from available(), and a single read fills it. The result is decoded as
     * UTF-8. It returns null if the file is missing or reading throws.
     */
    public static String readFileToString(File file) {
        boolean fileExist = file.exists();
        String res = null;
        if (fileExist) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte[] buffer = new byte[fis.available()];
                int readed = fis.read(buffer);
                if (readed != -1) {
                    // For an empty file the buffer has length 0 and read returns 0, not -1, so the
                    // result is an empty string rather than null.
                    res = new String(buffer, "UTF-8");
                }
            } catch (IOException e) {
                res = null;
                String msg = e.toString();
                postLog(Log.WARN, "rt_file_util", msg);
                Log.e("rt_file_util", msg);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        String msg = e.toString();
                        postLog(Log.WARN, "rt_file_util", msg);
                        Log.e("rt_file_util", msg);
                    }
                }
            }
        }
        return res;
    }

    /**
     * @param destDir       解压到的路径
     * @param zipFileString 压缩文件路径
     * @param listener      成功或者失败的回调
     * @return :返回true表示解压成功，false表示解压失败
     */
    public static boolean unzipFile(String zipFileString, String destDir, String cyKey, ProgressListener listener) {
        String newDestDir = destDir;

        // Progress 0 is sent before any checks, so the listener sees a start even when the archive
        // then fails.
        if (listener != null) {
            listener.onProgress(0.0f);
        }

        if (TextUtils.isEmpty(newDestDir)) {
            newDestDir = "";
        } else {
            String separator = File.separator;
            // For example, "/data/out" becomes "/data/out/", so the entry paths are resolved
            // inside the directory.
            if (!newDestDir.endsWith(separator)) {
                newDestDir = newDestDir + separator;
            }
        }

        // start holds the time of the last progress report and drives the 100 ms gate below.
        long start = System.currentTimeMillis();

        boolean result = false;
        Exception exception = null;
        ZipInputStream in = null;
        ZipFile archive = null;

        boolean isCanceled = false;
        float lastPercent = 0.0f;
        //noinspection TryFinallyCanBeTryWithResources
        try {
            archive = new ZipFile(zipFileString);
            if (archive.isValidZipFile()) {
                // An empty key leaves the archive without a password. A null key throws here and
                // is reported through onError.
                if (cyKey.isEmpty()) {
                    // no password
                } else {
                    // zip4j uses the password when it opens encrypted entries. A wrong key
                    // surfaces as an exception from getInputStream or read, and it ends in
                    // onError.
                    archive.setPassword(cyKey.toCharArray());
                }

                // Entry data is copied through one 100 KiB buffer that all entries reuse.
                byte[] buffer = new byte[102400];

                long totalUncompressedBytes = 0;
                long currentUncompressedBytes = 0;

                // Calculate total size of unzipped file.
                List locList = archive.getFileHeaders();
                // The loop body is empty; the update clause adds each entry's uncompressedSize to
                // the total before any bytes are read.
                for (Iterator iterator = locList.iterator(); iterator.hasNext(); totalUncompressedBytes += ((FileHeader) iterator.next()).getUncompressedSize())
                ;

                // The destination is resolved to its canonical form once, so every entry path
                // below is compared against the same fully resolved prefix. Symlinks and ".."
                // segments are already folded out of both sides.
                String canonicalDestDir = new File(newDestDir).getCanonicalPath();
                // For example, "/data/out" gives the prefix "/data/out/", so "/data/outside/x"
                // fails the test while "/data/out/x" passes.
                String destPrefix = canonicalDestDir.endsWith(File.separator) ? canonicalDestDir : canonicalDestDir + File.separator;

                for (Iterator entryIterator = locList.iterator(); entryIterator.hasNext(); ) {
                    FileHeader file = (FileHeader) entryIterator.next();
                    // Cancellation is checked before each entry is opened, as well as after each
                    // read below.
                    if (listener != null && listener.isCanceled()) {
                        isCanceled = true;
                        break;
                    }
                    // The previous entry's stream is closed before opening the next one.
                    closeStream(in);
                    in = archive.getInputStream(file);

                    //Verify that the file path is valid.
                    String name = file.getFileName();
                    if (!TextUtils.isEmpty("")) {
                        if (!name.contains("")) {
                            continue;
                        }
                        name = name.replace("", "");
                    }
                    // Each entry name is resolved canonically against the destination. An entry
                    // such as "../x" resolves outside the destination, fails the prefix test and
                    // aborts the whole extraction with false.
                    String fileAbsPath = new File(newDestDir, name).getCanonicalPath();
                    // The equality case admits an entry that names the destination itself, such as
                    // a "./" directory entry.
                    if (!fileAbsPath.equals(canonicalDestDir) && !fileAbsPath.startsWith(destPrefix)) {
                        String msg = "ZipFile contains illegal path:" + zipFileString;
                        postLog(Log.WARN, "ZipUtils", msg);
                        Log.e("ZipUtils", msg);
                        throw new ZipException(msg);
                    }

                    File outFile = new File(fileAbsPath);

                    // Directory entries only create folders and read no data. Their opened stream
                    // is closed when the next entry opens or in finally.
                    if (file.isDirectory()) {
                        // Ensure the directory entry exists.
                        if (!outFile.exists()) {
                            if (!outFile.mkdirs()) {
                                String msg = "directory create failed:" + outFile.getAbsolutePath();
                                postLog(Log.INFO, "ZipUtils", msg);
                                Log.w("ZipUtils", msg);
                                throw new ZipException(msg);
                            }
                        }
                        continue;
                    } else {
                        File parent = outFile.getParentFile();
                        if (parent != null) {
                            // Ensure all parent dirs of a file exist.
                            if (!parent.exists()) {
                                if (!parent.mkdirs()) {
                                    String msg = "parent directory create failed:" + outFile.getAbsolutePath();
                                    postLog(Log.INFO, "ZipUtils", msg);
                                    Log.w("ZipUtils", msg);
                                    throw new ZipException(msg);
                                }
                            }
                        } else {
                            String msg = "parent directory create failed:" + outFile.getAbsolutePath();
                            postLog(Log.INFO, "ZipUtils", msg);
                            Log.w("ZipUtils", msg);
                            throw new ZipException(msg);
                        }
                    }

                    //Extract the file.
                    FileOutputStream out = new FileOutputStream(fileAbsPath);
                    while (true) {
                        // zip4j's stream yields decrypted, inflated bytes, up to 102400 per read.
                        int count = in.read(buffer, 0, buffer.length);
                        if (count == -1)
                            break;

                        // Cancellation is checked after each read, so a cancel stops mid-file and
                        // leaves that file partly written.
                        if (listener != null && listener.isCanceled()) {
                            isCanceled = true;
                            // This break leaves only the read loop. The file is still closed
                            // below, and the entry loop then stops at its own cancel check.
                            break;
                        }

                        currentUncompressedBytes += count;

                        // Progress is the share of bytes written out of the central directory's
                        // total uncompressed size. For example, 5,000 bytes written of 20,000 in
                        // total gives 25.0.
                        float percent = currentUncompressedBytes * 100.0f / totalUncompressedBytes;

                        // A progress callback is sent only when percent has grown by more than one
                        // point since the last report and stays below 100. The final 100 is always
                        // sent after the loop instead.
                        if (listener != null && percent < 100.0f && percent - lastPercent > 1.0f) {
                            long cur = System.currentTimeMillis();
                            //同样是毫秒单位，大约0.1秒回调一次
                            if (cur - start > 100) {
                                listener.onProgress(percent);
                                start = cur;
                            }
                            // lastPercent advances even when the 100 ms gate skips the callback,
                            // so a skipped step is never sent late and the next report needs
                            // another full point.
                            lastPercent = percent;
                        }

                        // Each chunk is written after the progress step, so a cancel found above
                        // leaves that chunk unwritten.
                        out.write(buffer, 0, count);
                    }

                    try {
                        out.close();
                    } catch (Exception e) {
                        String msg = e.toString();
                        postLog(Log.WARN, "TryCloseUtils", msg);
                        Log.e("TryCloseUtils", msg);
                    }
                }

                // A cancel that breaks the entry loop also reaches this line, so the method
                // returns true while the listener hears onCanceled.
                result = true;
            } else {
                // The thrown exception goes to the catch below and is handed to onError as the
                // failure cause.
                throw new ZipException("zip file is not valid, maybe it is broken. path: " + zipFileString);
            }
        } catch (Exception e) {
            exception = e;
            if (e.getMessage() != null) {
                e.getMessage();
            }

            String msg = e.toString();
            postLog(Log.WARN, "ZipUtils", msg);
            Log.e("ZipUtils", msg);
        } finally {
            // The last entry stream and the archive are closed on every path before any listener
            // callback runs.
            closeStream(in);
            closeZipArchive(archive);
        }

        // Cancellation is read again after cleanup, so a cancel requested at any point wins over
        // both success and error. Exactly one of onCanceled, onComplete or onError is sent to a
        // non-null listener.
        if (listener != null && listener.isCanceled()) {
            isCanceled = true;
        }

        if (listener != null) {
            if (isCanceled) {
                listener.onCanceled();
            } else if (result) {
                listener.onProgress(100.0f);
                listener.onComplete();
            } else {
                listener.onError(exception);
            }
        }

        return result;
    }


    /**
     * Throws instead of returning false when the path is missing or is not a directory. An
     * unreadable listing counts as empty.
     */
    public static boolean isDirectoryEmpty(String directory) {
        File file = new File(directory);
        if (!file.exists()) {
            throw new IllegalStateException(directory + " is not exist");
        } else if (!file.isDirectory()) {
            throw new IllegalStateException(directory + " is not directory");
        } else {
            File[] files = file.listFiles();
            return files == null || files.length <= 0;
        }
    }

    /**
     * Only non-null fields are written, so a partial GameInfo updates just those columns. extend
     * and reserve are also skipped when they are empty strings.
     */
    public static ContentValues toContentValues(GameRecord gameInfo) {
        ContentValues values = new ContentValues();
        if (gameInfo.mUserId != null) {
            values.put("user_id", gameInfo.mUserId);
        }
        if (gameInfo.mAppId != null) {
            values.put("app_id", gameInfo.mAppId);
        }
        // These fields are boxed, so null means "not set" and is skipped, while 0 is written as a
        // real value.
        if (gameInfo.mPlayed != null) {
            values.put("played", gameInfo.mPlayed);
        }

        if (gameInfo.mPlayAtTime != null) {
            values.put("play_at_time", gameInfo.mPlayAtTime);
        }

        if (gameInfo.mRemoved != null) {
            values.put("removed", gameInfo.mRemoved);
        }

        if (gameInfo.mAuthLocation != null) {
            values.put("auth_location", gameInfo.mAuthLocation);
        }

        if (gameInfo.mAuthRecord != null) {
            values.put("auth_record", gameInfo.mAuthRecord);
        }

        if (gameInfo.mAuthUserInfo != null) {
            values.put("auth_user_info", gameInfo.mAuthUserInfo);
        }

        if (gameInfo.mAuthWritePhotosAlbum != null) {
            values.put("auth_write_photos_album", gameInfo.mAuthWritePhotosAlbum);
        }

        if (gameInfo.mAuthCamera != null) {
            values.put("auth_camera", gameInfo.mAuthCamera);
        }

        // A null or empty extend is left out, so this path cannot clear the column to an empty
        // string.
        if (!TextUtils.isEmpty(gameInfo.mExtend)) {
            values.put("extend", gameInfo.mExtend);
        }

        if (!TextUtils.isEmpty(gameInfo.mReserve)) {
            values.put("reserve", gameInfo.mReserve);
        }
        return values;
    }

    /**
     * Removes everything inside filePath but keeps the directory itself.
     */
    public static void clearDirectory(String filePath) {
        // A missing directory or a null listing is a no-op. Each child's delete result is ignored,
        // so a partial failure goes unreported.
        File dir = new File(filePath);
        if (dir.exists()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.getName();
                    deletePath(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Creates dir if needed, then ensures a probe file "_checkPermission" exists in it and can be
     * read and written. The probe file is left in place, and any failure is reported as an
     * exception.
     */
    public static void checkDirectoryWritable(File dir) throws FileNotFoundException, IllegalAccessException {
        if (false == dir.exists()) {
            if (false == dir.mkdirs())
                throw new IllegalAccessException("make dir failed " + dir.getPath());
        }

        // This is checked again because dir may already exist as a plain file, which skips mkdirs
        // and ends here as FileNotFoundException.
        if (!dir.exists() || !dir.isDirectory()) {
            throw new FileNotFoundException(dir.getPath());
        }

        File checkFile = new File(dir, "_checkPermission");
        if (false == checkFile.exists()) {
            try {
                // A false return, meaning the file already appeared, is not treated as failure;
                // the canRead and canWrite checks below decide.
                checkFile.createNewFile();
            } catch (IOException e) {
                throw new IllegalAccessException("no permission to create file " + dir.getPath());
            }
        }

        if (!checkFile.canRead()) {
            throw new IllegalAccessException("no permission to read " + dir.getPath());
        }

        if (!checkFile.canWrite()) {
            throw new IllegalAccessException("no permission to write " + dir.getPath());
        }
    }

    /**
     * Returns null for a missing, empty or malformed file, and also when parsing runs out of
     * memory.
     */
    public static JSONObject readJsonFile(File file) {
        String str = readFileToString(file);
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                jsonObject = new JSONObject(str);
            } catch (JSONException e) {
                String msg = e.toString();
                postLog(Log.WARN, "rt_file_util", msg);
                Log.e("rt_file_util", msg);
            } catch (OutOfMemoryError e) {
                // A collection is requested so the unparsed string can be reclaimed. The error is
                // swallowed and the method returns null.
                System.gc();
                String msg = e.getMessage();
                postLog(Log.WARN, "rt_file_util", msg);
                Log.e("rt_file_util", msg);
            }
        }

        return jsonObject;
    }

}
