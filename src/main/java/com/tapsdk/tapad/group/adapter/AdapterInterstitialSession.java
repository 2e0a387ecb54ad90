package com.tapsdk.tapad.group.adapter;

public interface AdapterInterstitialSession extends AdapterAdSession {
}
