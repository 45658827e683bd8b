// Stand-in for the U8 channel platform's U8InitListener: every answer of the platform.
package com.u8.sdk.platform;

import com.u8.sdk.ProductQueryResult;
import com.u8.sdk.verify.UToken;

import java.util.List;

public interface U8InitListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, UToken token);

    void onPayResult(int code, String msg);

    void onProductQueryResult(List<ProductQueryResult> result);

    void onResult(int code, String msg);

    void onSwitchAccount(UToken token);

    void onLogout();

    void onDestroy();
}
