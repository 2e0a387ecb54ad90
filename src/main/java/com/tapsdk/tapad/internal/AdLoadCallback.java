package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.exceptions.ClientException;
import com.tapsdk.tapad.group.ads.AdEntity;

import java.util.List;

/**
 * Receives a load's ads: the winner first, or every ad of the winner for feeds.
 */
public interface AdLoadCallback extends LoadCallback {

    @Override
    void onFailure(ClientException e);

    void onSuccess(List<AdEntity> ads);
}
