package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/** The JSON form of an Assignment, under the keys that Assignment.fromJson reads. */
class AssignmentJson extends JSONObject {
    AssignmentJson(Assignment assignment) throws JSONException {
        // The keys come from Assignment.STRINGS, so this form and Assignment.fromJson stay in
        // step.
        put(Assignment.STRINGS[2], ConfigFlags.serializeList(assignment.items));
        put(Assignment.STRINGS[0], assignment.key);
        put(Assignment.STRINGS[1], assignment.value);
    }
}
