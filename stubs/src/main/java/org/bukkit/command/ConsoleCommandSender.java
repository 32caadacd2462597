/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

/** Prints what it receives as "[console] text"; holds every permission. */
public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override public void sendMessage(String message) { server.print("[console] " + message.replace('\u00a7', '&')); }
    @Override public void sendMessage(Component message) { server.print("[console] " + Server.legacy(message)); }
    @Override public boolean hasPermission(String node) { return true; }
    @Override public boolean isOp() { return true; }
    @Override public String getName() { return "CONSOLE"; }
}
