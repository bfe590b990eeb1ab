// Stand-in for the maker's SDK (tech.sud.gip.asr.base.model.InitASRParamModel): what a speech session is opened with.
package tech.sud.gip.asr.base.model;

import android.content.Context;

import tech.sud.gip.core.ISudFSTAPP;

import java.lang.ref.WeakReference;

public class InitASRParamModel {

    public Context context;
    public WeakReference<ISudFSTAPP> iSudFSTAPP;
    public String userId;
    public long mgId;
    public String roomId;
}
