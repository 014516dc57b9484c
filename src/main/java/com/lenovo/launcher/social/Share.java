/*
 * Sends a fixed link, title, summary and the launcher icon to social apps. It goes either through
 * the WeChat and QQ SDKs or through ACTION_SEND intents aimed at Weibo, WeChat, QQ or the system
 * chooser. One shared instance holds the Launcher, which it uses for resources and to start
 * activities, plus SDK clients that are created on first use and then reused. initShare must set
 * the Launcher before any share method runs; ShareDialogBuilder.onClick does this before each
 * share. Intent-based shares write the icon as a PNG file on external storage and attach it by
 * file Uri.
 */
package com.lenovo.launcher.social;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Share {
    private Launcher mlauncher;
    private Tencent tencent;
    private IWXAPI wxApi;
    private static Share instanceShare;

    /**
     * Creates the shared instance on the first call and returns the same object afterwards, so the
     * Launcher and SDK clients carry over from one share to the next.
     */
    public static Share getInstance() {
        if (instanceShare == null) {
            instanceShare = new Share();
        }
        return instanceShare;
    }

    public void initShare(Launcher mlauncher) {
        this.mlauncher = mlauncher;
    }

    public Tencent getTencent() {
        return tencent;
    }

    /**
     * Shares a webpage card with link, title, summary and icon thumbnail through the WeChat SDK.
     * The API object is created and registered once, then reused. Only flag 0 selects the chat
     * scene; 1, or any other value such as 2, goes to the timeline.
     */
    public void wxShare(int flag) { // flag =0 微信好友分享；flag=1微信朋友圈分享;
        if (wxApi == null) {
            try {
                wxApi = WXAPIFactory.createWXAPI(mlauncher, "YOUR_WX_APP_ID");
                wxApi.registerApp("YOUR_WX_APP_ID");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = getUrlPage();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = getTitle();
        msg.description = getSummary();
        Bitmap thumb = getBitmap();
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is the transaction string that labels this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // SendMessageToWX.Req.WXSceneSession , 分享到微信好友
        // SendMessageToWX.Req.WXSceneTimeline，分享到微信朋友圈
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    public void qqshare() {
        if (tencent == null) {
            try {
                // Created once with the Launcher as context and then kept, so
                // About.onActivityResult can forward results to it later.
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mlauncher);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Called only to rewrite share.png, so the path placed in imageUrl below names a freshly
        // written file.
        getBitmapFile();
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("targetUrl", getUrlPage());
        bundle.putString("title", getTitle());
        bundle.putString("imageUrl", Environment.getExternalStorageDirectory() + "/share.png");
        bundle.putString("summary", getSummary());
        bundle.putString("appName", "乐桌面YOUR_QQ_APP_ID");

        // The listener only logs the SDK's error, completion or cancel callback; the caller gets
        // no result.
        tencent.shareToQQ(mlauncher, bundle,

        new IUiListener() {

            @Override
            public void onError(UiError error) {
                Log.d("QQShare", "QQShare--onError: code:" + error.errorCode
                        + ", msg:" + error.errorMessage + ", detail:" + error.errorDetail);
            }

            @Override
            public void onComplete(Object response) {
                Log.d("QQShare", "QQShare--onComplete: " + response.toString());
            }

            @Override
            public void onCancel() {
                Log.d("QQShare", "QQShare--onCancel");

            }
        });
    }

    public void qqZoneShare() {
        if (tencent == null) {
            try {
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mlauncher);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        getBitmapFile();
        // Qzone takes imageUrl as a list of paths, while qqshare passes a single string; both name
        // the same share.png.
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", getTitle());
        params.putString("summary", getSummary());
        params.putString("targetUrl", getUrlPage());
        ArrayList<String> list = new ArrayList<String>();
        list.add(Environment.getExternalStorageDirectory() + "/share.png");
        params.putStringArrayList("imageUrl", list);
        tencent.shareToQzone(mlauncher, params, new IUiListener() {

            @Override
            public void onError(UiError error) {
                Log.d("QQZoneShare", "QQZoneShare--onError: code:" + error.errorCode
                        + ", msg:" + error.errorMessage + ", detail:" + error.errorDetail);
            }

            @Override
            public void onComplete(Object response) {
                Log.d("QQZoneShare", "QQZoneShare--onComplete: " + response.toString());
            }

            @Override
            public void onCancel() {
                Log.d("QQZoneShare", "QQZoneShare--onCancel");
            }
        });
    }

    /**
     * Sends the icon file to the Weibo package through a chooser. EXTRA_TEXT joins title, summary
     * and link with no separator between them.
     */
    public void sinaSystemShare() {
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setPackage("com.sina.weibo");
        share_intent.setType("image/*"); // 分享文件
        share_intent.putExtra(Intent.EXTRA_SUBJECT, getTitle());
        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getBitmapFile()));
        share_intent.putExtra(Intent.EXTRA_TEXT, getTitle() + getSummary() + getUrlPage());
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mlauncher.startActivity(Intent.createChooser(share_intent, "选择分享类型"));
    }

    //调取系统的分享,会跳出分享软件选择框
    public void systemShare() {
        // No package is set here and the text leaves out the title, so the chooser offers every
        // app that accepts images.
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        share_intent.setType("image/*"); // 分享文件
        share_intent.putExtra(Intent.EXTRA_SUBJECT, getTitle());
        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getBitmapFile()));
        share_intent.putExtra(Intent.EXTRA_TEXT, getSummary() + getUrlPage());
        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mlauncher.startActivity(Intent.createChooser(share_intent, "选择分享类型"));
    }

    /**
     * Targets WeChat's image-share screen by explicit component name, with a fixed caption and the
     * icon file, and uses no chooser.
     */
    public void wxSystemShare() {
        Intent share_intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI");
        share_intent.setComponent(comp);
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.putExtra(Intent.EXTRA_TEXT, "乐桌面");
        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getBitmapFile()));
        share_intent.setType("image/*");
        mlauncher.startActivity(share_intent);
    }

    /**
     * Same as wxSystemShare, but aimed at WeChat's timeline screen.
     */
    public void wxCircleSystemShare() {
        Intent share_intent = new Intent();
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        share_intent.setComponent(comp);
        share_intent.setAction(Intent.ACTION_SEND);
        share_intent.putExtra(Intent.EXTRA_TEXT, "乐桌面");
        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getBitmapFile()));
        share_intent.setType("image/*");
        mlauncher.startActivity(share_intent);
    }

    /**
     * An explicit QQ component intent wrapped in a chooser. Only the image is attached, with no
     * subject or text.
     */
    public void qqSystemShare() {
        Intent share_intent = new Intent(Intent.ACTION_SEND);
        ComponentName comp = new ComponentName("com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity");
        share_intent.setComponent(comp);
        share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(getBitmapFile()));
        share_intent.setType("image/*");
        mlauncher.startActivity(Intent.createChooser(share_intent, "发送"));
    }

    /**
     * Decodes the launcher icon and writes it as a quality-100 PNG to share.png at the root of
     * external storage, replacing any earlier copy. On any exception the error is only printed and
     * the File is still returned, so callers may attach a missing or stale file.
     */
    private File getBitmapFile() {
        Bitmap map = BitmapFactory.decodeResource(mlauncher.getResources(),
                R.drawable.ic_launcher_home);
        File file = new File(Environment.getExternalStorageDirectory() + "/share.png");
        try {
            FileOutputStream fops = new FileOutputStream(file);
            map.compress(Bitmap.CompressFormat.PNG, 100, fops);
            fops.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;

    }

    /**
     * Decodes the same icon without writing it to disk; it is used as the WeChat thumbnail.
     */
    private Bitmap getBitmap() {
        Bitmap bmb = BitmapFactory.decodeResource(mlauncher.getResources(),
                R.drawable.ic_launcher_home);
        return bmb;

    }

    /**
     * Title and summary are read from the Launcher's resources, so they also need initShare to
     * have run.
     */
    private String getTitle() {
        return mlauncher.getResources().getString(R.string.about_share_title);
    }

    private String getSummary() {
        return mlauncher.getResources().getString(R.string.about_share_summary);
    }

    /**
     * The single link shared by every channel.
     */
    private String getUrlPage() {
        return "http://share.example/launcher/index.html";
    }

}
