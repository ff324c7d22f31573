/*
 * Stores an entry built by the builder into the given store when the core is enabled. Otherwise it
 * posts the same builder and store as an event through the event manager's proxy, together with a
 * checksum.
 */
package com.apptimize;

class StoreEntryTask extends Task {

    final StoreManager storeManager;
    final BaseBuilder builder;
    final EntryStore store;

    StoreEntryTask(StoreManager storeManager, BaseBuilder builder, EntryStore store) {
        this.storeManager = storeManager;
        this.builder = builder;
        this.store = store;
    }

    @Override
    public void run() {

        if (storeManager.eventManager.lifecycle.getCore().isEnabled()) {
            StoreManager.ensureLoaded(storeManager);
            StoreManager.addEntry(storeManager, builder, store);
            // Normally returns after storing. Only when the flag is set does an enabled run also
            // post the event, so both paths run.
            if (!Flags.stopEarly) return;
        }
        // The checksum is computed when the event is posted, not at construction.
        storeManager.eventManager.proxy.postEvent(methodName, storeManager.eventManager.computeChecksum(), builder, store);
    }

    private static final String methodName;

    // The string is stored XOR-encoded with a five-character key
    static {
        char[] chars = "".toCharArray();
        char[] key = {97, 124, 29, 71, 92};
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        methodName = new String(chars).intern();
    }
}
