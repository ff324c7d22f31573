package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds up a list of entities, replacing it when entities of a newer version are applied.
 */
class VersionedEntityList
{
    private AttributeMap source;
    private int version;
    private List<ModelEntity> entities;
    private Config syncer;

    public VersionedEntityList( final AttributeMap source )
    {
        this.source = source;
        this.entities = new ArrayList<ModelEntity>();
        this.syncer = Config.create();
    }    // VersionedEntityList

    public static VersionedEntityList createBatch( List<AttributeMap> currentVersions, List<ModelEntity> entities, AttributeMap source, int version )
    {
        VersionedEntityList batch = new VersionedEntityList( source );
        batch.propagate(currentVersions, entities, 0, version);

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
        int b = Config.flag;
        Analytics.logValueWithStack(strings[1], version);
        for ( ModelEntity entity : entities )
        {
            Analytics.logValueWithStack( strings[0], entity.getServerId() );
            if (b != 0)
            {
                break;
            }
        }

        if ( this.version < version)
        {
            this.entities= new ArrayList<ModelEntity>(entities);
            
            if (b == 0)
            {
                return;
            }
        }

        this.entities.addAll(entities);
    }



    public void propagate( List<AttributeMap> currentVersions, List<ModelEntity> entities, int i, int version ) {
        if (i == currentVersions.size())
        {
            applyEntities(entities, version);
            this.version = version;

            if (Config.flag == 0)
            {
                return;
            }
        }

        this.syncer.propagate( currentVersions, entities, i, version );
    }

    public boolean applyVersion( int version )
    {
        int b = Config.flag;
        boolean triggerChange = false;

        if ( version == this.version )
        {
            triggerChange = true;
            if (b != 0) {
                Counter.count++;
            }
        }
        
        // entities are kept when the version is unchanged
        if ((!triggerChange || b != 0) && !entities.isEmpty())
        {
            this.entities = new ArrayList<ModelEntity>();
        }

        triggerChange = this.syncer.applyVersion( version ) || triggerChange;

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
