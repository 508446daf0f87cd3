/* Part of the stand-in for the UC game SDK (see cn.uc.gamesdk.UCGameSdk). */
package cn.uc.gamesdk.open;

public class PaymentInfo {

    private String mRoleId;
    private String mRoleName;
    private float mAmount;

    /**
     * Drops server id, notify URL and transaction number; UC's PaymentInfo keeps them.
     */
    public void setServerId(int serverId) {
    }

    public void setRoleId(String roleId) {
        mRoleId = roleId;
    }

    public String getRoleId() {
        return mRoleId;
    }

    public void setRoleName(String roleName) {
        mRoleName = roleName;
    }

    public String getRoleName() {
        return mRoleName;
    }

    public void setNotifyUrl(String notifyUrl) {
    }

    public void setAmount(float amount) {
        mAmount = amount;
    }

    public float getAmount() {
        return mAmount;
    }

    public void setTransactionNumCP(String transactionNumCP) {
    }
}
