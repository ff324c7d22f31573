/*
 * Gives the app three details of one test enrollment: the test name, the enrolled variant name and
 * whether the user has participated, each passed to the constructor and returned unchanged by its
 * getter.
 */
package com.apptimize;

import java.util.Date;

/** What the app may learn about one test that the user is enrolled in. */
public class ApptimizeTestInfo {
    private final String testName;
    private final String variantName;
    private final boolean participated;

    ApptimizeTestInfo(String testName, Long variantId, String testType, String variantName, Long testId, Date startDate,
                      Date enrollmentDate, boolean participated, long phase, int variantIndex, Integer variantOverride,
                      String userId, String appKey) {
        this.testName = testName;
        this.variantName = variantName;
        this.participated = participated;
    }

    public String getTestName() {
        return testName;
    }

    public String getEnrolledVariantName() {
        return variantName;
    }

    /**
     * True only when the constructor was given true for participated; being enrolled in a variant
     * alone does not set it.
     */
    public boolean userHasParticipated() {
        return participated;
    }
}
