package com.apptimize;

import java.util.Date;

/**
 * Describes an instant update or a winner variant that applies to this user.
 */
public class ApptimizeInstantUpdateOrWinnerInfo {
    private final UpdateType type;
    private final String instantUpdateName;
    private final String instantUpdateExperimentName;
    private final String winnerVariantName;
    private final String winnerExperimentName;
    private final Date createdAt;
    private final Date updatedAt;
    private final String userId;
    private final String appKey;

    ApptimizeInstantUpdateOrWinnerInfo(UpdateType type, String instantUpdateName, String instantUpdateExperimentName,
                                       String winnerVariantName, String winnerExperimentName, Date createdAt,
                                       Date updatedAt, String userId, String appKey) {
        this.type = type;
        this.instantUpdateName = instantUpdateName;
        this.instantUpdateExperimentName = instantUpdateExperimentName;
        this.winnerVariantName = winnerVariantName;
        this.winnerExperimentName = winnerExperimentName;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.userId = userId;
        this.appKey = appKey;
    }

    public UpdateType getType() {
        return type;
    }
}
