package com.apptimize;

public interface ConfigSource
{
    Transaction getTransaction();
    Transaction getState();
    void reload();
}
