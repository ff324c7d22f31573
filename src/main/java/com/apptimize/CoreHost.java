package com.apptimize;

interface CoreHost {
    void runCore();
}
