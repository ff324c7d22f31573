/*
 * Deferred task that describes one fragment as an attribute map and passes it, with the owner's
 * tracker changes, to a root view tracker. The map is keyed by a decoded tag and holds the
 * fragment's class and its position.
 */
package com.apptimize;

class FragmentNodeTask extends Task {
    private static final String tag;

    // XOR-decodes the stored string
    static {
        String xor_key = "";
        byte key_length = 5;
        char[] xor_key_bytes = xor_key.toCharArray();
        char c;
        // Key slot i % 5 is XORed into each character, and then the result is interned.
        for (int i = 0; i < xor_key_bytes.length; i++) {
            switch (i % key_length) {
                case 0:  c = (char) 11; break;
                case 1:  c = 'e'; break;
                case 2:  c = (char) 62; break;
                case 3:  c = 'c'; break;
                default: c = (char) 43;
            }
            xor_key_bytes[i] = (char) (c ^ xor_key_bytes[i]);
        }
        tag = new String(xor_key_bytes).intern();
    }

    final int position;
    final Object fragment;
    final ViewTracker2 rootNode;
    final EntryListener owner;

    FragmentNodeTask(EntryListener owner, Object fragment, int position, ViewTracker2 rootNode) {
        this.owner = owner;
        this.fragment = fragment;
        this.position = position;
        this.rootNode = rootNode;
    }

    @Override
    public void run() {
        // The third argument is null, and the position is boxed before it goes into the map.
        AttributeMap node = AttributeMaps.create(
                tag,
                fragment.getClass(),
                null,
                Integer.valueOf(position)
        );

        rootNode.update(node, owner.tracker.changes);
    }
}
