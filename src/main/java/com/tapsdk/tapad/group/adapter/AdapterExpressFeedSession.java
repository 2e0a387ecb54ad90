/*
 * An ad session that also renders itself with the given options.
 */
package com.tapsdk.tapad.group.adapter;

public interface AdapterExpressFeedSession extends AdapterAdSession {

    void render(AdapterExpressFeedRenderOptions options);
}
