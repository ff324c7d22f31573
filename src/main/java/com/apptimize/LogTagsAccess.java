package com.apptimize;

/**
 * Marker parameter of the package-private constructors that {@link LogTags} calls; callers pass null.
 */
final class LogTagsAccess {
}
