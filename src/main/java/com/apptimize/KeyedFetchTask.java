package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Walks the experiment tree for one user: of the variants of a test, only the one whose share holds the
 * user's bucket (from app key, user id, test and phase) is walked, unless variants are pinned.
 */
class KeyedFetchTask extends TaskBase {
    final String appKey;
    final String userId;

    KeyedFetchTask(String appKey, String userId, CompositeEvaluator handler) {
        super(handler);
        this.appKey = appKey;
        this.userId = userId;
    }

    /** The user's place in [0, 1) for the test of the variant. */
    double bucketFor(ABVariant variant) {
        // The CRC32 of "appKey/userId/experimentId/phase" is an unsigned 32-bit value. Dividing it
        // by 2^32 maps it into [0, 1); for example, 0x80000000 gives 0.5. A new phase gives the
        // same user a new bucket.
        CRC32 crc = new CRC32();
        crc.update((appKey + "/" + userId + "/" + variant.getExperimentId() + "/" + variant.getPhase()).getBytes(StandardCharsets.UTF_8));
        return crc.getValue() / (double) (1L << 32);
    }

    @Override
    boolean includes(Rule node) {
        if (!(node instanceof ABVariant)) {
            // Only variants are bucketed; every other node is always walked.
            return true;
        }
        // If any filter has pinned variant ids, every variant is walked and the bucket is not
        // consulted.
        for (Listener2<?, ?> filter : getFilters()) {
            if (filter instanceof OverrideState && ((OverrideState) filter).isActive()) {
                return true;
            }
        }
        ABVariant variant = (ABVariant) node;
        return variant.containsBucket(bucketFor(variant));
    }
}
