/*
 * Orders VersionedEntityList values ascending by the Integer each is mapped to in
 * matchSpecificities.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

class SpecificityComparator implements Comparator<VersionedEntityList> {
    final Map matchSpecificities;
    final Config config;

    SpecificityComparator(final Config config, final Map matchSpecificities) {
        this.config = config;
        this.matchSpecificities = matchSpecificities;
    }

    @Override
    public int compare(final VersionedEntityList list, final VersionedEntityList list2) {
        // Every compared list needs an entry in the map, or a null reaches compareTo and it
        // throws; specificities 3 and 5 give a negative result, so the list mapped to 3 sorts
        // first.
        return ((Integer) matchSpecificities.get(list)).compareTo((Integer) matchSpecificities.get(list2));
    }
}
