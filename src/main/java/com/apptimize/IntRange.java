package com.apptimize;

import org.json.JSONArray;

/**
 * An int range with min and max values
 */
public class IntRange {
  private final int min;
  private final int max;

  private IntRange(int min, int max) {
    this.min = min;
    this.max = max;
  }

  public static IntRange fromJsonArray(JSONArray json) {
    try {
      if (json.length() != 2) {
        throw new ParseException("");
      }

      int min = json.getInt(0);
      int max = json.getInt(1);

      if (min > max) {
        throw new ParseException("" + min + "" + max);
      }
      return new IntRange(min, max);
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  public JSONArray toJsonArray() {
    JSONArray result = new JSONArray();
    result.put(min);
    result.put(max);
    return result;
  }

  /**
   * Returns the minimum value of the range
   * @return the minimum value of the range
   */
  public int getMin() {
    return min;
  }

  /**
   * Returns the maximum value of the range
   * @return the maximum value of the range
   */
  public int getMax() {
    return max;
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
