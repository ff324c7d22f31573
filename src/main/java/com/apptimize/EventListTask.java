/*
 * Result task that exchanges an event list with one EventListSource. getResult pulls the source's
 * events as a JSON array, and handleResult passes a returned non-null array back to the same
 * source. A null result is dropped. The tag is a single fixed string decoded once when the class
 * loads.
 */
package com.apptimize;

import org.json.JSONArray;

class EventListTask extends ResultTask<JSONArray> {
    final EventListSource eventListSource;

    EventListTask(EventListSource eventListSource) {
        this.eventListSource = eventListSource;
    }

    // Strings are stored XOR-masked with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 41;
                    break;
                case 1:
                    mask = 118;
                    break;
                case 2:
                    mask = 26;
                    break;
                case 3:
                    mask = 21;
                    break;
                default:
                    mask = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private static final String tagName = decode("");
    @Override
    public String getTag() {
        return tagName;
    }

    @Override
    public JSONArray getResult() {
        return eventListSource.getEvents();
    }

    @Override
    public void handleResult(JSONArray result) {
        if (result != null) {
            eventListSource.applyEvents(result);
        }
    }
}
