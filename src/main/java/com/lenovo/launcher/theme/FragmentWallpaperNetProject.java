/*
 * Puts a mobile-data warning in front of loading page 0 and keeps the user's choice in a DataSaver
 * under the key "network_traffic". chooseView(0) goes straight through once the stored flag is
 * "ok"; otherwise it shows a dialog that cannot be cancelled. The positive button clears mLoaded
 * and sets the tab pager back to index 0. The negative button stores "ok" and runs chooseView
 * again, which then goes through. setUserVisibleHint shows the pending dialog again when the
 * fragment becomes visible, dismisses it when the fragment is hidden, and drops it if the flag has
 * meanwhile become "ok".
 */
package com.lenovo.launcher.theme;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lenovo.launcher.R;
import com.lenovo.launcher.theme.data.DataSaver;
import com.lenovo.launcher.theme.ui.TableViewPager;

public class FragmentWallpaperNetProject extends FragmentWallpaperNet {

    private final String TAG = "FragmentWallpaperNetProject";

    private final String NETWORK_TRAFFIC = "network_traffic";
    private final String NETWORK_TRAFFIC_CANCEL = "cancel";
    private final String NETWORK_TRAFFIC_OK = "ok";
    /**
     * Non-null only while a warning is still waiting for an answer; it is set to null once the
     * user accepts or the flag is found to be "ok".
     */
    private AlertDialog mAlerDialog;
    /**
     * Created in chooseView, which also creates the dialog, so it is always set whenever
     * setUserVisibleHint reads it.
     */
    private DataSaver mDataSaver;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mAlerDialog != null) {
            if (getUserVisibleHint()) {
                // A missing flag defaults to "cancel", so it counts as not yet accepted.
                String saveFlag = mDataSaver.get(NETWORK_TRAFFIC,
                        NETWORK_TRAFFIC_CANCEL);
                if (NETWORK_TRAFFIC_CANCEL.equals(saveFlag)) {
                    mAlerDialog.show();
                } else {
                    mAlerDialog = null;
                    // The flag became "ok" while the dialog was pending, so the dialog is dropped
                    // and page 0 is loaded directly.
                    super.chooseView(0);
                }
            } else {
                mAlerDialog.dismiss();
            }
        }
    }

    @Override
    protected void chooseView(final int pageIndex) {
        if (pageIndex == 0) {
            if (mDataSaver == null) mDataSaver = new DataSaver(getActivity());
            String saveFlag = mDataSaver.get(NETWORK_TRAFFIC, NETWORK_TRAFFIC_CANCEL);
            if (NETWORK_TRAFFIC_OK.equals(saveFlag)) {
                super.chooseView(pageIndex);
            } else {
                mAlerDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.mobile_data_remind_title)
                        .setMessage(R.string.mobile_data_remind_message)
                        .setPositiveButton(R.string.mobile_data_remind_quite, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Clears mLoaded and sends the pager back to index 0 instead of
                                // loading this page.
                                mLoaded = false;
                                TableViewPager tabPager = (TableViewPager) getActivity().findViewById(R.id.theme_table_view_pager);
                                tabPager.setPageIndex(0);
                            }
                        })
                        .setNegativeButton(R.string.mobile_data_remind_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mDataSaver.put(NETWORK_TRAFFIC, NETWORK_TRAFFIC_OK);
                                mAlerDialog = null;
                                // 调用切换
                                chooseView(pageIndex);
                            }
                        })
                        .create();
                mAlerDialog.setCancelable(false); // 点击界面外不会消除对话框
                mAlerDialog.show();
            }
        } else {
            // Any page other than 0 never shows the warning.
            super.chooseView(pageIndex);
        }
    }

}
