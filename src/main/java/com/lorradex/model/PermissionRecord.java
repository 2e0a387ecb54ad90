package com.lorradex.model;

/**
 * The last answer to the storage-permission request.
 */
public class PermissionRecord {

    private final boolean allowed;

    public PermissionRecord(boolean allowed) {
        this.allowed = allowed;
    }

    public boolean isAllowed() {
        return allowed;
    }
}
