// Stand-in for SAL's plug-in settings factory: the plug-in only has it handed in.
package com.atlassian.sal.api.pluginsettings;

/**
 * Empty here, unlike SAL's factory, which creates settings for a key or globally.
 */
public class PluginSettingsFactory {
}
