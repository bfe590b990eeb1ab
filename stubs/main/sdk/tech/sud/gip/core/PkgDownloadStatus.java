// Stands in for the maker's SDK (tech.sud.gip.core.PkgDownloadStatus), which cannot be had: the states the code uses.
package tech.sud.gip.core;

/** States of a game-package download task. */
public enum PkgDownloadStatus {
    PKG_DOWNLOAD_WAITING,
    PKG_DOWNLOAD_PAUSE,
    PKG_DOWNLOAD_COMPLETED,
    PKG_DOWNLOAD_CANCELED
}
