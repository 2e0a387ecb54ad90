package com.tapsdk.tapad.group.adapter;

public interface AdapterNativeRewardSession extends AdapterRewardSession, AdapterNativeFullscreenSession {
}
