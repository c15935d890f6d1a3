package org.calmenia.runaModeration.sql;

import org.calmenia.runaModeration.RunaModeration;

/**
 * Connects to the server named by database.mysql.* in config.yml.
 */
public class MySQL extends JdbcDatabase {

    public MySQL(RunaModeration plugin, String host, int port, String database, String username, String password) {
        super(plugin, "jdbc:mysql://" + host + ":" + port + "/" + database, username, password);
    }
}
