package com.telvator.bfglib.Plugins;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A named plugin that is initialized with a context.
 */
public interface IPlugin
{
    @NonNull
    String getPluginName();

    /**
     * Return true only when ready, because PluginFactory adds only those plugins.
     */
    boolean initialize(@NonNull Context context);
}
