package com.zallero.crowdcontrol.dorsatix.plugin.s3;

import lombok.Value;

/**
 * Stand-in: an object of an S3 bucket that the s3 plugin wrote or found: its key and its URL. The bot
 * runtime's plain DTO, kept here because the engine's s3 plugin makes it.
 */
@Value
public class S3ResultItem {
    String key;
    String directUrl;

    /**
     * The key.
     */
    @Override
    public String toString() {
        return key;
    }
}
