// Stands in for the maker's SDK (tech.sud.gip.core.GameInfo), which cannot be had: the fields the code reads.
package tech.sud.gip.core;

import app.model.LargeModelConfig;

/** A game's info as the SDK's server describes it. */
public class GameInfo {
    public int engine;
    public String gamePath;
    public String bigLoadingPic;
    public String dynamicConfig;
    public LargeModelConfig gameLargeModelCfg;

    @Override
    public String toString() {
        return "GameInfo{engine=" + engine + ", gamePath='" + gamePath + "', bigLoadingPic='" + bigLoadingPic
                + "', dynamicConfig='" + dynamicConfig + "', gameLargeModelCfg=" + gameLargeModelCfg + "}";
    }
}
