/*
 * Drives a single-pane search screen: a query field, an expandable suggestions list, web-search,
 * voice and delete buttons, a popup of past queries, and a hot-words pager. Each edit passes
 * through SearchTextWatcher, which opens or closes the history popup, refreshes the hint and voice
 * button, tells the QueryListener, and swaps the hot-words pager for the suggestions area. Adapter
 * data changes reach updateEmptyBg through SuggestionsObserver, and that method decides which of
 * those areas is visible. Choosing a corpus sets mCorpus, replaces the adapter's promoter and may
 * ask the activity for fresh suggestions. start() must follow inflation, because onFinishInflate
 * creates the adapter that start() attaches.
 */
package com.lenovo.launcher.lenovosearch.lenovo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.R;
import com.lenovo.launcher.lenovosearch.Corpora;
import com.lenovo.launcher.lenovosearch.Corpus;
import com.lenovo.launcher.lenovosearch.CorpusResult;
import com.lenovo.launcher.lenovosearch.CorpusSelectionDialog;
import com.lenovo.launcher.lenovosearch.LenovoSearchActivity;
import com.lenovo.launcher.lenovosearch.Promoter;
import com.lenovo.launcher.lenovosearch.QsbApplication;
import com.lenovo.launcher.lenovosearch.SuggestionClickListener;
import com.lenovo.launcher.lenovosearch.SuggestionCursor;
import com.lenovo.launcher.lenovosearch.Suggestions;
import com.lenovo.launcher.lenovosearch.VoiceSearch;
import com.lenovo.launcher.lenovosearch.ui.DelayingSuggestionsAdapter;
import com.lenovo.launcher.lenovosearch.ui.HjHotKeyWordsFragment;
import com.lenovo.launcher.lenovosearch.ui.HjViewPagerAdapter;
import com.lenovo.launcher.lenovosearch.ui.QueryTextView;
import com.lenovo.launcher.lenovosearch.ui.SearchActivityView;
import com.lenovo.launcher.lenovosearch.ui.SuggestionsAdapter;
import com.lenovo.launcher.lenovosearch.ui.SuggestionsListView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivityViewSinglePane extends SearchActivityView
{
    
    protected static final boolean DBG = false;
    
    protected static final String TAG = "QSB.SearchActivityView";
    
    /**
     * Source of getQuery and the target that every key forward and history pick writes into.
     */
    public QueryTextView mQueryTextView;
    
    private RelativeLayout mSearchEditFrame;
    
    protected SuggestionsAdapter<ExpandableListAdapter> mSuggestionsAdapter;
    
    protected ExpandableSuggestionsView mSuggestionsView;
    
    private CorpusSelectionDialog mCorpusSelectionDialog;
    
    protected ButtonsKeyListener mButtonsKeyListener;
    
    protected RelativeLayout mWebSearchButton;
    
    protected ImageView mWebSearchTopLine;
    
    protected ImageButton mVoiceSearchButton;
    
    protected ImageButton mDeleteSearchButton;
    
    protected View.OnClickListener mExitClickListener;
    
    protected Drawable mQueryTextNotEmptyBg;
    
    /**
     * Starts true, so the first non-empty edit differs from it and triggers updateUi(false); the
     * watcher calls updateUi only when emptiness flips.
     */
    protected boolean mQueryWasEmpty = true;
    
    /**
     * Set true by showInputMethodForQuery and never set back to false in this class, so that
     * method shows the keyboard at most once per instance.
     */
    private boolean mSearchableItemStatue = false;
    
    /**
     * Null means no single corpus: the hint falls back to the sources summary, the promoter blends
     * all corpora, and getSearchCorpus substitutes the web corpus.
     */
    private Corpus mCorpus;
    
    /**
     * Cleared only while setQuery writes text, so programmatic changes neither notify the
     * QueryListener nor reopen the history popup.
     */
    private boolean mUpdateSuggestions;
    
    private QueryListener mQueryListener;
    
    private PopupWindow mEditRecordPopupWindow;
    
    /**
     * Gates the history popup; setShowEditRecord(false) also dismisses any popup already open.
     */
    private boolean showEditRecordState = true;
    
    /**
     * Static and overwritten by every constructor, so it holds the context of the most recently
     * built instance; the static drawableToBitmap, the popup code and initViewPager all read it,
     * and the latter two cast it to Activity and FragmentActivity.
     */
    private static Context mContext;
    
    private ViewGroup mEmptyBgLinearLayout;
    
    // hot words tab
    private LinearLayout mViewPagerFrame;
    private ViewPager mViewPager;
    private HjHotKeyWordsFragment mHotKeyWordsFragment;
    /**
     * Holds the single hot-words fragment that the pager adapter displays.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
    
    private SearchClickListener mSearchClickListener;
    
    private static final String ACTION_SEARCHABLE_ITEMS = "com.android.quicksearchbox.action.SEARCHABLE_ITEMS";
    private static final String ACTION_SEARCHENGINE = "com.android.quicksearchbox.action.SEARCHENGINE";
    private static final String ACTION_CLEARSHORTCUTS = "com.android.quicksearchbox.action.CLEARSHORTCUTS";
    
    private static final String IME_OPTION_NO_MICROPHONE = "nm";
    
    private static final int SourceIconWidth = 100;
    private static final int SourceIconHeight = 100;
    private ListPopupWindow mCorpusDropdownPopup;
    private ImageButton mCorpusPress;
    
    private PopupWindow mPadMenuWindow;
    
    /**
     * Values for Message.what sent to mHandler; its switch has cases for SEVER_DATA_READY and
     * SEARCH_BY_MATCHING.
     */
    public static final int SEVER_DATA_READY = 0;
    public static final int SEARCH_BY_HOTKEY = 1;
    public static final int FRIST_REQUEST_HOT_KEYWORDS_READY = 2;
    public static final int SEARCH_BY_MATCHING = 3;
    public static final int REQUEST_COMMERCIAL_WORDS_READY = 4;
    public static final int CHANGE_HOT_WORDS = 5;
    public static final int GAME_DOWNLOAD_INFO_READY = 6;
    
    /**
     * Bundle keys for message data; BASE_URL and URL are the ones mHandler reads.
     */
    public static final String BASE_URL = "baseUrl";
    public static final String URL = "url";
    public static final String CONTENT = "content";
    public static final String HOT_KEYWORDS = "hot_key";
    public static final String HOT_KEYWORDS_SEID = "hot_key_seid";
    public static final String HOT_KEYWORDS_URL = "hot_key_url";
    public static final String HOT_KEYWORDS_PACK = "hot_key_pack";
    public static final String DEFULT_SE_ID = "1";
    
    private String mSeverData = null;
    
    private boolean isFixation = false;
    
    /**
     * A no-argument Handler binds to the looper of the thread that first initializes this class,
     * and being static it is shared by every instance.
     */
    public static Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            
                case SEVER_DATA_READY:
                {
                    
                    Bundle extra = msg.getData();
                    
                    String bundlemBaseUrl = extra.getString(BASE_URL);
                    String bundlemUrl = extra.getString(URL);
                    
                }
                
                    break;
                
                case SEARCH_BY_MATCHING:
                {
                    Bundle data = msg.getData();
                    break;
                    
                }
                
            }
        }
    };
    
    /**
     * Each constructor replaces the shared static mContext with its own context.
     */
    public SearchActivityViewSinglePane(Context context)
    {
        super(context);
        mContext = context;
    }
    
    public SearchActivityViewSinglePane(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }
    
    public SearchActivityViewSinglePane(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mContext = context;
    }
    
    /**
     * Wires children found by id; the adapter must be created here before start() or
     * setSuggestionClickListener use it, and initViewPager runs last because it needs mContext set
     * by the constructor.
     */
    @Override
    protected void onFinishInflate()
    {
        mQueryTextView = (QueryTextView)findViewById(R.id.search_src_text);
        mSearchEditFrame = (RelativeLayout)findViewById(R.id.search_edit_frame);
        
        mSuggestionsView = (ExpandableSuggestionsView)findViewById(R.id.suggestions);
        mSuggestionsView.setOnScrollListener(new InputMethodCloser());
        mSuggestionsView.setOnKeyListener(new SuggestionsViewKeyListener());
        // The same focus listener goes on the list and the adapter, so focus landing on either the
        // list or a row hides the keyboard.
        mSuggestionsView.setOnFocusChangeListener(new SuggestListFocusListener());
        
        mEmptyBgLinearLayout = (ViewGroup)findViewById(R.id.emptybg);
        // Its listener returns false, so hiding the keyboard on touch does not stop the list from
        // scrolling or taking clicks.
        mSuggestionsView.setOnTouchListener(new myTouchLentener());
        mSuggestionsAdapter = createSuggestionsAdapter();
        mSuggestionsAdapter.setOnFocusChangeListener(new SuggestListFocusListener());
        
        mWebSearchButton = (RelativeLayout)findViewById(R.id.web_search_btn);
        mWebSearchTopLine = (ImageView)findViewById(R.id.web_search_btn_top_line);
        mVoiceSearchButton = (ImageButton)findViewById(R.id.search_voice_btn);
        mDeleteSearchButton = (ImageButton)findViewById(R.id.search_delete_btn);
        mVoiceSearchButton.setImageDrawable(getVoiceSearchIcon());
        mQueryTextView.addTextChangedListener(new SearchTextWatcher());
        mQueryTextView.setOnEditorActionListener(new QueryTextEditorActionListener());
        mQueryTextView.setOnFocusChangeListener(new QueryTextViewFocusListener());
        
        mQueryTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the field reopens the history popup even when it already has focus.
                ShowEditRecordPopupWindow();
            }
        });
        
        mWebSearchButton.setOnClickListener(new SearchGoButtonClickListener());
        
        mDeleteSearchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // setText("") fires SearchTextWatcher, which then hides this button, shows the
                // hot-words pager and hides the web button.
                if (!isQueryEmpty())
                    mQueryTextView.setText("");
                
            }
        });
        
        mButtonsKeyListener = new ButtonsKeyListener();
        mWebSearchButton.setOnKeyListener(mButtonsKeyListener);
        mVoiceSearchButton.setOnKeyListener(mButtonsKeyListener);
        // Enables listener notification only once all listeners are attached.
        mUpdateSuggestions = true;
        
        initViewPager();
    }
    
    /**
     * Throws ClassCastException if mContext is not a FragmentActivity, since the pager adapter
     * needs its support fragment manager.
     */
    private void initViewPager()
    {
        mViewPagerFrame = (LinearLayout)findViewById(R.id.viewpager_frame);
        mViewPager = (ViewPager)findViewById(R.id.fragmentviewpager);
        
        mHotKeyWordsFragment = new HjHotKeyWordsFragment();
        mFragmentList.add(mHotKeyWordsFragment);
        mViewPager.setAdapter(new HjViewPagerAdapter(((FragmentActivity)mContext)
                .getSupportFragmentManager(), mFragmentList));
    }
    
    @Override
    public void dismissCorpusDropdownPopu()
    {
        if (mCorpusDropdownPopup != null)
        {
            mCorpusDropdownPopup.dismiss();
            
        }
    }
    
    @Override
    public void onResume()
    {
        // Leaves focus alone while the corpus dialog is open so the dialog keeps it; the hint and
        // voice button are refreshed either way.
        if (!isCorpusSelectionDialogShowing())
        {
            focusQueryTextView();
        }
        updateUi();
    }
    
    @Override
    public Corpus getSearchCorpus()
    {
        Corpus corpus = getCorpus();
        // Falls back to the web corpus when no corpus is chosen, and may still return null if
        // getWebCorpus finds none.
        return corpus == null ? getWebCorpus() : corpus;
    }
    
    protected Promoter createSuggestionsPromoter()
    {
        Corpus corpus = getCorpus();
        // With no corpus the adapter blends results from all sources; with one, it promotes only
        // that corpus.
        return corpus == null ? getQsbApplication().createBlendingPromoter() : getQsbApplication()
                .createSingleCorpusPromoter(corpus);
    }
    
    /**
     * Fetches the dialog from the activity once and attaches the listener once; later calls reuse
     * it and pass the current corpus, which may be null.
     */
    @Override
    public void showCorpusSelectionDialog()
    {
        if (mCorpusSelectionDialog == null)
        {
            mCorpusSelectionDialog = getActivity().getCorpusSelectionDialog();
            mCorpusSelectionDialog.setOnCorpusSelectedListener(new CorpusSelectionListener());
        }
        mCorpusSelectionDialog.show(getCorpus());
    }
    
    protected boolean isCorpusSelectionDialogShowing()
    {
        return mCorpusSelectionDialog != null && mCorpusSelectionDialog.isShowing();
    }
    
    protected void dismissCorpusSelectionDialog()
    {
        if (mCorpusSelectionDialog != null)
        {
            mCorpusSelectionDialog.dismiss();
        }
    }
    
    public void considerHidingInputMethod()
    {
        mQueryTextView.hideInputMethod();
    }
    
    @Override
    public void onStop()
    {
        // Collapses every expanded group so the list reopens folded.
        mSuggestionsView.collapseAll();
    }
    
    @Override
    public void onPause()
    {
        
    }
    
    /**
     * Registers an observer whose onChanged calls updateEmptyBg, then hands the adapter to the
     * list; each call registers one more observer.
     */
    @Override
    public void start()
    {
        mSuggestionsAdapter.getListAdapter().registerDataSetObserver(new SuggestionsObserver());
        mSuggestionsView.setSuggestionsAdapter(mSuggestionsAdapter);
    }
    
    @Override
    public void destroy()
    {
        // Detaches the adapter, then clears the shared context only if it still belongs to this
        // view, leaving another instance's context in place.
        mSuggestionsView.setSuggestionsAdapter(null);
        if (mContext == getContext())
        {
            mContext = null;
        }
    }
    
    protected QsbApplication getQsbApplication()
    {
        return QsbApplication.get(getContext());
    }
    
    protected Drawable getVoiceSearchIcon()
    {
        return getResources().getDrawable(R.drawable.ic_btn_speak_now);
    }
    
    protected VoiceSearch getVoiceSearch()
    {
        return getQsbApplication().getVoiceSearch();
    }
    
    protected SuggestionsAdapter<ExpandableListAdapter> createSuggestionsAdapter()
    {
        // The expandable adapter is wrapped in a DelayingSuggestionsAdapter, and this view is
        // passed to that wrapper.
        return new DelayingSuggestionsAdapter<ExpandableListAdapter>(this,
                new ExpandableSuggestionsAdapter(getQsbApplication().getSuggestionViewFactory(),
                        getContext()));
    }
    
    protected Corpora getCorpora()
    {
        return getQsbApplication().getCorpora();
    }
    
    @Override
    public Corpus getCorpus()
    {
        return mCorpus;
    }
    
    /**
     * A null name yields null, meaning all sources; an unknown name is logged and also yields
     * null, so both end up as no corpus.
     */
    protected Corpus getCorpus(String corpusName)
    {
        if (corpusName == null)
        {
            return null;
        }
        else
        {
            Corpus corpus = getCorpora().getCorpus(corpusName);
            if (corpus == null)
            {
                Log.w(TAG, "Unknown corpus " + corpusName);
            }
            return corpus;
        }
    }
    
    /**
     * Notifies the query listener before the corpus changes, then focuses the field; the keyboard
     * appears only if it has not been shown before.
     */
    public void onCorpusSelected(String corpusName)
    {
        mQueryListener.onQueryChanged();
        setCorpus(corpusName);
        focusQueryTextView();
        showInputMethodForQuery();
        
        dismissCorpusDropdownPopu();
    }
    
    @Override
    public void setCorpus(String corpusName)
    {
        // updateUi follows so the hint matches the new corpus.
        Corpus corpus = getCorpus(corpusName);
        setCorpus(corpus);
        updateUi();
    }
    
    /**
     * The promoter is always replaced; new suggestions are requested only when the corpus is null,
     * there are no suggestions, or the current ones do not expect this corpus, otherwise the
     * existing suggestions are reused.
     */
    protected void setCorpus(Corpus corpus)
    {
        mCorpus = corpus;
        mSuggestionsAdapter.setPromoter(createSuggestionsPromoter());
        Suggestions suggestions = getSuggestions();
        
        if (corpus == null || suggestions == null || !suggestions.expectsCorpus(corpus))
        {
            getActivity().updateSuggestions();
        }
    }
    
    /**
     * Draws the drawable at its intrinsic size, using ARGB_8888 when not opaque and RGB_565 when
     * opaque, then scales it to the corpus_width by corpus_height integer resources and recycles
     * the unscaled bitmap. Width and height must be positive, since createBitmap throws for values
     * below 1, and the static mContext must be set.
     */
    static Bitmap drawableToBitmap(Drawable drawable)
    {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitMap = Bitmap.createBitmap(width, height,
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitMap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        int newWidth = R.integer.corpus_width;
        int newHeight = R.integer.corpus_height;
        Bitmap newBmp = Bitmap.createScaledBitmap(bitMap,
                mContext.getResources().getInteger(newWidth),
                mContext.getResources().getInteger(newHeight), true);
        bitMap.recycle();
        return newBmp;
    }
    
    @Override
    public String getCorpusName()
    {
        Corpus corpus = getCorpus();
        // Null when no corpus is chosen, unlike getSearchCorpus, which falls back to web.
        return corpus == null ? null : corpus.getName();
    }
    
    public Corpus getWebCorpus()
    {
        Corpus webCorpus = getCorpora().getWebCorpus();
        // A missing web corpus is logged but still returned as null, so callers must check.
        if (webCorpus == null)
        {
            Log.e(TAG, "No web corpus");
        }
        return webCorpus;
    }
    
    @Override
    public void setMaxPromotedSuggestions(int maxPromoted)
    {
        // A fixed promoted count replaces height-based limiting; limitSuggestionsToViewHeight
        // switches it back.
        mSuggestionsView.setLimitSuggestionsToViewHeight(false);
        mSuggestionsAdapter.setMaxPromoted(maxPromoted);
    }
    
    @Override
    public void limitSuggestionsToViewHeight()
    {
        mSuggestionsView.setLimitSuggestionsToViewHeight(true);
    }
    
    @Override
    public void setMaxPromotedResults(int maxPromoted)
    {
        
    }
    
    @Override
    public void limitResultsToViewHeight()
    {
        
    }
    
    @Override
    public void setQueryListener(QueryListener listener)
    {
        mQueryListener = listener;
    }
    
    @Override
    public void setSearchClickListener(SearchClickListener listener)
    {
        mSearchClickListener = listener;
    }
    
    @Override
    public void setVoiceSearchButtonClickListener(View.OnClickListener listener)
    {
        if (mVoiceSearchButton != null)
        {
            mVoiceSearchButton.setOnClickListener(listener);
        }
    }
    
    @Override
    public void setSuggestionClickListener(SuggestionClickListener listener)
    {
        mSuggestionsAdapter.setSuggestionClickListener(listener);
        // A completion committed from the keyboard is routed to the adapter by position, so it
        // acts like tapping that suggestion row.
        mQueryTextView.setCommitCompletionListener(new QueryTextView.CommitCompletionListener()
        {
            @Override
            public void onCommitCompletion(int position)
            {
                mSuggestionsAdapter.onSuggestionClicked(position);
            }
        });
    }
    
    @Override
    public void setExitClickListener(View.OnClickListener listener)
    {
        mExitClickListener = listener;
    }
    
    @Override
    public Suggestions getSuggestions()
    {
        return mSuggestionsAdapter.getSuggestions();
    }
    
    @Override
    public SuggestionCursor getCurrentPromotedSuggestions()
    {
        return mSuggestionsAdapter.getCurrentPromotedSuggestions();
    }
    
    @Override
    public void setSuggestions(Suggestions suggestions)
    {
        // Calls acquire on the suggestions before the adapter takes them; a null argument throws
        // here, so clearSuggestions is the way to pass null.
        suggestions.acquire();
        mSuggestionsAdapter.setSuggestions(suggestions);
    }
    
    @Override
    public void clearSuggestions()
    {
        mSuggestionsAdapter.setSuggestions(null);
    }
    
    @Override
    public String getQuery()
    {
        CharSequence q = mQueryTextView.getText();
        // Never returns null; an absent text becomes "".
        return q == null ? "" : q.toString();
    }
    
    public boolean isQueryEmpty()
    {
        return TextUtils.isEmpty(getQuery());
    }
    
    @Override
    public void setQuery(String query, boolean selectAll)
    {
        // SearchTextWatcher runs synchronously inside setText, so it sees the flag false and skips
        // the listener and the history popup.
        mUpdateSuggestions = false;
        mQueryTextView.setText(query);
        mQueryTextView.setTextSelection(selectAll);
        mUpdateSuggestions = true;
    }
    
    protected LenovoSearchActivity getActivity()
    {
        Context context = getContext();
        // Null when hosted by any other context; showCorpusSelectionDialog and setCorpus call
        // methods on the result.
        return context instanceof LenovoSearchActivity ? (LenovoSearchActivity)context : null;
    }
    
    public void hideSuggestions()
    {
        mSuggestionsView.setVisibility(View.GONE);
        mWebSearchButton.setVisibility(View.GONE);
    }
    
    public void showSuggestions()
    {
        mSuggestionsView.setVisibility(View.VISIBLE);
        mWebSearchButton.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void focusQueryTextView()
    {
        mQueryTextView.requestFocus();
    }
    
    protected void updateUi()
    {
        updateUi(isQueryEmpty());
    }
    
    protected void updateUi(boolean queryEmpty)
    {
        updateQueryTextView(queryEmpty);
        updateVoiceSearchButton(queryEmpty);
        
    }
    
    @Override
    public void updateWebSearchButton(String nameInSharePreference)
    {
        
    }
    
    protected void updateQueryTextView(boolean queryEmpty)
    {
        // The hint is the sources summary with no corpus, the search engine label for the web
        // corpus, or the corpus's own hint otherwise.
        if (mCorpus == null)
        {
            mQueryTextView.setHint(getContext().getString(R.string.search_sources_summary));
        }
        else
        {
            if (mCorpus.isWebCorpus())
            {
                mQueryTextView.setHint(QsbApplication.get(getContext()).getSearchEngineInfo()
                        .getLabel());
            }
            else
            {
                mQueryTextView.setHint(mCorpus.getHint());
            }
        }
        
        // An empty query only caches the empty-field drawable on first use; a non-empty one sets
        // white text.
        if (queryEmpty)
        {
            if (mQueryTextNotEmptyBg == null)
            {
                mQueryTextNotEmptyBg =
                        getResources().getDrawable(R.drawable.textfield_search_empty);
            }
        }
        else
        {
            mQueryTextView.setTextColor(getResources().getColor(R.color.white));
        }
        
    }
    
    protected void updateVoiceSearchButton(boolean queryEmpty)
    {
        // shouldShowVoiceSearch returns false here, so in this class the voice button is always
        // GONE and the private IME options are null.
        if (shouldShowVoiceSearch(queryEmpty)
                && getVoiceSearch().shouldShowVoiceSearch(getCorpus()))
        {
            mVoiceSearchButton.setVisibility(View.VISIBLE);
            mQueryTextView.setPrivateImeOptions(IME_OPTION_NO_MICROPHONE);
        }
        else
        {
            mVoiceSearchButton.setVisibility(View.GONE);
            mQueryTextView.setPrivateImeOptions(null);
        }
    }
    
    protected boolean shouldShowVoiceSearch(boolean queryEmpty)
    {
        return false;
    }
    
    public void hideInputMethod()
    {
        InputMethodManager imm =
                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
        {
            // Uses this view's window token, so it works whichever child holds focus.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
    
    @Override
    public void showInputMethodForQuery()
    {
        // the input method is only shown once
        if (!mSearchableItemStatue)
        {
            mQueryTextView.showInputMethod();
            mSearchableItemStatue = true;
        }
    }
    
    protected void updateInputMethodSuggestions()
    {
        InputMethodManager imm =
                (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Completions are pushed only in fullscreen input mode, when the keyboard covers the
        // suggestions list.
        if (imm == null || !imm.isFullscreenMode())
        {
            return;
        }
        Suggestions suggestions = mSuggestionsAdapter.getSuggestions();
        if (suggestions != null)
        {
            CompletionInfo[] completions = webSuggestionsToCompletions(suggestions);
            imm.displayCompletions(mQueryTextView, completions);
        }
    }
    
    /**
     * Each kept row keeps its cursor index as position and id, so a commit maps back to that row.
     * With 3 web rows while the web corpus is used and only rows 0 and 2 are web search
     * suggestions, the result holds positions 0 and 2; with another corpus all 3 rows are kept.
     * Returns null when there is no web result.
     */
    private CompletionInfo[] webSuggestionsToCompletions(Suggestions suggestions)
    {
        CorpusResult cursor = suggestions.getWebResult();
        if (cursor == null)
        {
            return null;
        }
        int count = cursor.getCount();
        ArrayList<CompletionInfo> completions = new ArrayList<CompletionInfo>(count);
        boolean usingWebCorpus = isSearchCorpusWeb();
        for (int i = 0; i < count; i++)
        {
            cursor.moveTo(i);
            if (!usingWebCorpus || cursor.isWebSearchSuggestion())
            {
                String text1 = cursor.getSuggestionText1();
                completions.add(new CompletionInfo(i, i, text1));
            }
        }
        return completions.toArray(new CompletionInfo[completions.size()]);
    }
    
    protected void onSuggestionsChanged()
    {
        updateInputMethodSuggestions();
    }
    
    protected boolean isSearchCorpusWeb()
    {
        Corpus c = getSearchCorpus();
        return c != null && c.isWebCorpus();
    }
    
    protected boolean onSuggestionKeyDown(SuggestionsAdapter<?> adapter, long itemId,
            int keyCode, KeyEvent event)
    {
        // Enter, Search and D-pad center act as a click on the selected item, but only when an
        // adapter exists.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH
                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
        {
            if (adapter != null)
            {
                adapter.onSuggestionClicked(itemId);
                return true;
            }
        }
        return false;
    }
    
    protected boolean onSearchClicked(int method)
    {
        // False when no listener is set, so the key event goes unhandled.
        return mSearchClickListener != null && mSearchClickListener.onSearchClicked(method);
        
    }
    
    private boolean forwardKeyToQueryTextView(int keyCode, KeyEvent event)
    {
        // System keys, navigation keys, Enter and Search stay with the focused view so focus can
        // move between buttons and rows; any other key is typed into the query.
        if (event.isSystem() || !shouldForwardToQueryTextView(keyCode))
        {
            return false;
        }
        // If focus cannot move to the field, the key is reported as unhandled.
        if (mQueryTextView.requestFocus())
        {
            return mQueryTextView.dispatchKeyEvent(event);
        }
        return false;
    }
    
    private boolean shouldForwardToQueryTextView(int keyCode)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SEARCH:
                return false;
        }
        return true;
    }
    
    /**
     * getQuery returns "" rather than null, so an empty query is also passed to getSearchUri.
     */
    private class SearchGoButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view)
        {
            String query = getQuery();
            if (query != null)
            {
                QsbApplication app = QsbApplication.get(mContext);
                String uri = app.getSearchUri(mContext, query);
                if (uri == null)
                {
                    Log.e(TAG, "Unable to get search URI for " + query);
                }
                else
                {
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Starts the browser as a new task, clearing above an existing instance,
                        // and shows a toast if no activity handles the URI.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setData(Uri.parse(uri));
                        getContext().startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        }
    }
    
    private class CloseClickListener implements View.OnClickListener
    {
        
        @Override
        public void onClick(View v)
        {
            // The first press clears a non-empty query and a second press on the empty field calls
            // the exit listener, which must have been set.
            if (!isQueryEmpty())
            {
                mQueryTextView.setText("");
            }
            else
            {
                mExitClickListener.onClick(v);
            }
            
        }
        
    }
    
    private class QueryTextViewFocusListener implements View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                showInputMethodForQuery();
            }
        }
    }
    
    private class SuggestListFocusListener implements View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (hasFocus)
            {
                considerHidingInputMethod();
            }
        }
    }
    
    private class InputMethodCloser implements AbsListView.OnScrollListener
    {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount)
        {
        }
        
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Any scroll state change, including a return to idle, hides the keyboard.
            considerHidingInputMethod();
        }
    }
    
    private class QueryTextEditorActionListener implements TextView.OnEditorActionListener
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Only actions that carry a key event are handled: ACTION_DOWN is consumed so the
            // matching ACTION_UP arrives, and ACTION_UP calls onSearchClicked with method 1.
            // Actions with a null event return false.
            if (event != null)
            {
                if (event.getAction() == KeyEvent.ACTION_UP)
                {
                    return onSearchClicked(1);
                }
                
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    return true;
                }
            }
            return false;
        }
    }
    
    @Override
    public void DismissshowPadMenuWindow()
    {
        // Dismisses the pad menu only when it exists and is showing.
        if (mPadMenuWindow != null && mPadMenuWindow.isShowing())
            mPadMenuWindow.dismiss();
    }
    
    private class ButtonsKeyListener implements View.OnKeyListener
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            return forwardKeyToQueryTextView(keyCode, event);
        }
    }
    
    protected class SuggestionsViewKeyListener implements View.OnKeyListener
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            // On key down in a SuggestionsListView the selected row's id goes to
            // onSuggestionKeyDown; keys it does not consume fall through to the query field.
            if (event.getAction() == KeyEvent.ACTION_DOWN && v instanceof SuggestionsListView<?>)
            {
                SuggestionsListView<?> listView = (SuggestionsListView<?>)v;
                if (onSuggestionKeyDown(listView.getSuggestionsAdapter(),
                        listView.getSelectedItemId(), keyCode, event))
                {
                    return true;
                }
            }
            return forwardKeyToQueryTextView(keyCode, event);
        }
    }
    
    protected class SuggestionsObserver extends DataSetObserver
    {
        
        @Override
        public void onChanged()
        {
            // Every adapter data change re-decides which of the suggestions, hot words and web
            // button are visible.
            updateEmptyBg();
            
        }
    }
    
    private class SearchTextWatcher implements TextWatcher
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            // The popup is handled only while the field has focus: text closes it, and clearing
            // the text reopens it unless setQuery made the change.
            boolean isEmpty = s.length() == 0;
            if (mQueryTextView.isFocused())
            {
                if (!isEmpty)
                {
                    dismissEditRecordPopupWindow();
                }
                else
                {
                    if (mUpdateSuggestions)
                    {
                        ShowEditRecordPopupWindow();
                    }
                }
            }
            // Typing "a" into an empty field gives isEmpty false against a stored true, so
            // updateUi(false) runs once; a second letter skips it.
            if (isEmpty != mQueryWasEmpty)
            {
                mQueryWasEmpty = isEmpty;
                updateUi(isEmpty);
            }
            
            if (mUpdateSuggestions)
            {
                if (mQueryListener != null)
                {
                    mQueryListener.onQueryChanged();
                }
            }
            // The delete button is visible exactly when the field has text.
            if (!isEmpty)
            {
                mDeleteSearchButton.setVisibility(View.VISIBLE);
            }
            else
            {
                mDeleteSearchButton.setVisibility(View.GONE);
            }
            
            // show the hot words tab while the query is empty
            if (isQueryEmpty())
            {
                mViewPagerFrame.setVisibility(View.VISIBLE);
                mWebSearchButton.setVisibility((View.GONE));
            }
            else
            {
                // The empty background is hidden here but shown again nowhere in this class.
                mEmptyBgLinearLayout.setVisibility(View.GONE);
                mViewPagerFrame.setVisibility(View.GONE);
                mWebSearchButton.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Do nothing
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Do nothing
        }
        
    }
    
    // hides the soft input when the suggestion list is touched
    private class myTouchLentener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Returns false so the list still receives the touch after the keyboard is hidden.
            considerHidingInputMethod();
            return false;
        }
    }
    
    /**
     * Gets notified when a corpus is selected from the corpus selection dialog.
     */
    private class CorpusSelectionListener implements
            CorpusSelectionDialog.OnCorpusSelectedListener
    {
        @Override
        public void onCorpusSelected(String corpusName)
        {
            SearchActivityViewSinglePane.this.onCorpusSelected(corpusName);
        }
    }
    
    /**
     * 显示候补词条
     */
    private void ShowEditRecordPopupWindow()
    {
        
        // Each call builds a fresh popup for the current history.
        mEditRecordPopupWindow = null;
        final List<String> editRecordList = getQueryRecord();
        
        // Needs an Activity context that is not finishing; otherwise nothing is shown.
        if (mContext != null && !((Activity)mContext).isFinishing())
        {
            LayoutInflater layoutinflater =
                    (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutinflater.inflate(R.layout.edit_record_listview, null);
            // Shown only when enabled and at least one past query exists.
            if (showEditRecordState && editRecordList.size() > 0)
            {
                if (mEditRecordPopupWindow == null)
                {
                    mEditRecordPopupWindow =
                            new PopupWindow(view, getmPopupWindowWidth(),
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                else if (mEditRecordPopupWindow.isShowing())
                {
                    return;
                }
                
                final ListView listView = (ListView)view.findViewById(R.id.editListview);
                final EditRecordAdapter adapter =
                        new EditRecordAdapter(mContext, editRecordList, this);
                listView.setAdapter(adapter);
                listView.setClickable(true);
                mEditRecordPopupWindow.setFocusable(true);
                mEditRecordPopupWindow.setOutsideTouchable(true);
                // INPUT_METHOD_NOT_NEEDED lets the popup sit independently of the keyboard instead
                // of resizing around it.
                mEditRecordPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                
                mEditRecordPopupWindow.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.edit_record_background));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
                    {
                        // Reads the history again and indexes it by the clicked position, which
                        // assumes the list has not changed since the popup opened; setText then
                        // fires the watcher, which closes the popup.
                        String data = getQueryRecord().get(position).toString();
                        mQueryTextView.setText(data);
                        try
                        {
                            // Puts the cursor after the chosen text; an out-of-range index is only
                            // logged.
                            mQueryTextView.setSelection((data).length());
                        }
                        catch (IndexOutOfBoundsException e)
                        {
                            Log.d(TAG, "IndexOutOfBoundsException");
                        }
                        
                        // Shows the suggestions area at once, before any adapter change reaches
                        // updateEmptyBg.
                        mSuggestionsView.setVisibility(View.VISIBLE);
                        mWebSearchButton.setVisibility(View.VISIBLE);
                        mViewPagerFrame.setVisibility(View.GONE);
                    }
                    
                });
                try
                {
                    // Drops below the query field, shifted right by edit_record_xoff; a
                    // BadTokenException raised when the window is not yet attached is caught and
                    // printed.
                    mEditRecordPopupWindow.showAsDropDown(mQueryTextView,
                            getResources().getDimensionPixelSize(R.dimen.edit_record_xoff), 0);
                }
                catch (WindowManager.BadTokenException e)
                {
                    e.printStackTrace();
                }

            }
        }
        
    }
    
    @Override
    public PopupWindow getmEditRecordPopupWindow()
    {
        return mEditRecordPopupWindow;
    }
    
    @Override
    public void setShowEditRecord(boolean showEditRecord)
    {
        // Turning it off also dismisses any open popup; turning it on only takes effect on the
        // next show.
        showEditRecordState = showEditRecord;
        if (showEditRecordState == false)
        {
            dismissEditRecordPopupWindow();
        }
    }
    
    /**
     * 更新搜索框下面的页面，包括显示热词和搜索建议
     */
    public void updateEmptyBg()
    {
        // Returns early before inflation has bound the layout.
        if (mEmptyBgLinearLayout == null)
        {
            return;
        }
        
        // No suggestions: an empty query shows the hot-words pager, and a query such as "ab" shows
        // the web button without its top line so a search can still be launched.
        if (mSuggestionsAdapter == null || mSuggestionsAdapter.isEmpty())
        {
            mSuggestionsView.setVisibility(View.GONE);// 搜索建议为空隐藏
            if (isQueryEmpty())
            {
                mViewPagerFrame.setVisibility(View.VISIBLE);
                mWebSearchButton.setVisibility((View.GONE));
            }
            else
            {
                mViewPagerFrame.setVisibility(View.GONE);
                mWebSearchButton.setVisibility((View.VISIBLE));
                mWebSearchTopLine.setVisibility((View.GONE));
            }
        }
        else
        {
            // With suggestions and a non-empty query, the list, the top line and the web button
            // are shown and the pager hidden.
            if (!isQueryEmpty())
            {
                mSuggestionsView.setVisibility(View.VISIBLE);
                mWebSearchTopLine.setVisibility(View.VISIBLE);
                mWebSearchButton.setVisibility((View.VISIBLE));
                mViewPagerFrame.setVisibility(View.GONE);
            }
            else
            { // hide suggestions when query is empty
                mSuggestionsView.setVisibility(View.GONE);
                mWebSearchButton.setVisibility((View.GONE));
                mViewPagerFrame.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onDestory()
    {
    }
    
}
