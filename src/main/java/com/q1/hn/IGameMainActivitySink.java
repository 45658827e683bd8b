/*
 * Lifecycle callbacks that GameMainActivity relays to each registered sink, right after running
 * its own super method.
 */
package com.q1.hn;

import android.content.Intent;
import android.os.Bundle;

public interface IGameMainActivitySink {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    void onResume();

    void onStart();

    void onStop();
}
