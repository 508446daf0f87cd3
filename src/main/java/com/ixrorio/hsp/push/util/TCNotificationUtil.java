/*
 * Builds an Android notification from public fields that a push receiver fills in on one shared
 * instance: title, message and their colours, a sound, a background colour and up to three image
 * urls. getInstance only swaps the context, so fields set for one push stay until
 * clearInputContent runs. The caller sets the fields and the intent, then calls build. build
 * resolves the sound, creates a channel on Android O and later, loads each image on the thread
 * pool with a bounded wait, and adds colour spans to the texts.
 */
package com.ixrorio.hsp.push.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Builds the notification of a push from the fields its receiver sets.
 */
public class TCNotificationUtil {

    private static final String TAG = TCNotificationUtil.class.getSimpleName();
    private static final int IMAGE_TIMEOUT_SECONDS = 5;
    private static final TCNotificationUtil sInstance = new TCNotificationUtil();

    /**
     * Each getInstance call replaces this context; the instance keeps the last one it was given.
     */
    private Context mContext;
    /**
     * Must be set before build, which wraps it in a PendingIntent as the tap action.
     */
    private Intent mIntent;

    public String mTitle;
    public String mMessage;
    /**
     * A raw resource's name, or "default" for the system's sound.
     */
    public String mSoundFilename;
    /**
     * Colours as Color.parseColor reads them, e.g. "#ff0000".
     */
    public String mTitleColor;
    public String mMessageColor;
    public String mBackgoundColor;
    /**
     * build fetches each of these urls. A null or empty url, or one that fails or times out,
     * leaves that image out.
     */
    public String mLargeIcon_url;
    public String mSmall_icon_label;
    public String mSmall_icon_url;
    public String mBig_picture_url;

    /**
     * Every call returns the same instance with its context replaced; fields set earlier are kept.
     */
    public static TCNotificationUtil getInstance(Context context) {
        sInstance.mContext = context;
        return sInstance;
    }

    /**
     * Clears every input field but keeps the context and the intent.
     */
    public void clearInputContent() {
        mTitle = mMessage = mSoundFilename = mTitleColor = mMessageColor = mBackgoundColor = null;
        mLargeIcon_url = mSmall_icon_label = mSmall_icon_url = mBig_picture_url = null;
    }

    public void setNotificationIntent(Intent intent) {
        mIntent = intent;
    }

    /**
     * The notification of the fields set; it opens the intent. The images are loaded here, each on
     * a pool thread, and one that can't be loaded is left out.
     */
    public Notification build() {
        Uri sound = "default".equals(mSoundFilename) ? Settings.System.DEFAULT_NOTIFICATION_URI
                : Uri.parse("android.resource://" + mContext.getPackageName() + "/raw/" + mSoundFilename);
        Notification.Builder builder = new Notification.Builder(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // the sound is the channel's on these platforms: one channel a sound
            NotificationChannel channel = new NotificationChannel("hsp.push." + mSoundFilename,
                    AppUtil.getDefaultAppName(mContext), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            // The channel id ties the notification to the channel just created. Colorizing is
            // requested only when a background colour is given.
            builder.setChannelId(channel.getId()).setColorized(!StringUtil.isEmpty(mBackgoundColor));
        }
        if (!StringUtil.isEmpty(mBackgoundColor)) {
            // Color.parseColor throws IllegalArgumentException for text it can't read, so a
            // malformed colour makes build fail.
            builder.setColor(Color.parseColor(mBackgoundColor));
        }
        Bitmap smallIcon = loadImage(mSmall_icon_url);
        // An Icon-based small icon needs API 23. On older platforms, or when the image didn't
        // load, the stock chat icon is used, so a small icon is always set.
        if (smallIcon != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setSmallIcon(Icon.createWithBitmap(smallIcon));
        } else {
            builder.setSmallIcon(android.R.drawable.stat_notify_chat);
        }
        Bitmap bigPicture = loadImage(mBig_picture_url);
        if (bigPicture != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bigPicture));
        }
        // setLargeIcon gets null when the image didn't load, which leaves no large icon. Request
        // code 0 with FLAG_UPDATE_CURRENT means a later push's intent extras replace those held by
        // earlier pending notifications with an equal intent.
        return builder.setContentTitle(colored(mTitle, mTitleColor))
                .setContentText(colored(mMessage, mMessageColor))
                .setSubText(mSmall_icon_label)
                .setLargeIcon(loadImage(mLargeIcon_url))
                .setSound(sound)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, mIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
    }

    /**
     * Returns the text unchanged when the text or the colour is empty. Otherwise one span covers
     * the whole text; for example, ("Sale", "#ff0000") gives "Sale" in red, spanning 0 to 4.
     */
    private static CharSequence colored(String text, String color) {
        if (StringUtil.isEmpty(text) || StringUtil.isEmpty(color)) {
            return text;
        }
        SpannableString colored = new SpannableString(text);
        colored.setSpan(new ForegroundColorSpan(Color.parseColor(color)), 0, text.length(), 0);
        return colored;
    }

    /**
     * The image at url, fetched on a pool thread (the receiver runs on the main thread); null
     * without a url or when it can't be had in time.
     */
    private static Bitmap loadImage(final String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                try (InputStream in = new URL(url).openStream()) {
                    return BitmapFactory.decodeStream(in);
                }
            }
        });
        // The calling thread blocks in get for up to five seconds per image, so three slow urls
        // can hold build for about fifteen seconds.
        HSPThreadPoolManager.execute(task);
        try {
            return task.get(IMAGE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.w(TAG, "cannot load " + url + ": " + e);
            return null;
        }
    }
}
