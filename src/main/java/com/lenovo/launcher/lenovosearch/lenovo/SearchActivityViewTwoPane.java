/*
 * Drives a two-list search screen: a query field, a suggestions list, a result list, voice and web
 * search buttons, and a draggable divider that resizes the pane held in mConversationlinearlayout.
 * onFinishInflate finds the views, builds the list adapters and wires every listener, and start()
 * must run after it to attach those adapters to the lists; destroy() detaches them again. Typed
 * text goes through SearchTextWatcher to the registered QueryListener, while the search button and
 * the keyboard action go to the SearchClickListener. The selected corpus, held in mCorpus, decides
 * which promoter both adapters use and whether voice search is offered.
 */
package com.lenovo.launcher.lenovosearch.lenovo;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.lenovo.launcher.lenovosearch.ui.QueryTextView;
import com.lenovo.launcher.lenovosearch.ui.SearchActivityView;
import com.lenovo.launcher.lenovosearch.ui.SuggestionsAdapter;
import com.lenovo.launcher.lenovosearch.ui.SuggestionsListAdapter;
import com.lenovo.launcher.lenovosearch.ui.SuggestionsListView;
import com.lenovo.launcher.lenovosearch.ui.SuggestionsView;

import java.util.ArrayList;
import java.util.List;

public class SearchActivityViewTwoPane extends SearchActivityView {

    protected static final boolean DBG = false;
    protected static final String TAG = "QSB.SearchActivityView";
    /**
     * Passed as private IME options whenever the voice search button is visible, and cleared when
     * it is hidden.
     */
    private static final String IME_OPTION_NO_MICROPHONE = "nm";

    /**
     * Edge length in pixels of the square that drawableToBitmap scales icons to.
     */
    private static final int SourceIconWidth = 40;

    private static final int SourceIconHeight = 40;

    private static final String ACTION_CLEARSHORTCUTS = "com.android.quicksearchbox.action.CLEARSHORTCUTS";

    private static final int FRAGMENT_WEIGHT_OFFSET = 50;

    private static final String ACTION_SEARCHABLE_ITEMS = "com.android.quicksearchbox.action.SEARCHABLE_ITEMS";

    private static final String ACTION_SEARCHENGINE = "com.android.quicksearchbox.action.SEARCHENGINE";

    /**
     * Gate read by SearchTextWatcher: while false, text changes do not reach the QueryListener;
     * setQuery lowers it only around its own setText call.
     */
    private boolean mUpdateSuggestions;

    /**
     * Delaying wrapper around mListViewAdapter; suggestions, promoter and promoted-count settings
     * for the suggestions list all pass through it.
     */
    protected SuggestionsAdapter<ListAdapter> mSuggestionsAdapter;
    protected SuggestionsListAdapter mListViewAdapter;

    /**
     * Delaying wrapper around mResultAdapter, attached to mResultListView in start().
     */
    protected SuggestionsAdapter<ListAdapter> mResultListViewAdapter;
    protected ResultListViewAdapter mResultAdapter;

    protected QueryTextView mQueryTextView;

    private CorpusSelectionDialog mCorpusSelectionDialog;

    protected SuggestionsListView<ListAdapter> mResultListView;
    protected SuggestionsListView<ListAdapter> mSuggestionsView;
    protected Drawable mQueryTextNotEmptyBg;
    protected Drawable mQueryTextEmptyBg;
    protected ImageButton mVoiceSearchButton;
    protected OnClickListener mExitClickListener;
    /**
     * Query emptiness seen at the last text change, starting true, so SearchTextWatcher refreshes
     * the UI only when the query crosses between empty and non-empty.
     */
    protected boolean mQueryWasEmpty = true;
    private Context mContext;
    /**
     * Currently selected corpus; null means all corpora are searched, as createSuggestionsPromoter
     * and getSearchCorpus treat it.
     */
    private Corpus mCorpus;
    /**
     * Rebuilt on every ShowEditRecordPopupWindow call and exposed through
     * getmEditRecordPopupWindow.
     */
    private PopupWindow mEditRecordPopupWindow;
    private LinearLayout mConversationlinearlayout;

    private ViewGroup mEmptyBgLinearLayout;
    private ViewGroup mWebSearchBgLinearLayout;
    private ImageButton mWebSearchButton;

    private boolean A2PAD = true;

    protected ButtonsKeyListener mButtonsKeyListener;
    private SearchClickListener mSearchClickListener;
    private QueryListener mQueryListener;



