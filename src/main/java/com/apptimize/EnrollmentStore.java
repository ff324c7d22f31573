package com.apptimize;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** When the user was enrolled in each test, and in which tests the user has taken part. */
public class EnrollmentStore {
    private final Map<Long, Long> enrollmentDates = new HashMap<>();
    private final Set<String> participations = new HashSet<>();
    private final Set<Long> participated = new HashSet<>();

    public synchronized void update(ExperimentState state) {
        Set<Long> enrolled = state == null ? new HashSet<Long>() : state.getEnrolledIds();
        enrollmentDates.keySet().retainAll(enrolled);
        participated.retainAll(enrolled);
        for (Long id : enrolled) {
            if (!enrollmentDates.containsKey(id)) {
                enrollmentDates.put(id, System.currentTimeMillis());
            }
        }
    }

    /** Records that the user ran the test in the given variant; true when this is the first run of that variant. */
    public synchronized boolean recordEnrollment(long testId, int variantIndex) {
        participated.add(testId);
        return participations.add(testId + "/" + variantIndex);
    }

    public synchronized Map<Long, Long> getEnrollmentDates() {
        return new HashMap<>(enrollmentDates);
    }

    public synchronized boolean hasParticipated(Long testId) {
        return participated.contains(testId);
    }
}
