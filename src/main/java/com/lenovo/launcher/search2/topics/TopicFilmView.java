/*
 * Shows a film image card that has either a movie or music link button or a like view, revealed
 * only after the image loads. __updateTopicView first calls splitProtocol to set up the link
 * button's background, click handler and the like view's position from the bean's link. It then
 * hides both views and loads the image with a callback that shows one of them. Tapping the link
 * opens a chooser for a VIEW intent on the URL and reports the title through Reaper.processReaper.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Reaper;
import com.lenovo.launcher.search2.bean.FilmItemBean;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;
import com.lenovo.launcher.search2.ui.BackgroundImageView;
import com.lenovo.launcher.search2.util.PicassoUtil;
import com.squareup.picasso.Callback;

/***
 * 电影布局，显示图片及link（movie/music/center），点击link时打开对应的地址，并打事件统计
 */
public class TopicFilmView extends BaseCardView {
    BackgroundImageView mFilmImage;
    private TextView mLinkView;

    public TopicFilmView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void initializeView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.search_topic_item_film_view, this);

        mFilmImage = (BackgroundImageView) findViewById(R.id.search_film_img);
        mLinkView = (TextView) findViewById(R.id.search_film_link);
        setContentPadding(0, 0, 0, 0);
    }

    @Override
    public void __updateTopicView(int pos, FindItemBeanWrapper itemBeanWrapper) {
        final FilmItemBean film = (FilmItemBean) itemBeanWrapper;
        boolean showLink = false;
        // Any exception here, such as a null link, is printed and leaves showLink false, so after
        // a successful load the like view is shown instead of a link.
        try {
            showLink = splitProtocol(film);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        //加载失败不显示like
        mLinkView.setVisibility(View.INVISIBLE);
        mLikeView.setVisibility(View.INVISIBLE);
        final boolean showLinkFinal = showLink;
        PicassoUtil
                .gen(getContext())
                .load(film.url)
                .fit()
                .into(mFilmImage.getImage(), new Callback() {
                    @Override
                    public void onSuccess() {
                        // On success exactly one of the link button and the like view becomes
                        // visible; on error both stay hidden.
                        if (showLinkFinal) {
                            mLinkView.setVisibility(View.VISIBLE);
                        } else {
                            mLikeView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError() {
                        mLinkView.setVisibility(View.INVISIBLE);
                        mLikeView.setVisibility(View.INVISIBLE);
                    }
                });

    }


    /**
     * @param info 拆分协议，设置mLinkView及like的显示和位置
     * @return 是否显示link
     */
    private boolean splitProtocol(FilmItemBean info) {
        // Starts each bind from a neutral state: link hidden with no text or listener, like
        // reopened and anchored to the right. A link beginning with "movie" or "music" shows the
        // link button and closes the like view. substring(6) drops the five-letter prefix and the
        // single character after it, leaving the target URL. "center" keeps the link hidden and
        // centres the like view. Any other link leaves the like view open at the right.
        boolean showLink = false;
        String linkTitle = String.valueOf(info.title);
        String link = info.link;
        mLinkView.setVisibility(View.INVISIBLE);
        mLinkView.setText(null);
        mLinkView.setOnClickListener(null);
        openLike();


        //布局参数强制修改
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLikeView.getLayoutParams();
        // addRule with a subject of 0 removes the rule, so the centring set by an earlier "center"
        // bind is cleared.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mLikeView.setLayoutParams(lp);

        if (link.startsWith("movie")) {
            showLink = true;
            mLinkView.setBackgroundResource(R.drawable.search_btn_link_movie_background);
            // The "_去看" suffix on the title only labels the statistics event, so a movie link can
            // be told apart from a music link ("_去听").
            mLinkView.setOnClickListener(new ActionListener(linkTitle + "_去看", link.substring(6)));
            mLinkView.setVisibility(View.VISIBLE);

            closeLike();
        } else if (link.startsWith("music")) {
            showLink = true;
            mLinkView.setBackgroundResource(R.drawable.search_btn_link_music_background);
            mLinkView.setOnClickListener(new ActionListener(linkTitle + "_去听", link.substring(6)));
            mLinkView.setVisibility(View.VISIBLE);

            closeLike();
        } else if (link.startsWith("center")) {
            showLink = false;
            mLinkView.setVisibility(View.INVISIBLE);

            //布局参数强制修改
            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) mLikeView.getLayoutParams();
            llp.addRule(RelativeLayout.CENTER_IN_PARENT);
            llp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            mLikeView.setLayoutParams(llp);
        }
        return showLink;
    }

    /**
     * link地址handler，提供统计地址打开类型
     */
    private static class ActionListener implements OnClickListener {
        String title;
        String url;

        public ActionListener(String t, String l) {
            title = t;
            url = l;
        }

        @Override
        public void onClick(View v) {
            // A null title gives the chooser its default heading; NEW_TASK is set because the
            // view's context may not be an Activity.
            Intent targetIntent = Intent.createChooser(new Intent(
                    "android.intent.action.VIEW", Uri.parse(url)), null);
            targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            v.getContext().startActivity(targetIntent);

            // The event is reported after startActivity returns, with a state such as
            // "title:Foo_去看".
            String state = String.format("title:%s", title);
            Reaper.processReaper(v.getContext(), "Find", "Find_Go_Watch_Film", state, -1);

        }
    }


}
