package com.lenovo.launcher.lenovosearch;

import java.util.Collection;

/**
 * Creates list of corpora from a list of sources.
 */
public interface CorpusFactory {
    /**
     * Returns corpora given the set of sources
     */
    Collection<Corpus> createCorpora(Sources sources);
}
