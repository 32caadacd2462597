package br.com.jaldetix.aurorautils.utils;

import br.com.jaldetix.aurorautils.AuroraUtils;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.StringJoiner;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * Stores a list of items as one text value: each item is the Base64 of its bytes, joined with ';'.
 * An empty slot (null or AIR) is an empty piece, so order and gaps are kept.
 */
public class ItemSerializer {

    public static String serializeItems(List<ItemStack> items) {
        // A null list and an empty list both give "". A list holding a single empty slot also
        // gives "", and that reads back as an empty list.
        if (items == null) return "";
        StringJoiner joiner = new StringJoiner(";");
        for (ItemStack item : items) {
            // The Base64 alphabet has no ';', so the separator never appears inside a piece.
            joiner.add(item == null || item.getType() == Material.AIR ? "" : Base64.getEncoder().encodeToString(item.serializeAsBytes()));
        }
        return joiner.toString();
    }

    /**
     * Null, empty or unreadable text gives an empty list.
     */
    public static List<ItemStack> deserializeItems(String text) {
        List<ItemStack> items = new ArrayList<>();
        if (text == null || text.isEmpty()) return items;
        try {
            // Limit -1 keeps trailing empty pieces, i.e. empty slots at the end.
            for (String piece : text.split(";", -1)) {
                items.add(piece.isEmpty() ? null : ItemStack.deserializeBytes(Base64.getDecoder().decode(piece)));
            }
            return items;
        } catch (Exception e) {
            // One unreadable piece discards the whole list, not only that item.
            AuroraUtils.getInstance().getLogger().log(Level.WARNING, "Não foi possível ler os itens salvos.", e);
            return new ArrayList<>();
        }
    }
}
