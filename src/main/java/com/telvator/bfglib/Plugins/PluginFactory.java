package com.telvator.bfglib.Plugins;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Instantiates Plugins
 */

public abstract class PluginFactory<T>
{
    /**
     * Builds and returns a list of plugins.
     * @return a list of plugins
     */
    public abstract List<T> getPlugins(@NonNull Context context);

    protected void initializeAndAddPlugin(@NonNull IPlugin plugin, @NonNull List<T> listOfPlugins, @NonNull Context context)
    {
        // Unchecked cast: the plugin must also be a T. Otherwise the failure shows up later, when
        // list elements are read as T.
        if (plugin.initialize(context))
            listOfPlugins.add((T)plugin);
    }
}
