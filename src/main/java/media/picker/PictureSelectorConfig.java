/*
 * Holds the settings and working lists of a media picker session as plain fields, with defaults
 * set at construction; nothing here validates them or keeps them consistent. Most fields are
 * public and mutable, and getSelectedList is the only synchronized access. isCameraFirst and
 * isDeviceSupported are derived values that are fixed when the object is built.
 */
package media.picker;

import java.util.ArrayList;

import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;

import event.ResultEventBus;

import app.playback.ComponentHolder;

import app.runtime.PluginFailureTask;

import util.DeviceUtils;

public final class PictureSelectorConfig {
    /**
     * Go by the declared types, not the names: this field holds an ImageEngine, cropEngine an
     * OnResultCallbackListener, imageEngine a CompressFileEngine and loaderEngine a
     * LocalMediaFolder.
     */
    public ImageEngine cameraConfig;
    public PluginFailureTask failureTask;
    public PictureSelectorStyle selectorStyle;
    public LocalMediaFolder loaderEngine;
    public ComponentHolder compressEngine;
    public int chooseMode;
    public OnResultCallbackListener cropEngine;
    public CompressFileEngine imageEngine;
    /**
     * Each list starts empty and its field is final, so the lists are filled or cleared in place
     * rather than replaced.
     */
    public final ArrayList externalPreviewList = new ArrayList<>();
    public final ArrayList selectedMedia = new ArrayList<>();
    public final ArrayList pendingMedia = new ArrayList<>();
    public final ArrayList pendingCompress = new ArrayList<>();
    public final ArrayList pendingUpload = new ArrayList<>();
    /**
     * The isCameraFirst initializer further down reads this value, and it runs after this line.
     */
    public int selectionMode = 1;
    public boolean isPreview = false;
    public int spanCount = 2;
    public final ResultEventBus resultEventBus = new ResultEventBus();
    public int maxSelectCount = 9;
    public int minSelectCount = 1;
    public final int pageStart = 1;
    public final int cancelCode = -2;
    public final int okCode = -1;
    public final int videoMaxSecond = 60;
    public final int imageSpanCount = 4;
    public boolean isOriginal = true;
    public final boolean enableCrop = true;
    public final boolean enableCompress = true;
    public final boolean enablePreviewAudio = true;
    public boolean isDebug = false;
    public final boolean enableWebp = true;
    public final boolean enableGif = true;
    public final boolean enableAndroidQ = true;
    public final String imageSuffix = ".jpeg";
    public final String videoSuffix = ".mp4";
    public final String imageMimeType = "image/jpeg";
    public final String videoMimeType = "video/mp4";
    public final String cameraFileName = "";
    public final String audioFileName = "";
    public final String videoFileName = "";
    public final ArrayList selectedList = new ArrayList<>();
    public final ArrayList previewList = new ArrayList<>();
    public final ArrayList resultList = new ArrayList<>();
    public final String outputDirName = "";
    public final String outputPath = "";
    public final String sandboxPath = "";
    public String rationaleText = "";
    public final int videoMinSecond = 60;
    public final boolean isEditable = true;
    public final int maxVideoSecond = -1;
    public final boolean isCompressed = true;
    public final boolean isCropCircle = true;
    public final boolean isGrid = true;
    /**
     * DeviceUtils is asked only once, when the object is built.
     */
    public final boolean isDeviceSupported = !DeviceUtils.isUnsupported();
    public final int cropEngineHolder = -1;
    public boolean isSingleMode = true;
    public boolean isSelectorActive = false;
    public boolean isRecording = true;
    /**
     * Field initializers run in declaration order, so this sees selectionMode as 1 and is true for
     * every new instance; setting selectionMode to 3 later does not update it.
     */
    public boolean isCameraFirst = selectionMode != 3;
    public boolean isPreviewFirst = false;
    public boolean isCameraSound = true;

    {
        // The list is created but never stored.
        new ArrayList<>();
    }

    public final String localeName = "";
    public final boolean isCameraEnabled = true;
    public final String themeName = "";
    public final boolean isOpenCamera = true;
    public final boolean isFilterEnabled = true;
    public boolean isAndroidPlay = false;
    public final boolean isWebpConvert = true;
    public final boolean isGifConvert = true;

    /**
     * Returns selectedMedia, not the selectedList field, and returns it without copying, so
     * callers share the live list; the lock covers only this read.
     */
    public final synchronized ArrayList getSelectedList() {
        return this.selectedMedia;
    }
}
