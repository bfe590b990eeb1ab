/*
 * Serves a game's subpackage load request by downloading a package whose URL comes from the
 * current game's category string and a CRC32 of the subpackage URL. The session's gameOptions
 * bundle is reused as the download config, so the URL and hash keys written here stay in that
 * bundle afterwards. The download result goes through PackageDownloadAdapter to a SubpackageProxy,
 * which also receives the subpackage handle.
 */
package game.bridge;

import android.os.Bundle;

import com.cocos.game.CocosGameHandleV2;

import app.ui.GameSession2;
import app.ui.RuntimeHolder;
import gameruntime.PackageHost;

import java.util.Locale;
import java.util.zip.CRC32;

public class SubpackageLoadListener implements CocosGameHandleV2.GameLoadSubpackageListener {
    public final RuntimeHolder gameHost;

    public SubpackageLoadListener(RuntimeHolder gameHost) {
        this.gameHost = gameHost;
    }

    @Override
    public void onLoadSubpackage(CocosGameHandleV2.GameLoadSubpackageHandle subpackageHandle, String subpackageUrl) {
        SubpackageLoadHolder subpackageLoadHolder = new SubpackageLoadHolder(subpackageHandle);
        GameSession2 gameState = gameHost.runtime;
        PackageHost packageHost = (PackageHost) gameState.runtime.getManager("rt_manager_game_package");
        Bundle packageDownloadConfig = gameState.gameOptions;
        CRC32 crc32 = new CRC32();
        // getBytes uses the platform default charset, so for non-ASCII URLs the checksum depends
        // on that charset.
        crc32.update(subpackageUrl.getBytes());
        String url = gameState.currentGame.category;
        // Drops the last three characters of category and appends the decimal CRC value plus
        // ".cpk". For example, "pkg/main.cpk" with CRC 12345 becomes "pkg/main.12345.cpk". A
        // category shorter than three characters throws StringIndexOutOfBoundsException.
        packageDownloadConfig.putString("rt_package_url", url.substring(0, url.length() - 3) + String.format(Locale.US, "%d", crc32.getValue()) + ".cpk");
        gameState.currentGame.getClass();
        // The hash is set to null so that no hash left earlier in the shared bundle stays paired
        // with this new URL.
        packageDownloadConfig.putString("rt_package_hash", null);
        ((PackageManagerHolder) packageHost).packageManager.downloadPackage(packageDownloadConfig, new PackageDownloadAdapter(new common.SubpackageProxy(gameHost, subpackageLoadHolder, subpackageUrl, packageDownloadConfig, packageHost)));
    }

}
