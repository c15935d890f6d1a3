/*
 * Looks up message text by path in the plugin's messages config and converts '&' colour codes into
 * chat colours.
 */
package org.calmenia.runaModeration.util;

import org.bukkit.ChatColor;
import org.calmenia.runaModeration.RunaModeration;

public class MessageUtil {

    public static String get(String path) {
        String msg = RunaModeration.getPlugin().getMessages().getString(path);
        // A missing key returns a red placeholder naming the path instead of null.
        if (msg == null) {
            return ChatColor.RED + "Сообщение не найдено: " + path;
        }
        return ChatColor.translateAlternateColorCodes('&', msg);
    }
}
