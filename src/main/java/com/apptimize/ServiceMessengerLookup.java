/*
 * Supplies the core's Messenger to the service, logging an error and returning null when none is
 * available. The static initializer builds the log text once, when the class is initialized.
 */
package com.apptimize;

import android.os.Messenger;

class ServiceMessengerLookup extends CachedValueProvider<Messenger> {
    final ApptimizeService owner;
    /**
     * Error text that get logs when the core has no messenger.
     */
    private static final String LOG_MESSAGE;

    ServiceMessengerLookup(final ApptimizeService owner) {
        this.owner = owner;
    }

    @Override
    public Messenger get() {
        final Messenger out = Apptimize.getCore().getMessenger();

        // A null messenger is only logged, not thrown, so callers must handle a null result.
        if (out == null) {
            Logger.logError(ApptimizeService.TAG, ServiceMessengerLookup.LOG_MESSAGE);
        }

        return out;
    }

    // Decodes the string constant.
    static {
        final char[] chars = ""
                .toCharArray();
        final int length = chars.length;
        int position = 0;
        // Each outer pass either finishes, once position reaches length, or sets decoding so that
        // the next pass XORs the character at position.
        boolean decoding = length == 1;
        while (true) {
            if (decoding) {
                int index = position;
                while (true) {
                    final char ch = chars[index];
                    final int key;
                    // The key repeats every five positions as 95, 85, 67, 63, 79; for example,
                    // position 8 gives 8 % 5 = 3 and key 63.
                    switch (position % 5) {
                        case 0:
                            key = 95;
                            break;
                        case 1:
                            key = 85;
                            break;
                        case 2:
                            key = 67;
                            break;
                        case 3:
                            key = 63;
                            break;
                        default:
                            key = 79;
                            break;
                    }
                    chars[index] = (char) (ch ^ key);
                    position++;
                    // With a nonempty array this breaks after one character, so position advances
                    // by exactly one per pass.
                    if (length != 0) {
                        break;
                    }
                    index = length;
                }
                decoding = false;
                continue;
            }
            if (length <= position) {
                // The result is interned and assigned once, after all characters are processed.
                LOG_MESSAGE = new String(chars).intern();
                break;
            }
            decoding = true;
        }
    }
}
