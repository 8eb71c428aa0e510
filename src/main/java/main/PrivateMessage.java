/*
 * Plugin entry point that sets up static state shared by the commands and the listener, then
 * creates them, each registering itself with the proxy.
 */
package main;

import commands.msg;
import commands.resend;

import events.Disconnect;

import manager.CacheManager;

import net.md_5.bungee.api.plugin.Plugin;

public class PrivateMessage extends Plugin {

    private static PrivateMessage instance;
    private static String prefix;

    private static CacheManager cacheManager;

    @Override
    public void onEnable() {
        // The instance and cache are set before the command and listener constructors run, because
        // those constructors register under the instance.
        instance = this;
        prefix = "§8§l❘ §e§lMsg §8● §e";

        cacheManager = new CacheManager();

        new msg();
        new resend();
        new Disconnect();
    }

    public static PrivateMessage getInstance() {
        return instance;
    }
    public static String getPrefix() {
        return prefix;
    }
    public static CacheManager getCacheManager() {
        return cacheManager;
    }
}
