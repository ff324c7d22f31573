/*
 * Saves the user id in the store manager when the core is enabled. When the core is disabled, it
 * sends the id through the event manager's proxy along with a checksum instead.
 */
package com.apptimize;

class StoreUserIdTask extends Task {

    StoreUserIdTask(StoreManager storeManager, String userId) {
        this.storeManager = storeManager;
        this.userId = userId;
    }

    final StoreManager storeManager;
    final String userId;

    @Override
    public void run() {

        if (this.storeManager.eventManager.lifecycle.getCore().isEnabled()) {
            StoreManager.ensureLoaded(this.storeManager);
            StoreManager.storeUserId(this.storeManager, this.userId);
            // With the flag set, an enabled run stores the id and then also posts it.
            if (!Flags.stopEarly) return;
        }
        storeManager.eventManager.proxy.postEvent(methodName, storeManager.eventManager.computeChecksum(), userId);
    }

    private static final String methodName;

    // The string is stored XOR-encoded with a five-character key
    static {
        char[] chars = "".toCharArray();
        char[] key = {56, 11, 15, 22, 56};
        for (int i = 0; i < chars.length; i++) {
            // Each char is XORed with key[i % 5], and the decoded string is then interned.
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        methodName = new String(chars).intern();
    }
}
