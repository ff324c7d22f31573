package com.apptimize;

/**
 * The owner of the stream parsers that read downloaded resources.
 */
class ResourceLoader {
}
