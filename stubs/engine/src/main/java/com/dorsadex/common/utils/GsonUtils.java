package com.dorsadex.common.utils;

import com.google.gson.Gson;

/**
 * Stand-in: the platform's shared Gson instance.
 */
public final class GsonUtils {
    public static final Gson GSON = new Gson();

    private GsonUtils() {
    }
}
