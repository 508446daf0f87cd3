/* Part of the stand-in for the UC game SDK (see cn.uc.gamesdk.UCGameSdk). */
package cn.uc.gamesdk.open;

public class GameParamInfo {

    private int mGameId;

    public void setCpId(int cpId) {
    }

    public void setGameId(int gameId) {
        mGameId = gameId;
    }

    public int getGameId() {
        return mGameId;
    }

    public void setServerId(int serverId) {
    }

    public void setEnablePayHistory(boolean enable) {
    }

    public void setEnableUserChange(boolean enable) {
    }

    public void setOrientation(UCOrientation orientation) {
    }
}
