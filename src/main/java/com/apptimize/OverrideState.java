package com.apptimize;

import java.util.Set;

/**
 * Whether the walk is inside a variant that is forced (pinned) by id.
 */
class OverrideState extends Listener2<ABVariant, Boolean> {
    private final Set<Long> variantIds;

    OverrideState(Set<Long> variantIds) {
        // Outside any variant the value is false.
        super(ABVariant.class, false);
        this.variantIds = variantIds;
    }

    @Override
    protected Boolean evaluate(ABVariant variant) {
        return variantIds.contains(variant.getVariantId());
    }

    boolean isActive() {
        // Active whenever any id is pinned, even if the walk is not inside a pinned variant.
        return !variantIds.isEmpty();
    }

    Boolean getOverrideValue() {
        return getValue();
    }

    boolean isForced() {
        return getValue();
    }
}
