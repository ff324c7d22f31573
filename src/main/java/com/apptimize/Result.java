/*
 * Holds a date and a text in final fields; the package-private constructor means only this package
 * creates instances.
 */
package com.apptimize;

import java.util.Date;

public class Result {
    private final Date date;
    private final String text;

    Result(Date date, String text) {
        this.date = date;
        this.text = text;
    }

    public Date getDate() {
        return this.date;
    }

    public String getText() {
        return this.text;
    }
}
