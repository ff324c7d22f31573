package com.apptimize;

import java.net.HttpURLConnection;
import java.util.Set;

class FetchResponseCallback implements ResponseHandler2<Set<String>>
{
    final UrlFetchTask stage;
    private static final String[] strings;
    
    FetchResponseCallback(final UrlFetchTask stage) {
        super();
        this.stage = stage;
    }
    
    @Override
    public void onFailure() {
        Logger.logInfo(LogTags.TAG, FetchResponseCallback.strings[5]);
        this.stage.fetchStage.callback.onFailed(this.stage.fetchStage.url);
    }
    
    @Override
    public void onNoResponse() {
        Logger.logReleaseError(LogTags.TAG, FetchResponseCallback.strings[1]);
        this.stage.fetchStage.callback.onFailed(this.stage.fetchStage.url);
    }
    
    @Override
    public void onErrorResponse(final HttpURLConnection httpURLConnection) {
        Logger.logReleaseInfo(LogTags.TAG, FetchResponseCallback.strings[0]);
        this.stage.fetchStage.callback.onFailed(this.stage.fetchStage.url);
    }
    
    @Override
    public void onResponse(final Set<String> set, final HttpURLConnection httpURLConnection) {
        Logger.logReleaseInfo(LogTags.TAG, FetchResponseCallback.strings[4]);
        Logger.logReleaseDebug(LogTags.TAG, FetchResponseCallback.strings[3] + this.stage.fetchStage.url + FetchResponseCallback.strings[2] + set.toString());
        this.stage.fetchStage.callback.onLoaded(this.stage.fetchStage.url, set);
    }
    
    // Decodes the obfuscated log messages.
    static {
        final String[] encoded = {"", "", "", "", "", ""};
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] charArray = encoded[n].toCharArray();
            for (int i = 0; i < charArray.length; i++) {
                charArray[i] = (char)(charArray[i] ^ ((i % 5 != 0) ? ((i % 5 != 1) ? ((i % 5 != 2) ? ((i % 5 != 3) ? 'b' : 'O') : 'X') : '\u000e') : 's'));
            }
            decoded[n] = new String(charArray).intern();
        }
        strings = decoded;
    }
}
