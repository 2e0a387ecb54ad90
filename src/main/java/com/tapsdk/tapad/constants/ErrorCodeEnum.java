/*
 * Pairs each SDK error with its numeric code and its text.
 */
package com.tapsdk.tapad.constants;

public enum ErrorCodeEnum {
    /**
     * Code 200005, for a null container.
     */
    CONTAINER_NULL(200005, "container is null");

    private final int code;
    private final String desc;

    ErrorCodeEnum(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
