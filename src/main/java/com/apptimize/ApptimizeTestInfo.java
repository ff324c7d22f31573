package com.apptimize;

import java.util.Date;

/** What the app may learn about one test that the user is enrolled in. */
public class ApptimizeTestInfo {
    private final String testName;
    private final Long variantId;
    private final String testType;
    private final String variantName;
    private final Long testId;
    private final Date startDate;
    private final Date enrollmentDate;
    private final boolean participated;
    private final long phase;
    private final int variantIndex;
    private final Integer variantOverride;
    private final String userId;
    private final String appKey;

    ApptimizeTestInfo(String testName, Long variantId, String testType, String variantName, Long testId, Date startDate,
                      Date enrollmentDate, boolean participated, long phase, int variantIndex, Integer variantOverride,
                      String userId, String appKey) {
        this.testName = testName;
        this.variantId = variantId;
        this.testType = testType;
        this.variantName = variantName;
        this.testId = testId;
        this.startDate = startDate;
        this.enrollmentDate = enrollmentDate;
        this.participated = participated;
        this.phase = phase;
        this.variantIndex = variantIndex;
        this.variantOverride = variantOverride;
        this.userId = userId;
        this.appKey = appKey;
    }

    public String getTestName() {
        return testName;
    }

    public String getEnrolledVariantName() {
        return variantName;
    }

    public boolean userHasParticipated() {
        return participated;
    }
}
