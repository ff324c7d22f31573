package com.apptimize;

/**
 * The targeting state of a node: blocked, forced by a segment filter, allowed by its criteria.
 */
class EvalResult {
    final boolean blocked;
    final boolean forced;
    final boolean allowed;

    EvalResult(BlockState block, ForceState force, AllowState allow) {
        this.blocked = block == BlockState.BLOCKED;
        this.forced = force == ForceState.MATCH;
        this.allowed = allow == AllowState.MATCH;
    }

    static EvalResult defaultResult() {
        return new EvalResult(BlockState.NOT_BLOCKED, ForceState.NO_MATCH, AllowState.MATCH);
    }
}
