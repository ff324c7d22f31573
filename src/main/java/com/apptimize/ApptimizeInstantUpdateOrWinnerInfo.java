package com.apptimize;

import java.util.Date;

/**
 * Describes an instant update or a winner variant that applies to this user.
 */
public class ApptimizeInstantUpdateOrWinnerInfo {
    /**
     * Only the type is kept; the other constructor arguments are not stored.
     */
    private final UpdateType type;

    /**
     * Package-private, so only code in this package creates these.
     */
    ApptimizeInstantUpdateOrWinnerInfo(UpdateType type, String instantUpdateName, String instantUpdateExperimentName,
                                       String winnerVariantName, String winnerExperimentName, Date createdAt,
                                       Date updatedAt, String userId, String appKey) {
        this.type = type;
    }

    public UpdateType getType() {
        return type;
    }
}
