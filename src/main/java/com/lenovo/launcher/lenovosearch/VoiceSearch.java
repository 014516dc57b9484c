package com.lenovo.launcher.lenovosearch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;

/**
 * Voice search: offered when an app answers the web voice-search intent and the corpus takes
 * voice queries.
 */
public class VoiceSearch {

    private final Context mContext;

    public VoiceSearch(Context context) {
        mContext = context;
    }

    private boolean isVoiceSearchAvailable() {
        Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        return !mContext.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** A null corpus (all corpora) is searched through the web corpus. */
    public boolean shouldShowVoiceSearch(Corpus corpus) {
        if (corpus != null && !corpus.voiceSearchEnabled()) {
            return false;
        }
        return isVoiceSearchAvailable();
    }
}
