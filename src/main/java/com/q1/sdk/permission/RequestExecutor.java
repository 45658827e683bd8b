package com.q1.sdk.permission;

/**
 * 解释说明之后继续或取消本次请求
 */
public interface RequestExecutor {
    //继续向系统申请
    void execute();

    //放弃申请，按当前授权状态回调
    void cancel();
}
