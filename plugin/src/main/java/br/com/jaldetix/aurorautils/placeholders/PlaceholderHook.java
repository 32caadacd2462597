/*
 * Registers a new placeholder expansion bound to the given plugin instance.
 */
package br.com.jaldetix.aurorautils.placeholders;

import br.com.jaldetix.aurorautils.AuroraUtils;

public class PlaceholderHook {
    public static void register(AuroraUtils plugin) {
        new AuroraUtilsExpansion(plugin).register();
    }
}
