/*
 * Holds one game record as boxed values, so each column can be absent: null means leave the column
 * as it is, which is different from storing 0 or false.
 */
package app.runtime;

/**
 * One row of the "apps" table behind AppProvider: a user's record for one game. A null field is
 * not written by RuntimeUtils.toContentValues, so a partial record updates just its set columns.
 */
public final class GameRecord {
    public String mUserId;
    public String mAppId;
    /**
     * The played, removed and authorisation flags are integers, matching the integer columns of
     * the apps table.
     */
    public Integer mPlayed;
    public Long mPlayAtTime;
    public Integer mRemoved;
    public Integer mAuthLocation;
    public Integer mAuthRecord;
    public Integer mAuthUserInfo;
    public Integer mAuthWritePhotosAlbum;
    public Integer mAuthCamera;
    public String mExtend;
    public String mReserve;
}
