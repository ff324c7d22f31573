/*
 * Assigns the device to a rollout group kept in static fields. initialize loads a cached group
 * from a file, then either reuses it or derives a group from the id's bits and the condition. The
 * query methods read the result. Until initialize runs, the queries see NONE.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class RolloutManager {
  private static final String logTag = RolloutManager.class.getSimpleName();

  private static RolloutState state = RolloutState.NONE;
  private static RolloutState cachedState = RolloutState.NONE;

  public static void initialize(Context context, String id, RolloutCondition condition) {
    state = RolloutState.DISABLED;
    loadState(context);
    UUID uuid;
    try {
      uuid = UUID.fromString(id);
    }
    catch(Exception e) {
      // An id that is not a UUID leaves state DISABLED and skips the log.
      return;
    }
    // A fixed condition takes the cached group, or else its own enabled flag. Otherwise a cached
    // group wins; then enabled conditions yield ENABLED, VARIANT or EXCLUDED, and the rest yield
    // CONTROL, VARIANT or the starting DISABLED.
    if(condition.hasFixedState()) {
      state = cachedState != RolloutState.NONE ? cachedState : (condition.isEnabled() ? RolloutState.ENABLED : RolloutState.DISABLED);
    }
    else
    if(cachedState != RolloutState.NONE) {
      state = cachedState;
    }
    else
    if(condition.isEnabled()) {
      state = isInRollout(uuid, RolloutState.ENABLED) ? RolloutState.ENABLED : RolloutState.EXCLUDED;
      // VARIANT is tested only after ENABLED was drawn, so EXCLUDED devices never reach it.
      if(state == RolloutState.ENABLED && isInRollout(uuid, RolloutState.VARIANT)) {
        state = RolloutState.VARIANT;
      }
    }
    else
    if(isInRollout(uuid, RolloutState.CONTROL)) {
      state = RolloutState.CONTROL;
    }
    else
    if(isInRollout(uuid, RolloutState.VARIANT)) {
      state = RolloutState.VARIANT;
    }
    Logger.logLocalDebug(logTag, strings[0] + state.getValue());
  }

  public static int getStateValue() {
    return state.getValue();
  }

  public static boolean isEnabled() {
    return state == RolloutState.ENABLED || state == RolloutState.VARIANT;
  }

  public static boolean isControlGroup() {
    return state == RolloutState.CONTROL;
  }

  public static boolean isVariant() {
    return state == RolloutState.VARIANT;
  }

  private static boolean isInRollout(UUID id, RolloutState group) {
    if(cachedState == group) {
      return true;
    }
    // Uses the low 28 bits of the UUID's least significant half as a fraction of 0xFFFFFFF. For
    // example, bits 0x8000000 give about 0.5, which falls in any group whose fraction exceeds 0.5.
    long maxValue = 0xFFFFFFFL;
    long idBits = id.getLeastSignificantBits() & maxValue;
    double idFraction = (double)idBits / maxValue;
    return idFraction < group.getFraction();
  }

  private static void loadState(Context context) {
    // A missing file, non-numeric text or a number that matches no state all leave NONE.
    cachedState = RolloutState.NONE;
    long stateValue = cachedState.getValue();
    String rolloutStr = FileUtils.readFile(new File(strings[3], strings[4]));
    if(rolloutStr != null) {
      try {
        stateValue = Long.parseLong(rolloutStr);
      }
      catch(Exception e) {
        Logger.logLocalDebugThrowable(logTag, strings[1] + rolloutStr, e);
      }
    }
    for(RolloutState s : RolloutState.values()) {
      if(s.getValue() == stateValue) {
        cachedState = s;
        break;
      }
    }
    if(rolloutStr != null) {
      Logger.logLocalDebug(logTag, strings[2] + cachedState.getValue());
    }
  }

  private static final String[] strings = new String[]{ "\u0380\u00db\u884c\u8391\u39b2\u34b4\u25b3Ѡ\u031d\u86ea", "\u3b91\u4bb8\u8484\u4185\u6685\u9ef0\ufde2\u12ef\u48f3\u713a\u6981\ufdd3\u5a16\u7318,\u699b\u71bb\u69b2\u4447\u374b\u2c0b\u2e5e\u1766\u7e66\u289a\u1b0f\u158e\u84ca", "\u5b8f\u56d8\u87c7\u4386\u4684\u69cb\u3ff0", "\u688b\u08d4\u5995\u276b\u0b4d\u6848\u1f13\u3426\u311b\u62b6", "\u2339\u1e9c\u0cce\u37ab\u5bb5\u2cf0\u646b\u37d8\u579f\u13c2\u3b08\u1686\u0b01\u1ae8" };
}
