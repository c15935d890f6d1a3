/*
 * Contract for opening, closing, checking and handing out one JDBC connection.
 */
package org.calmenia.runaModeration.sql;

import java.sql.Connection;

public interface Database {

    void connect();

    void disconnect();

    Connection getConnection();

    boolean isConnected();
}
