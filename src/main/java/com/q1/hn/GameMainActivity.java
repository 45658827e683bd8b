/*
 * Unity host activity that fans its lifecycle callbacks out to pluggable sinks, so other modules
 * can react to onCreate, onPause, onActivityResult and the rest without subclassing. Each override
 * first runs the UnityPlayerActivity behaviour through super, logs, and then calls the same method
 * on every sink in the order they were added. The sinks live in one list that addSink and
 * removeSink edit. A sink only receives events raised after it was added.
 */
package com.q1.hn;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;

public class GameMainActivity extends UnityPlayerActivity {
    public static String TAG = "GameMainActivity";
    /**
     * Duplicate-free list kept in the order sinks were added. Sinks must not call addSink or
     * removeSink from inside a callback, because the for-each loops would then throw
     * ConcurrentModificationException.
     */
    private ArrayList<IGameMainActivitySink> arrSinks = new ArrayList<>();

    public void addSink(IGameMainActivitySink sink) {
        if (!this.arrSinks.contains(sink)) {
            this.arrSinks.add(sink);
        }
    }

    // Keeps the game alive in the background instead of closing the activity
    public void finish() {
        Log.d(TAG, "finish: is called.");
        // With false, the task moves back only when this activity is its root. Otherwise the call
        // has no effect, and the activity stays open because super.finish() is never called.
        this.moveTaskToBack(false);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: is called.");

        for (IGameMainActivitySink sink : this.arrSinks) {
            sink.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: is called.");

        for (IGameMainActivitySink sink : this.arrSinks) {
            sink.onCreate(savedInstanceState);
        }

    }

    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: is called.");

        for (IGameMainActivitySink sink : this.arrSinks) {
            sink.onDestroy();
        }

    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent: is called.");

        for (IGameMainActivitySink sink : this.arrSinks) {
            sink.onNewIntent(intent);
        }

    }

    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: is called.");

        for (IGameMainActivitySink sink : this.arrSinks) {
            sink.onPause();
        }

    }

    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: is called.");

        for (IGameMainActivitySink sink : this.arrSinks) {
            sink.onResume();
        }

    }

    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: is called.");

        for (IGameMainActivitySink sink : this.arrSinks) {
            sink.onStart();
        }

    }

    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: is called.");

        for (IGameMainActivitySink sink : this.arrSinks) {
            sink.onStop();
        }

    }

    public void removeSink(IGameMainActivitySink sink) {
        if (this.arrSinks.contains(sink)) {
            this.arrSinks.remove(sink);
        }

    }
}
