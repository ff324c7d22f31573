package com.apptimize;

/** Marks the package-private constructor that the owner class calls. */
class ValueHolderAccess {
}
