/*
 * Carries one int state code posted through EventBus; subscribers compare getState() against the
 * constants below.
 */
package com.lanmerix.soft.common;

public class MessageEvent {
    public final static int LINKED_NEW_SUCCESS = 1;//网络连接
    public final static int UNLINKED = 2;//网络断开
    public final static int RELINKED = 3;//网络恢复
    public final static int LINK_NEW_FAIL = 4;//网络连接失败
    public final static int FINISHCURRENT = 5; //首页切换至其他界面
    public final static int CHANGEAPPLANGUAGE = 6; //切换应用语言
    public final static int RELOAD = 7; //刷新
    public final static int HOMEKEY = 8; //HOME键
    /**
     * The initializer value is always overwritten, since the only constructor assigns state.
     */
    private int state = 1;

    public MessageEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
