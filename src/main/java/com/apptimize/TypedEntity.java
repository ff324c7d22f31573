/*
 * Abstract model entity that adds type and name accessors for subclasses and appends a fixed
 * suffix to the base toString text. The JSON goes straight to ModelEntity, so assigning the local
 * id, parsing the server id and logging all happen there.
 */
package com.apptimize;

import org.json.JSONObject;

public abstract class TypedEntity extends ModelEntity
{
    private static final String suffix = decode( "" );

    protected TypedEntity( JSONObject payload )
    {
        super( payload );
    }    // TypedEntity

    public abstract String getType();

    public abstract String getName();

    @Override
    public String toString()
    {
        // The result is the base text, with its local and server ids, followed by the constant
        // suffix.
        return super.toString() + suffix;
    }    // toString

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
                    key = 34;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 19;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[index] = (char) ( chars[index] ^ key );
        }
        return new String( chars ).intern();
    }
}
