package com.lenovo.launcher.lenovosearch;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One corpus per source.
 */
public class SourceCorpusFactory implements CorpusFactory {

    private final Context mContext;

    public SourceCorpusFactory(Context context) {
        mContext = context;
    }

    @Override
    public Collection<Corpus> createCorpora(Sources sources) {
        ArrayList<Corpus> corpora = new ArrayList<Corpus>();
        for (Source source : sources.getSources()) {
            corpora.add(new SourceCorpus(mContext, source));
        }
        return corpora;
    }
}
