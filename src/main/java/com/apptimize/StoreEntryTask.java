package com.apptimize;

class StoreEntryTask extends Task {

    final StoreManager storeManager;
    final BaseBuilder entryToAddBuilder;
    final EntryStore entryStoreFlushing;

    StoreEntryTask(StoreManager storeManager, BaseBuilder entryToAddBuilder, EntryStore entryStoreFlushing) {
        this.storeManager = storeManager;
        this.entryToAddBuilder = entryToAddBuilder;
        this.entryStoreFlushing = entryStoreFlushing;
    }

    @Override
    public void run() {

        if (storeManager.sessionState.lifecycle.getStore().isEnabled()) {
            StoreManager.ensureLoaded(storeManager);
            StoreManager.addEntry(storeManager, entryToAddBuilder, entryStoreFlushing);
            if (!Flags.stopEarly) return;
        }
        storeManager.sessionState.scheduler.postEvent(storeId, storeManager.sessionState.computeChecksum(), entryToAddBuilder, entryStoreFlushing);
    }

    private static final String storeId;

    // The string is stored XOR-encoded with a five-character key
    static {
        char[] chars = "".toCharArray();
        char[] key = {97, 124, 29, 71, 92};
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        storeId = new String(chars).intern();
    }
}
