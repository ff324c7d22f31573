package com.apptimize;

class Counter {
    static int count;
    static int value;
}
