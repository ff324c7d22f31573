package com.apptimize;

class RegisterDeviceTask extends Task {
    final RegisterStage stage;
    private static final String prefix;

    RegisterDeviceTask(RegisterStage stage) {
        this.stage = stage;
    }

    @Override
    public void run() {
        Logger.logDebug(ApiTags.TAG, RegisterDeviceTask.prefix + this.stage.owner.endpoint);
        this.stage.apiClient.registerDevice(this.stage.owner.endpoint, this.stage.guid, new RegisterCallback(this));
    }

    // Decodes the obfuscated log prefix.
    static {
        final char[] charArray = "".toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = (char)(charArray[i] ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? ';' : '(') : 'x') : '\'') : '\u0007'));
        }
        prefix = new String(charArray).intern();
    }
}
