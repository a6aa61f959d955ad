package com.telvator.bfglib.DeepLinkAttribution;

import android.content.Context;

import androidx.annotation.NonNull;

import com.telvator.bfglib.Plugins.PluginFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Instantiates the deep link attribution plugins.
 */

public class DeepLinkAttributionPluginFactory extends PluginFactory<IDeepLinkAttributionPlugin>
{
    /**
     * Builds and returns the list of deep link attribution plugins that initialized successfully.
     * @return a list of deep link attribution plugins
     */
    @Override
    public List<IDeepLinkAttributionPlugin> getPlugins(@NonNull Context context)
    {
        // Only the AppsFlyer plugin is tried. If it fails to initialize, the list is empty and the
        // manager reports disabled.
        List<IDeepLinkAttributionPlugin> list = new ArrayList<>();

        initializeAndAddPlugin(new DeepLinkAttributionPluginAppsFlyer(), list, context);

        return list;
    }
}
