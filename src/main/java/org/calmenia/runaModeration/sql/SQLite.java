package org.calmenia.runaModeration.sql;

import java.io.File;

import org.calmenia.runaModeration.RunaModeration;

/**
 * Keeps the database in database.db inside the plugin data folder.
 */
public class SQLite extends JdbcDatabase {

    public SQLite(RunaModeration plugin) {
        super(plugin, "jdbc:sqlite:" + new File(plugin.getDataFolder(), "database.db").getAbsolutePath(), null, null);
    }
}
