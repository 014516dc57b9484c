/*
 * Runs a small state machine inside a fragment. onCreateView builds a bare FrameLayout and a
 * UserInterface holder, installs a State, then asks that state to show itself. StateShowContent
 * listens for EventContent and asks the shared Manager to load content; an empty result swaps in
 * StateNoContent, which waits for EventWallpaperSaved and then swaps back. UserInterface.setState
 * destroys the outgoing state before storing the new one, so each state's onDestroy is where its
 * EventBus registration or Manager session ends.
 */
package com.lenovo.launcher.theme;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.event.EventContent;
import com.lenovo.launcher.theme.event.EventWallpaperSaved;

import de.greenrobot.event.EventBus;

import java.util.List;

public class FragmentContent extends Fragment {
    private final String TAG = "FragmentContent";

    protected UserInterface mUI;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout rootView = new FrameLayout(inflater.getContext());
        Bundle intentExtras = getActivity().getIntent().getExtras();
        // When the view is rebuilt, the state left over from the previous view is torn down first,
        // so it stops handling events before a fresh UserInterface replaces it.
        if (mUI != null && mUI.getState() != null) {
            mUI.getState().onDestroy();
        }
        mUI = new UserInterface();
        setState(rootView, intentExtras);
        mUI.show();

        return rootView;
    }

    /**
     * Subclasses override this to install a different first state. It runs before mUI.show(), so
     * the state gets the UserInterface only when show passes it in.
     */
    protected void setState(ViewGroup rootView, Bundle intentExtras) {
        mUI.setState(new StateShowContent(rootView, intentExtras));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mUI.getState().onDestroy();
    }

    protected static class StateNoContent extends State {
        protected UserInterface mUI;

        public StateNoContent(ViewGroup rootView) {
            super(rootView);
            // Registers at construction rather than in show, so this state listens from the moment
            // setState installs it.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onDestroy() {
            EventBus.getDefault().unregister(this);
            mRootView.removeAllViews();
        }

        /**
         * The current state is destroyed inside setState, which unregisters it and clears the root
         * view, before the new StateShowContent is shown.
         */
        public void onEventMainThread(EventWallpaperSaved event) {
            setState();
            mUI.show();
        }

        @Override
        public void show(UserInterface ui) {
            mUI = ui;
        }

        protected void setState() {
            // Null extras skip Manager.init, so the manager keeps the setup it already had.
            mUI.setState(new StateShowContent(mRootView, null));
        }
    }

    protected static class StateShowContent extends State {
        protected UserInterface mUI;
        protected Manager.ContentType mContentType = Manager.ContentType.WallpaperLocal;

        private final Manager mManager;

        public StateShowContent(ViewGroup rootView, Bundle intentExtras) {
            super(rootView);

            mManager = Manager.getInstance(rootView.getContext());
            // The Manager instance is shared, and it is initialised for this content type only
            // when the activity supplied extras.
            if (intentExtras != null) {
                mManager.init(mContentType, intentExtras);
            }
        }

        @Override
        public void onDestroy() {
            EventBus.getDefault().unregister(this);
            mManager.exit(mContentType);
        }

        @Override
        public void show(UserInterface ui) {
            mUI = ui;
            // Registering before the load request means the subscriber is in place when the
            // Manager posts its EventContent reply.
            EventBus.getDefault().register(this);
            mManager.loadContentAsync(mContentType, false);
        }

        public void onEventMainThread(EventContent eventContent) {
            // Replies for other content types reach every subscriber, so they are ignored here.
            if (eventContent == null || eventContent.mContentType != mContentType) {
                return;
            }

            List<Content> contentList = eventContent.mContentList;
            if (contentList == null || contentList.isEmpty()) {
                // nothing to show, switch to the empty state
                setState();
                mUI.show();
            } else {
                showContent(contentList);
            }
        }

        protected void setState() {
            mUI.setState(new StateNoContent(mRootView));
        }

        /**
         * Empty in this class, so a non-empty list is dropped unless a subclass overrides this.
         */
        protected void showContent(List<Content> mContentList) {
        }
    }

    protected static class UserInterface {
        private State mState;

        public void setState(State state) {
            if (mState != null) {
                mState.onDestroy();
            }
            mState = state;
        }

        public State getState() {
            return mState;
        }

        public void show() {
            if (mState != null) {
                mState.show(this);
            }
        }
    }

    protected static abstract class State {
        protected ViewGroup mRootView;

        public State(ViewGroup rootView) {
            mRootView = rootView;
        }

        public abstract void show(UserInterface ui);

        public void onDestroy() {
        }

        public void onConfigurationChanged(Configuration newConfig) {

        }
    }
}
