package com.apptimize;

public interface ConfigSource
{
    Transaction getTransaction();
    ConfigState getState();
    void reload();
}
