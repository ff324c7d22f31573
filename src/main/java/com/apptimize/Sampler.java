package com.apptimize;

/**
 * Whether this user falls into the sampled fraction of the enclosing sampled node.
 */
class Sampler extends Listener2<SampledFilterProvider, Boolean> {
    private KeyedFetchTask task;

    Sampler() {
        super(SampledFilterProvider.class, true);
    }

    static KeyedFetchTask setTask(Sampler sampler, KeyedFetchTask task) {
        return sampler.task = task;
    }

    @Override
    protected Boolean evaluate(SampledFilterProvider node) {
        // setTask must run first. Masking the sign bit keeps the hash non-negative, so a hash of
        // -1 becomes 2147483647, which is bucket 1.0.
        double bucket = (String.valueOf(task.userId).hashCode() & Integer.MAX_VALUE) / (double) Integer.MAX_VALUE;
        return bucket < node.getSampleFraction();
    }

    boolean isSampledIn() {
        return getValue();
    }
}
