/* Part of the stand-in for the UC game SDK (see cn.uc.gamesdk.UCGameSdk). */
package cn.uc.gamesdk.open;

public class OrderInfo {

    private final String mOrderId;
    private final float mOrderAmount;
    private final int mPayWay;
    private final String mPayWayName;

    public OrderInfo(String orderId, float orderAmount, int payWay, String payWayName) {
        mOrderId = orderId;
        mOrderAmount = orderAmount;
        mPayWay = payWay;
        mPayWayName = payWayName;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public float getOrderAmount() {
        return mOrderAmount;
    }

    public int getPayWay() {
        return mPayWay;
    }

    public String getPayWayName() {
        return mPayWayName;
    }
}
