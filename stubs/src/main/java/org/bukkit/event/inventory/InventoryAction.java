/* Stand-in (stubs/): not the Paper API; only what the plug-in and its tests call, written from those calls. */
package org.bukkit.event.inventory;

public enum InventoryAction { NOTHING, PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR, COLLECT_TO_CURSOR }
