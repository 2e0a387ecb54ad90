package com.tapsdk.tapad.group.adapter;

public interface AdapterNativeInterstitialSession extends AdapterInterstitialSession, AdapterNativeFullscreenSession {
}
