/*
 * Stand-in for RongCloud IMKit's ImagePlugin (2.x/4.x API), in-process: the base of the image plugin. The
 * app's AppImagePlugin supplies all of its behaviour, so the stand-in adds nothing to IPluginModule.
 */
package io.rong.imkit.plugin;

public abstract class ImagePlugin implements IPluginModule {
}
