package com.apptimize;

/**
 * Base of the visitors that walk the experiment tree.
 */
abstract class NodeVisitor implements Visitor {
}