    private float mDensity;
    /**
     * Drag indicator that follows the finger while the divider is moved; it stays hidden outside a
     * drag.
     */
    private View showmover;
    /**
     * Screen metrics shared by onFinishInflate and changePosition, refreshed on each divider
     * ACTION_DOWN so the drag clamp uses the current screen width.
     */
    private DisplayMetrics metrics;
    private View mDivierView;

    public SearchActivityViewTwoPane(Context context) {
        super(context);
        mContext = context;
    }

    public SearchActivityViewTwoPane(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public SearchActivityViewTwoPane(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;

    }

    @Override
    protected void onFinishInflate() {
        // Views and adapters are wired here rather than in the constructors because child views
        // exist only once inflation has finished.
        mQueryTextView = (QueryTextView) findViewById(R.id.search_src_text);
        mSuggestionsView = (SuggestionsView) findViewById(R.id.twoSuggestions);
        mEmptyBgLinearLayout = (ViewGroup) findViewById(R.id.emptybg);
        mWebSearchBgLinearLayout = (ViewGroup) findViewById(R.id.web_search_bg);

        /***
         . 给结果列表添加焦点改变的监听
         . 只要有滚动，就隐藏掉输入法软键盘，这样子布局就不会被顶上去
         */
        mSuggestionsView.setOnScrollListener(new InputMethodCloser());
        // Key, focus and touch listeners on the suggestions list all lead back to the query field
        // or hide the input method, so moving into the list never leaves the keyboard covering it.
        mSuggestionsView.setOnKeyListener(new SuggestionsViewKeyListener());
        mSuggestionsView.setOnFocusChangeListener(new SuggestListFocusListener());
        mSuggestionsView.setOnTouchListener(new myTouchLentener());


        // The plain list adapter must exist before createSuggestionsAdapter runs, because the
        // delaying adapter wraps it.
        mListViewAdapter = new SuggestionsListAdapter(getQsbApplication().getSuggestionViewFactory(), getContext());
        mListViewAdapter.setOnFocusChangeListener(new SuggestListFocusListener());

        // Any data change in the suggestions list re-runs updateEmptyBg, so the placeholder panels
        // track whether suggestions are present.
        mListViewAdapter.getListAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateEmptyBg();
            }
        });

        mSuggestionsAdapter = createSuggestionsAdapter();

        // Built before createResultListViewAdapter for the same reason, and linked to the
        // suggestions list adapter.
        mResultAdapter = new ResultListViewAdapter(getQsbApplication().getSuggestionViewFactory(), getContext());
        mResultAdapter.setSuggesstionsAdapter(mListViewAdapter);

        mSuggestionsView.SetOnItemClickListener(mListViewAdapter);

        mResultListViewAdapter = createResultListViewAdapter();

        mResultListView = (SuggestionsView) findViewById(R.id.resultListView);

        mResultListView.setOnTouchListener(new myTouchLentener());

        mVoiceSearchButton = (ImageButton) findViewById(R.id.search_voice_btn);
        mVoiceSearchButton.setImageDrawable(getVoiceSearchIcon());
        mQueryTextView.addTextChangedListener(new SearchTextWatcher());
        mQueryTextView.setOnEditorActionListener(new QueryTextEditorActionListener());
        mQueryTextView.setOnFocusChangeListener(new QueryTextViewFocusListener());

        mQueryTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowEditRecordPopupWindow();
            }
        });
        // Keeps the background the query field had after inflation, before updateQueryTextView
        // replaces it.
        mQueryTextEmptyBg = mQueryTextView.getBackground();

        mButtonsKeyListener = new ButtonsKeyListener();
        mVoiceSearchButton.setOnKeyListener(mButtonsKeyListener);

        mUpdateSuggestions = true;

        mWebSearchButton = (ImageButton) findViewById(R.id.web_search_btn);
        mWebSearchButton.setOnClickListener(new SearchGoButtonClickListener());

        // Screen density is read once here; changePosition later reuses the same metrics object
        // for the screen width.
        metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        mConversationlinearlayout = (LinearLayout) findViewById(R.id.conversationlinearlayout);
        mDivierView = findViewById(R.id.divider);
        showmover = findViewById(R.id.showmover);
        // The drag indicator starts hidden and only appears during an ACTION_MOVE on the divider.
        showmover.setVisibility(View.GONE);
        // Returns true for every event so the divider keeps receiving the MOVE and UP events of
        // the same gesture.
        mDivierView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                changePosition(event);
                return true;
            }
        });
    }

    /**
     * Chooses one of three panels: with suggestions present the list is shown and both
     * placeholders are hidden; with none, the list is hidden and the empty panel appears for an
     * empty query while the web search panel appears for a non-empty one.
     */
    private void updateEmptyBg() {
        if (mEmptyBgLinearLayout != null) {
            if (mListViewAdapter == null || mListViewAdapter.isEmpty()) {
                mSuggestionsView.setVisibility(View.GONE);
                if (isQueryEmpty()) {
                    mEmptyBgLinearLayout.setVisibility(View.VISIBLE);
                    mWebSearchBgLinearLayout.setVisibility(View.GONE);
                } else {
                    mEmptyBgLinearLayout.setVisibility(View.GONE);
                    mWebSearchBgLinearLayout.setVisibility(View.VISIBLE);
                }
            } else {
                Log.d(TAG, "mSuggestionsAdapter =" + mSuggestionsAdapter + "mSuggestionsAdapter.isEmpty() = " + mSuggestionsAdapter.isEmpty());
                mSuggestionsView.setVisibility(View.VISIBLE);
                mEmptyBgLinearLayout.setVisibility(View.GONE);
                mWebSearchBgLinearLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows earlier queries from getQueryRecord in a drop-down under the query field; with no
     * records it returns without building anything.
     */
    protected void ShowEditRecordPopupWindow() {
        List<String> editRecords = getQueryRecord();
        if (editRecords.size() > 0) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View editRecordView = layoutInflater.inflate(
                    R.layout.edit_record_listview, null);

            mEditRecordPopupWindow = null;
            /** 获取当前的分辨率 **/
            int currentwidth = getResources().getDisplayMetrics().widthPixels;
            // Popup width is 11/12 of the screen width in integer arithmetic, e.g. 1280 * 11 / 12
            // = 1173 pixels.
            int width = currentwidth *  11 / 12;
            mEditRecordPopupWindow = new PopupWindow(editRecordView, width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            if (!mEditRecordPopupWindow.isShowing()) {

                EditRecordAdapter editRecordAdapter = new EditRecordAdapter(
                        mContext, editRecords, this);
                ListView editListView = (ListView) editRecordView
                        .findViewById(R.id.editListview);
                editListView.setAdapter(editRecordAdapter);
                editListView.setClickable(true);

                mEditRecordPopupWindow
                        .setBackgroundDrawable(getResources()
                                .getDrawable(
                                        R.drawable.edit_record_background));

                // A focusable, outside-touchable popup with a background drawable set lets a tap
                // outside the window dismiss it.
                mEditRecordPopupWindow.setFocusable(true);
                mEditRecordPopupWindow.setOutsideTouchable(true);

                // The popup does not need the input method, so opening it does not raise or resize
                // around the keyboard.
                mEditRecordPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                
                editListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The popup closes before the query is changed, so the text change is
						// applied with the record list gone.
						mEditRecordPopupWindow.dismiss();
						
						// The record is fetched again by the clicked position, which assumes
						// getQueryRecord returns the list in the same order as when the popup was
						// built.
						String editRecord = getQueryRecord().get(position).toString();
						mQueryTextView.setText(editRecord); 
						try{
							// Puts the caret after the inserted record; an
							// IndexOutOfBoundsException from the selection is only logged.
							mQueryTextView.setSelection(editRecord.length());
						} catch (IndexOutOfBoundsException e) {
							Log.d(TAG, "IndexOutOfBoundsException");
						}
						
					}
                });

                mEditRecordPopupWindow.showAsDropDown(mQueryTextView,getResources().getDimensionPixelSize(R.dimen.edit_record_xoff),0);
            }
        } else {
            return;
        }
    }

    private void lunchButtonIntent(String action) {
        Intent intent = new Intent(action);
        // Restricting the intent to this app's package means only activities in this package can
        // receive the action.
        intent.setPackage(getContext().getPackageName());

        mContext.startActivity(intent);
    }

    /**
     * Handles drag gestures on the divider: DOWN refreshes the screen metrics, MOVE slides the
     * indicator under the finger, and UP fixes the pane width at the release point.
     */
    private boolean changePosition(MotionEvent event) {
        boolean eaten = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                WindowManager windowManager = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
                windowManager.getDefaultDisplay().getMetrics(metrics);
                break;
            case MotionEvent.ACTION_UP:
                float eventrawX = event.getRawX();

                if (mConversationlinearlayout != null) {
                    LinearLayout.LayoutParams listparam = (LinearLayout.LayoutParams) mConversationlinearlayout
                            .getLayoutParams();
                    // Weight is zeroed so the explicit pixel width set below decides the pane size
                    // instead of leftover-space sharing.
                    listparam.weight=0;
                    // Clamps the width to 50 pixels from either screen edge; with a 1280 pixel
                    // screen a release at raw X 30 gives 50, at 600 gives 600, and at 1250 gives
                    // 1230.
                    if(eventrawX > 50 && eventrawX < metrics.widthPixels-50) {
                        listparam.width = (int)eventrawX;
                    } else if(eventrawX <= 50) {
                        listparam.width = 50;
                    } else
                        listparam.width = metrics.widthPixels-50;

                    mConversationlinearlayout.setLayoutParams(listparam);

                    showmover.setVisibility(View.GONE);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            {
                float dividerX = showmover.getX();
                float eventX = event.getRawX();
                // Offsets by the gap between the finger and the indicator's current X, e.g.
                // indicator at 400 and finger at 430 moves it right by 30 so it sits under the
                // finger.
                showmover.offsetLeftAndRight((int)(eventX-dividerX));
                showmover.setVisibility(View.VISIBLE);
                break;
            }
            default:
                // Actions other than DOWN, UP and MOVE, such as CANCEL, fall back to this view's
                // own touch handling.
                eaten = super.onTouchEvent(event);
                break;
        }
        return eaten;
    }

    /**
     * Creates the @{link Promoter} that decides which suggestions are promoted.
     */
    protected Promoter createSuggestionsPromoter() {
        // Reads mCorpus, so setCorpus must store the new corpus before calling this method.
        Corpus corpus = getCorpus();
        if (corpus == null) {
            // All corpora is selected
            return getQsbApplication().createBlendingPromoter();
        } else {
            // A single corpus is selected
            return getQsbApplication().createSingleCorpusPromoter(corpus);
        }
    }

    /**
     * Returns true if the corpus selection dialog is showing.
     */
    protected boolean isCorpusSelectionDialogShowing() {
        // False when the dialog has never been fetched, since showCorpusSelectionDialog creates it
        // lazily.
        return mCorpusSelectionDialog != null && mCorpusSelectionDialog.isShowing();
    }

    /**
     * Dismisses the corpus selection dialog if it is showing.
     */
    protected void dismissCorpusSelectionDialog() {
        if (mCorpusSelectionDialog != null) {
            mCorpusSelectionDialog.dismiss();
        }
    }

    /**
     * Hides the input method so that more of the screen is visible.
     */
    public void considerHidingInputMethod() {
        mQueryTextView.hideInputMethod();
    }

    protected QsbApplication getQsbApplication() {
        return QsbApplication.get(getContext());
    }

    protected Drawable getVoiceSearchIcon() {
        return getResources().getDrawable(R.drawable.ic_btn_speak_now);
    }

    protected VoiceSearch getVoiceSearch() {
        return getQsbApplication().getVoiceSearch();
    }

    @Override
    public void start() {
        // The observer sends each suggestion change to onSuggestionsChanged, which refreshes
        // fullscreen input method completions.
        mSuggestionsAdapter.getListAdapter().registerDataSetObserver(new SuggestionsObserver());
        // Both lists get their delaying adapters here, which requires onFinishInflate to have
        // created them first.
        mSuggestionsView.setSuggestionsAdapter(mSuggestionsAdapter);
        mResultListView.setSuggestionsAdapter(mResultListViewAdapter);
        mResultListView.setRequstFocus();
    }

    protected SuggestionsAdapter<ListAdapter> createSuggestionsAdapter() {
        return new DelayingSuggestionsAdapter<ListAdapter>(this, mListViewAdapter);
    }

    protected SuggestionsAdapter<ListAdapter> createResultListViewAdapter() {
        return new DelayingSuggestionsAdapter<ListAdapter>(this, mResultAdapter);
    }

    protected Corpora getCorpora() {
        return getQsbApplication().getCorpora();
    }

    protected Corpus getCorpus(String corpusName) {
        // A null name means all corpora; an unknown name is logged and also yields null, so it
        // falls back to the same all-corpora behaviour.
        if (corpusName == null) return null;

        Corpus corpus = getCorpora().getCorpus(corpusName);
        if (corpus == null) {
            Log.w(TAG, "Unknown corpus " + corpusName);
            return null;
        } else {
            return corpus;
        }
    }

    public void onCorpusSelected(String corpusName) {
        // The query listener is notified before the corpus changes; focus and the input method are
        // then restored to the query field after the dialog.
        mQueryListener.onQueryChanged();
        setCorpus(corpusName);
        focusQueryTextView();
        showInputMethodForQuery();
    }

    protected void setCorpus(Corpus corpus) {
        mCorpus = corpus;
        // The suggestions promoter is rebuilt first because it decides which suggestions the
        // adapter promotes for the new corpus.
        mSuggestionsAdapter.setPromoter(createSuggestionsPromoter());
        Suggestions suggestions = getSuggestions();
        // Fresh suggestions are requested when all corpora are selected, when nothing is loaded
        // yet, or when the loaded suggestions were not made for this corpus; otherwise the current
        // ones are kept.
        if (corpus == null || suggestions == null || !suggestions.expectsCorpus(corpus)) {
            // The new corpus is different than the old corpus, update suggestions
            getActivity().updateSuggestions();
        }
        // The result list gets its own promoter instance built the same way from the new corpus.
        mResultListViewAdapter.setPromoter(createSuggestionsPromoter());
    }



    /**
     * Renders a drawable at its intrinsic size into a bitmap, using ARGB_8888 unless the drawable
     * reports itself opaque, then scales it to a SourceIconWidth square and recycles the
     * intermediate bitmap.
     */
    static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ?
                Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        //src,目标尺寸的宽度,目标尺寸的高度,是否处理过滤
        int sizeDp = SourceIconWidth;
        Bitmap newBmp = Bitmap.createScaledBitmap(bitmap, sizeDp, sizeDp, true);
        bitmap.recycle();
        bitmap = null;

        return newBmp;
    }

    public Corpus getWebCorpus() {
        // Logged as an error when missing; callers such as getSearchCorpus may then receive null.
        Corpus c = getCorpora().getWebCorpus();
        if (c == null) Log.e(TAG, "No web corpus");
        return c;
    }

    public boolean isQueryEmpty() {
        // Treats both an empty string and a missing text value as empty, since getQuery maps null
        // to an empty string.
        return TextUtils.isEmpty(getQuery());
    }

    protected LenovoSearchActivity getActivity() {
        Context context = getContext();
        // Returns null when the view is hosted by any context other than LenovoSearchActivity.
        return (context instanceof LenovoSearchActivity) ? (LenovoSearchActivity) context : null;
    }

    @Override
    public void onResume() {
        // Focus stays with an open corpus selection dialog instead of being pulled back to the
        // query field.
        if (!isCorpusSelectionDialogShowing()) {
            focusQueryTextView();
        }
        updateUi();
    }

    @Override
    public void onPause() {
        // Sets the fade animation used for the transition as the activity pauses.
        getActivity().overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    @Override
    public void onStop() {
        dismissCorpusSelectionDialog();
    }

    @Override
    public void setCorpus(String corpusName) {
        Corpus corpus = getCorpus(corpusName);
        setCorpus(corpus);
        updateUi();
    }

    @Override
    public String getCorpusName() {
        Corpus corpus = getCorpus();
        return corpus == null ? null : corpus.getName();
    }

    public void hideSuggestions() {
        mSuggestionsView.setVisibility(View.GONE);
    }

    public void showSuggestions() {
        mSuggestionsView.setVisibility(View.VISIBLE);
    }

    public void updateUi() {
        updateUi(isQueryEmpty());
    }

    /**
     * Fans the emptiness flag out to each control that depends on it; the web search button is
     * always updated with a null item name.
     */
    protected void updateUi(boolean queryEmpty) {
        updateQueryTextView(queryEmpty);
        updateSearchGoButton(queryEmpty);
        updateVoiceSearchButton(queryEmpty);
        updateWebSearchButton(null);
    }

    protected void updateQueryTextView(boolean queryEmpty) {
        // The hint is reset on every update, whether or not the query is empty.
        mQueryTextView.setHint(getContext().getString(R.string.app_name));

        if (queryEmpty) {
            // Text colour is changed only in the non-empty branch, so an empty query keeps
            // whatever colour was last applied.
            mQueryTextView.setBackgroundResource(R.drawable.textfield_search_empty_pad);
        } else {
            mQueryTextView.setBackgroundResource(R.drawable.textfield_search_pad);
            mQueryTextView.setTextColor(getResources().getColor(R.color.item_main_text));
        }

        // Padding is set again after the background change because setting a background resource
        // can replace the view's padding with that of the new drawable.
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.search_edittext_left);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.search_edittext_top);
        int paddingRight= getResources().getDimensionPixelSize(R.dimen.search_edittext_right);
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.search_edittext_bottom);
        mQueryTextView.setPadding(paddingLeft, paddingTop,paddingRight, paddingBottom);

    }

    private void updateSearchGoButton(boolean queryEmpty) {
    }

    protected void updateVoiceSearchButton(boolean queryEmpty) {
        // The voice button shows only when the query is empty and the voice search service offers
        // voice input for the current corpus.
        if (shouldShowVoiceSearch(queryEmpty)
                && getVoiceSearch().shouldShowVoiceSearch(getCorpus())) {
            mVoiceSearchButton.setVisibility(View.VISIBLE);
            // Update IME options accordingly
            mQueryTextView.setPrivateImeOptions(IME_OPTION_NO_MICROPHONE);
        } else {
            mVoiceSearchButton.setVisibility(View.GONE);
            // Remove IME option so the keyboard displays the microphone button
            mQueryTextView.setPrivateImeOptions(null);
        }
    }

    protected boolean shouldShowVoiceSearch(boolean queryEmpty) {
        return queryEmpty;
    }

    protected void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Window-level counterpart of considerHidingInputMethod; it does nothing when the
            // input method service is unavailable.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    @Override
    public void focusQueryTextView() {
        mQueryTextView.requestFocus();
    }

    protected void updateInputMethodSuggestions() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Completions are only pushed while the input method is in fullscreen mode, where it
        // displays its own completion list.
        if (imm != null && imm.isFullscreenMode()) {
            Suggestions suggestions = mSuggestionsAdapter.getSuggestions();
            if (suggestions != null) {
                CompletionInfo[] completions = webSuggestionsToCompletions(suggestions);
                imm.displayCompletions(mQueryTextView, completions);
            }
        }
    }

    /**
     * Builds completions from the web result rows; when the search corpus is the web corpus, rows
     * that are not web search suggestions are skipped.
     */
    private CompletionInfo[] webSuggestionsToCompletions(Suggestions suggestions) {
        CorpusResult cursor = suggestions.getWebResult();
        if (cursor == null) return null;
        int count = cursor.getCount();
        ArrayList<CompletionInfo> list = new ArrayList<CompletionInfo>(count);
        boolean isWebCorpus = isSearchCorpusWeb();
        for (int i=0; i<count; i++) {
            cursor.moveTo(i);
            if (isWebCorpus && !cursor.isWebSearchSuggestion()) {
              continue;
            }
            String text1 = cursor.getSuggestionText1();
            // Position and id are the cursor row, so skipped rows leave gaps, e.g. web suggestions
            // at rows 0 and 2 give completions 0 and 2.
            list.add(new CompletionInfo(i, i, text1));
        }
        return list.toArray(new CompletionInfo[list.size()]);
    }

    protected void onSuggestionsChanged() {
        updateInputMethodSuggestions();
    }

    protected boolean isSearchCorpusWeb() {
        // Falls back to the web corpus through getSearchCorpus when all corpora are selected.
        Corpus corpus = getSearchCorpus();
        return corpus != null && corpus.isWebCorpus();
    }

    @Override
    public Corpus getCorpus() {
        return mCorpus;
    }

    @Override
    public void limitResultsToViewHeight() {
        // Both limit calls pass false, so neither list is capped to its view height.
        mResultListView.setLimitSuggestionsToViewHeight(false);
    }

    @Override
    public void limitSuggestionsToViewHeight() {
        mSuggestionsView.setLimitSuggestionsToViewHeight(false);
    }

    protected boolean onSuggestionKeyDown(SuggestionsAdapter<?> adapter, long suggestionId,
            int keyCode, KeyEvent event) {
        // Enter, Search and D-pad centre on a list row act as a click on the selected suggestion,
        // provided the list has an adapter.
        if ((keyCode == KeyEvent.KEYCODE_ENTER ||
                keyCode == KeyEvent.KEYCODE_SEARCH ||
                keyCode == KeyEvent.KEYCODE_DPAD_CENTER) &&
                adapter != null) {
            adapter.onSuggestionClicked(suggestionId);
            return true;
        }
        return false;
    }

    @Override
    public void onDestory() {
    }

    @Override
    public void updateWebSearchButton(String itemName) {
    }

    protected class SuggestionsObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            onSuggestionsChanged();
        }

    }

    protected class SuggestionsViewKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events on a suggestions list can select an item; every other event,
            // and any key not taken as a click, is offered to the query field.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    v instanceof SuggestionsListView) {
                SuggestionsListView<?> view = (SuggestionsListView<?>) v;
                SuggestionsAdapter<?> adapter = view.getSuggestionsAdapter();
                long selectedId = view.getSelectedItemId();
                if (onSuggestionKeyDown(adapter, selectedId, keyCode, event)) {
                    return true;
                };
            }
            return forwardKeyToQueryTextView(keyCode, event);
        }

    }

    @Override
    public Suggestions getSuggestions() {
        return mSuggestionsAdapter.getSuggestions();
    }

    @Override
    public SuggestionCursor getCurrentPromotedSuggestions() {
        return mSuggestionsAdapter.getCurrentPromotedSuggestions();
    }

    @Override
    public void setMaxPromotedSuggestions(int maxPromoted) {
        // The height limit is lifted before the new promoted count is applied to the suggestions
        // adapter.
        mSuggestionsView.setLimitSuggestionsToViewHeight(false);
        mSuggestionsAdapter.setMaxPromoted(maxPromoted);
    }

    @Override
    public void setMaxPromotedResults(int maxPromoted){
        // Same sequence as setMaxPromotedSuggestions, applied to the result list and its adapter.
        mResultListView.setLimitSuggestionsToViewHeight(false);
        mResultListViewAdapter.setMaxPromoted(maxPromoted);
    }


    @Override
    public void setQuery(String query, boolean selectAll) {
        // Disable updating suggestions when the query is set from
        // outside the QueryTextView.
        mUpdateSuggestions = false;
        mQueryTextView.setText(query);
        mQueryTextView.setTextSelection(selectAll);
        // Restored right after setText so later user typing reaches the QueryListener again.
        mUpdateSuggestions = true;
    }

    @Override
    public String getQuery() {
        CharSequence q = mQueryTextView.getText();
        // A null text value is reported as an empty string, so callers never receive null.
        return q == null ? "" : q.toString();
    }

    @Override
    public void setSuggestions(Suggestions suggestions) {
        // acquire() is called on the suggestions before the adapter takes them over.
        suggestions.acquire();
        mSuggestionsAdapter.setSuggestions(suggestions);
    }

    @Override
    public void clearSuggestions() {
        // Both adapters are emptied; the result adapter's cursor is cleared directly instead of
        // through its delaying wrapper.
        mSuggestionsAdapter.setSuggestions(null);
        mResultAdapter.setSuggestinCursor(null);
    }

    @Override
    public void showInputMethodForQuery() {
        mQueryTextView.showInputMethod();
    }

    @Override
    public void destroy() {
        // Detaching the adapters undoes start(); the lists keep their listeners.
        mSuggestionsView.setSuggestionsAdapter(null);
        mResultListView.setSuggestionsAdapter(null);
    }

    @Override
    public Corpus getSearchCorpus() {
        // With no corpus selected, searches go to the web corpus, which may itself be null.
        Corpus c = getCorpus();
        if (c == null) c = getWebCorpus();
        return c;
    }

    @Override
    public void setVoiceSearchButtonClickListener(OnClickListener listener) {
        if(mVoiceSearchButton != null) {
        	mVoiceSearchButton.setOnClickListener(listener);
        }
    }

    @Override
    public void setExitClickListener(OnClickListener listener) {
        mExitClickListener = listener;
    }

    /**
     * Web search button handler; method code 0 tells the search listener the search came from the
     * button.
     */
    private class SearchGoButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Search triggered by the button
            onSearchClicked(0);
        }
    }

    private class CloseClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // The first press clears a non-empty query; only a press with the query already empty
            // goes to the exit listener.
            if (!isQueryEmpty()) {
                mQueryTextView.setText("");
            } else {
                mExitClickListener.onClick(view);
            }
        }
    }

    private class SuggestListFocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus moving into a list hides the keyboard so more rows are visible.
            if (hasFocus) {
                considerHidingInputMethod();
            }
        }
    }

    private class QueryTextViewFocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // When the query text field is focused, show the input method
                // so the user can type to it.
                showInputMethodForQuery();
            }
        }

    }

    private class QueryTextEditorActionListener implements TextView.OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean eaten = false;
            // A null event, as some editor actions deliver, is not consumed; the DOWN half is
            // eaten so that only the UP half starts a search, with method code 1.
            if (event != null) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Search triggered from the keyboard
                    eaten = onSearchClicked(1);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Eat the DOWN event
                    eaten = true;
                }
            }
            return eaten;
        }

    }

    @Override
    public void setQueryListener(QueryListener listener) {
        mQueryListener = listener;
    }

    @Override
    public void setSearchClickListener(SearchClickListener listener) {
        mSearchClickListener = listener;
    }

    @Override
    public void setSuggestionClickListener(SuggestionClickListener listener) {
        // Completions committed from the input method are routed to the suggestions adapter by
        // position, while list clicks go to the listener through the result adapter.
        mQueryTextView.setCommitCompletionListener(new QueryTextView.CommitCompletionListener() {

            @Override
            public void onCommitCompletion(int position) {
                mSuggestionsAdapter.onSuggestionClicked(position);
            }
        });
        mResultListViewAdapter.setSuggestionClickListener(listener);
    }

    protected boolean onSearchClicked(int method) {
        // Reports false when no search listener has been set, so callers treat the search as not
        // handled.
        return mSearchClickListener != null && mSearchClickListener.onSearchClicked(method);
    }

    private class ButtonsKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return forwardKeyToQueryTextView(keyCode, event);
        }

    }

    /**
     * Short-circuits in order: system keys and navigation keys are refused, then the query field
     * must accept focus before it receives the event, e.g. typing a letter while a list is focused
     * moves focus to the field and types it there.
     */
    private boolean forwardKeyToQueryTextView(int keyCode, KeyEvent event) {
        // Forward the key event to the query text view
        return !event.isSystem()
                && shouldForwardToQueryTextView(keyCode)
                && mQueryTextView.requestFocus()
                && mQueryTextView.dispatchKeyEvent(event);
    }

    private boolean shouldForwardToQueryTextView(int keyCode) {
        // Navigation, Enter and Search keys are kept out so lists and buttons can still act on
        // them.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return false;
            default:
                return true;
        }
    }

    private class CorpusSelectionListener implements CorpusSelectionDialog.OnCorpusSelectedListener {
        @Override
        public void onCorpusSelected(String corpusName) {
            SearchActivityViewTwoPane.this.onCorpusSelected(corpusName);
        }
    }

    @Override
    public void showCorpusSelectionDialog() {
        // The dialog and its listener are set up once, on first use, and reused afterwards; each
        // show marks the current corpus.
        if (mCorpusSelectionDialog == null) {
            mCorpusSelectionDialog = getActivity().getCorpusSelectionDialog();
            mCorpusSelectionDialog.setOnCorpusSelectedListener(new CorpusSelectionListener());
        }
        mCorpusSelectionDialog.show(getCorpus());
    }

    /**
     * Watches query changes and takes action.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Compares with the previous emptiness so updateUi runs only on an empty/non-empty
            // transition, not on every keystroke.
            boolean wasEmpty = mQueryWasEmpty;
            boolean isEmpty = s.length() == 0;
            if (isEmpty != wasEmpty) {
                mQueryWasEmpty = isEmpty;
                updateUi(isEmpty);
            }
            // Suggestions are requested for every change except those made through setQuery, which
            // lowers mUpdateSuggestions around its setText.
            if (mUpdateSuggestions && mQueryListener != null) {
                mQueryListener.onQueryChanged();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    public void setShowEditRecord(boolean state) {

    }

    @Override
    public void dismissCorpusDropdownPopu() {
    }

    @Override
    public PopupWindow getmEditRecordPopupWindow() {
        return mEditRecordPopupWindow;
    }

    @Override
    public void DismissshowPadMenuWindow() {
    }
    
    private class InputMethodCloser implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Any change in scroll state, including the start of a fling, hides the keyboard.
            considerHidingInputMethod();
        }

    }
    
    private class myTouchLentener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			considerHidingInputMethod();
			// Returns false so the list still handles the touch after the keyboard is hidden.
			return false;
		}
    }
}
