package com.apptimize;

/**
 * Owner of the node update tasks that view-method hooks post.
 */
class NodeStage {
}
