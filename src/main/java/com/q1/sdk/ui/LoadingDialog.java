package com.q1.sdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.q1.sdk.internal.ResourceIds;
import com.q1.sdk.internal.error.ErrorCallback;

/**
 * Progress dialog shown while a request runs. After a failed request it shows the connection
 * error instead, and the player may then close it.
 */
public class LoadingDialog extends BaseDialog {
    private View progressView;
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, ResourceIds.getStyleId("Q1MainDialog"));
        setContentView(ResourceIds.getLayoutId("q1_loading"));
        progressView = findViewById(ResourceIds.getId("progressBar1"));
        messageView = (TextView) findViewById(ResourceIds.getId("id_tv_loadingmsg"));
        // The player cannot close it while the request runs. showError turns this on.
        setCancelable(false);
    }

    public void showMessage(String message) {
        // The spinner is shown again in case an earlier showError hid it.
        progressView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        show();
    }

    /**
     * The request of the callback has already ended; the callback itself stays usable for the
     * page's next request, so it is not cancelled here.
     */
    public void showError(ErrorCallback callback) {
        progressView.setVisibility(View.GONE);
        messageView.setText(ResourceIds.getStringId("Q1_Hint_ConnectionTimeout"));
        // After an error, both the back key and a touch outside close the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }
}
