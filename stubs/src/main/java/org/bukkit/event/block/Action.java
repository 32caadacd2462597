/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.event.block;

public enum Action { RIGHT_CLICK_BLOCK, PHYSICAL }
