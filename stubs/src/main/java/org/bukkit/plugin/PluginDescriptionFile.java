/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** plugin.yml: name, main, version and commands. */
public class PluginDescriptionFile {
    private final Map<String, Object> map;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream in) {
        // Nothing is checked here, unlike Paper, which requires name, main and version.
        map = new Yaml().load(in);
    }

    public String getName() { return String.valueOf(map.get("name")); }
    public String getMain() { return String.valueOf(map.get("main")); }
    public String getVersion() { return String.valueOf(map.get("version")); }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getCommands() {
        Object c = map.get("commands");
        return c instanceof Map ? (Map<String, Map<String, Object>>) c : new LinkedHashMap<>();
    }
}
