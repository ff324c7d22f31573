/*
 * A tree node that holds a versioned list of entities and a child Config. propagate walks a list
 * of selectors: when the index reaches the end of the list the entities are applied here,
 * otherwise they are handed to the children. applyVersion drops this node's entities when its
 * version differs and reports whether this node or any child matches the given version.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds up a list of entities, replacing it when entities of a newer version are applied.
 */
class VersionedEntityList
{
    private AttributeMap selector;
    private int version;
    private List<ModelEntity> entities;
    private Config children;

    public VersionedEntityList( final AttributeMap selector )
    {
        this.selector = selector;
        this.entities = new ArrayList<ModelEntity>();
        this.children = Config.create();
    }    // VersionedEntityList

    /**
     * Propagation starts at index 0, so the entities end up at the node the whole selector list
     * leads to.
     */
    public static VersionedEntityList createBatch( List<AttributeMap> selectors, List<ModelEntity> entities, AttributeMap selector, int version )
    {
        VersionedEntityList batch = new VersionedEntityList( selector );
        batch.propagate(selectors, entities, 0, version);

        return batch;
    }    // createBatch

    /**
     * applyEntities
     *
     * @param entities
     * @param version
     */
    private void applyEntities(List<ModelEntity> entities, int version)
    {
        int flag = Config.flag;
        Analytics.logValueWithStack(strings[1], version);
        for ( ModelEntity entity : entities )
        {
            Analytics.logValueWithStack( strings[0], entity.getServerId() );
            if (flag != 0)
            {
                break;
            }
        }

        // With Config.flag 0, a newer version replaces the list with a copy and an equal or older
        // one is appended; for example, [a] at version 2 plus [b] at 3 gives [b], then [c] at 3
        // gives [b, c].
        if ( this.version < version)
        {
            this.entities= new ArrayList<ModelEntity>(entities);
            
            if (flag == 0)
            {
                return;
            }
        }

        this.entities.addAll(entities);
    }



    /**
     * Reaching selectors.size() marks this node as the target; with flag 0 the call stops there,
     * otherwise it also continues into the children.
     */
    public void propagate( List<AttributeMap> selectors, List<ModelEntity> entities, int index, int version ) {
        if (index == selectors.size())
        {
            applyEntities(entities, version);
            // The version is recorded after applying, so applyEntities compares against the
            // previous version.
            this.version = version;

            if (Config.flag == 0)
            {
                return;
            }
        }

        this.children.propagate( selectors, entities, index, version );
    }

    /**
     * The children are always visited, and the version is updated only on a match; for example, a
     * node at version 3 called with 4 loses its entities, and it takes version 4 and returns true
     * only if a child matches.
     */
    public boolean applyVersion( int version )
    {
        int flag = Config.flag;
        boolean triggerChange = false;

        if ( version == this.version )
        {
            triggerChange = true;
            if (flag != 0) {
                Counter.count++;
            }
        }
        
        // entities are kept when the version is unchanged
        if ((!triggerChange || flag != 0) && !entities.isEmpty())
        {
            this.entities = new ArrayList<ModelEntity>();
        }

        // The child call is evaluated first, so the children are updated even when this node
        // already matched.
        triggerChange = this.children.applyVersion( version ) || triggerChange;

        if ( triggerChange )
        {
            this.version = version;
        }

        return triggerChange;
    }    // applyVersion

    // constants
    private static final String[] strings = { decode( "" ), decode( "" ) };

    // strings are stored XOR-encoded
    private static String decode( String encoded )
    {
        // Same positional five-key XOR as the other classes, with this class's own keys.
        char[] chars = encoded.toCharArray();
        for ( int index = 0; index < chars.length; index++ )
        {
            int key;
            switch ( index % 5 )
            {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[index] = (char) ( chars[index] ^ key );
        }
        return new String( chars ).intern();
    }
}    // class VersionedEntityList
