/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.event.inventory;

public enum InventoryType { CHEST, BARREL, ENDER_CHEST, PLAYER, CRAFTING, WORKBENCH, ANVIL }
