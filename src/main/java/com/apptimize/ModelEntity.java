/*
 * Base class for JSON-backed model objects that carry two ids. One is a local id taken from a
 * process-wide counter at construction, and the other is an optional server id read from the JSON
 * or set later. Construction and setServerId each log the entity through Analytics. Subclasses
 * fill their own fields through parseFields, and toJson writes the server id when one is known.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ModelEntity
{
    private Long serverId = null;

    private long localId = 0;
    /**
     * Shared counter guarded by the ModelEntity class lock; the first entity gets 1, the next 2,
     * and so on.
     */
    private static Long nextLocalId = 1L;

    protected ModelEntity( JSONObject json )
    {
        synchronized (ModelEntity.class)
        {
            // The lock stops two entities built on different threads from receiving the same local
            // id.
            this.localId = nextLocalId++;
        }

        if ( null != json )
        {
            try
            {
                // A missing or non-numeric id is swallowed, leaving serverId null instead of
                // failing construction.
                this.serverId = json.getLong( strings[2] );
            }
            catch ( JSONException ignored )
            {}
        }

        // Runs in the base constructor, before any subclass constructor body has set its own
        // fields.
        Analytics.logValueWithStack( strings[1], this );

    }    // ModelEntity

    public void setServerId( Long serverId )
    {
        this.serverId = serverId;

        Analytics.logValueWithStack( strings[0], this );
    }    // setServerId

    public Long getServerId()
    {
        return this.serverId;
    }    // getServerId

    // parse helpers
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        fillJson(json);
        return json;
    }
    /**
     * Writes only the server id, and nothing when it is null; a JSONException is rethrown
     * unchecked.
     */
    public void fillJson(JSONObject json) {
        if (serverId != null) {
            try {
                json.put(strings[6], serverId.longValue());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }
    public abstract void parseFields(JSONObject payload);

    @Override
    public String toString()
    {
        // Joins a prefix, the local id, a separator and the server id, with a placeholder when no
        // server id is set.
        return strings[5] + this.localId  + strings[4] + (null == this.serverId ? strings[3] : this.serverId );
    }    // toString

    // constants
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // strings are stored XOR-encoded
    private static String decode( String encoded )
    {
        char[] chars = encoded.toCharArray();
        for ( int index = 0; index < chars.length; index++ )
        {
            int key;
            switch ( index % 5 )
            {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 84;
                    break;
                default:
                    key = 105;
                    break;
            }
            chars[index] = (char) ( chars[index] ^ key );
        }
        return new String( chars ).intern();
    }

    public static boolean verbose;
}    // class ModelEntity
