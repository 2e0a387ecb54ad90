package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.ads.AdEntity;

import java.util.ArrayList;

/**
 * The settled ads a schedule hands over, the winner's first.
 */
public final class SettledQueue {

    public final ArrayList<AdEntity> items = new ArrayList<>();
}
