package com.lenovo.launcher.lenovosearch;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user search all corpora or just one. The first row is "All"; the chosen corpus is
 * marked.
 */
public class CorpusSelectionDialog extends Dialog {

    public interface OnCorpusSelectedListener {
        /** @param corpusName the corpus chosen, or null for all corpora */
        void onCorpusSelected(String corpusName);
    }

    private final Corpora mCorpora;
    private ListView mList;
    private CorporaAdapter mAdapter;
    private Corpus mCorpus;
    private OnCorpusSelectedListener mListener;

    public CorpusSelectionDialog(Context context, Corpora corpora) {
        super(context);
        mCorpora = corpora;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.corpus_selection_dialog);
        setCanceledOnTouchOutside(true);
        mList = (ListView) findViewById(R.id.corpus_list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Corpus corpus = mAdapter.getItem(position);
                dismiss();
                if (mListener != null) {
                    mListener.onCorpusSelected(corpus == null ? null : corpus.getName());
                }
            }
        });
    }

    public void setOnCorpusSelectedListener(OnCorpusSelectedListener listener) {
        mListener = listener;
    }

    /** Shows the dialog with the given corpus (null: all) marked. */
    public void show(Corpus corpus) {
        mCorpus = corpus;
        show();
        mAdapter = new CorporaAdapter(mCorpora.getEnabledCorpora());
        mList.setAdapter(mAdapter);
    }

    private class CorporaAdapter extends BaseAdapter {
        private final ArrayList<Corpus> mItems = new ArrayList<Corpus>();

        CorporaAdapter(List<Corpus> corpora) {
            mItems.add(null);
            mItems.addAll(corpora);
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Corpus getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.corpus_selection_item, parent, false);
            Corpus corpus = getItem(position);
            TextView label = (TextView) v.findViewById(R.id.corpus_label);
            ImageView icon = (ImageView) v.findViewById(R.id.corpus_icon);
            if (corpus == null) {
                label.setText(R.string.search_corpus_all);
                icon.setImageResource(R.drawable.search_web_icon);
            } else {
                label.setText(corpus.getLabel());
                icon.setImageDrawable(corpus.getCorpusIcon());
            }
            v.setSelected(corpus == mCorpus);
            v.setActivated(corpus == mCorpus);
            return v;
        }
    }
}
