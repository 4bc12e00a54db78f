/*
 * MainActivity wires the game's Capacitor bridge to the SDK plugins by handing each Activity
 * callback on to the PluginsManager singleton. Every forwarded callback runs the superclass first
 * and the manager second, so the plugins see a state the platform has already applied. Back press
 * is the one exception: the manager is asked first, and the default behaviour runs only if no
 * plugin claims the press.
 */
package com.seldavo.basketball.battle;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.getcapacitor.BridgeActivity;
import com.seldavo.dsbridge.bridgePlugin;
import com.seldavo.sdk.base.PluginsManager;

/**
 * Hosts the game, registers the "bridge" plugin and hands each Activity callback to the SDK
 * plugins.
 */
public class MainActivity extends BridgeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate, so the plugin is already known when BridgeActivity
        // builds its bridge during onCreate.
        registerPlugin(bridgePlugin.class);
        super.onCreate(savedInstanceState);
        // The plugins are initialised only after super.onCreate, so the Activity they receive
        // already has its bridge and window.
        PluginsManager.getInstance().init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        PluginsManager.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        PluginsManager.getInstance().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PluginsManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PluginsManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        PluginsManager.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The manager is told only after the Activity's own teardown has run.
        PluginsManager.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PluginsManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // A true result means some plugin consumed the press, and super is skipped so the Activity
        // stays open. With false, the default runs, which finishes the Activity as BridgeTest
        // checks.
        if (!PluginsManager.getInstance().onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PluginsManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        PluginsManager.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Plugins write into the same outState after super, so their entries are saved along with
        // the Activity's own.
        PluginsManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for screens a plugin started, such as the sign-in screen in Example, reach the
        // plugins here with their request code unchanged.
        PluginsManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
