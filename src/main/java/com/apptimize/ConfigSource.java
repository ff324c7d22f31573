/*
 * Interface for a source of configuration that hands out transactions, begins reads and reloads.
 */
package com.apptimize;

public interface ConfigSource
{
    Transaction getTransaction();
    Transaction beginRead();
    void reload();
}
