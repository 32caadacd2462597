/*
 * PlaceholderAPI expansion, under the identifier aurorautils, that resolves a player's nickname.
 * It looks up nickname maps held by the plugin and keyed by player UUID. When no nickname is
 * stored, it falls back to the player's account name.
 */
package br.com.jaldetix.aurorautils.placeholders;

import br.com.jaldetix.aurorautils.AuroraUtils;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class AuroraUtilsExpansion extends PlaceholderExpansion {
    private final AuroraUtils plugin;

    public AuroraUtilsExpansion(AuroraUtils plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getAuthor() {
        return "exampleauthor";
    }

    @Override
    public @NotNull String getIdentifier() {
        return "aurorautils";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // A null player gives an empty string instead of null, so the placeholder is replaced by
        // nothing rather than left as it is.
        if (player == null) return "";

        if (params.equalsIgnoreCase("nickname")) {
            String nick = plugin.getPlayerNicknames().get(player.getUniqueId());
            // The stored nickname is turned from legacy codes into MiniMessage, parsed, and
            // serialized back with section-sign codes, so formatting written in either style comes
            // out as legacy text.
            if (nick != null) return LegacyComponentSerializer.legacySection().serialize(MiniMessage.miniMessage().deserialize(plugin.translateLegacyToMiniMessage(nick)));
            return player.getName();
        }

        if (params.equalsIgnoreCase("nickname_plain")) {
            String plain = plugin.getPlainNicknames().get(player.getUniqueId());
            return plain != null ? plain : player.getName();
        }

        // Gives the same output as the nickname parameter.
        if (params.equalsIgnoreCase("displayname")) {
            String nick = plugin.getPlayerNicknames().get(player.getUniqueId());
            if (nick != null) return LegacyComponentSerializer.legacySection().serialize(MiniMessage.miniMessage().deserialize(plugin.translateLegacyToMiniMessage(nick)));
            return player.getName();
        }

        // Unknown parameters return null, which PlaceholderAPI treats as not handled.
        return null;
    }
}
