/*
 * Builds and posts the app's persistent status-bar summary of captured messages, and holds helpers
 * that the message screens share. notify picks the screen to open and asks getRemoteViews for a
 * custom layout. It then posts the notification with id 1001 when a layout came back, or removes
 * it when none did. getRemoteViews reads two maps keyed by package name, one of unread and one of
 * read message lists, and gives priority to the unread ones. formatTime turns a timestamp into the
 * short label used on previews, and messagingPackages is a set of package names filled once when
 * the class loads.
 */
package valvinex.messagesecurity.features;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import valvinex.messagesecurity.R;
import valvinex.messagesecurity.features.ui.MessageRecommendAppsActivity;
import valvinex.messagesecurity.features.ui.item.MessageModel;
import valvinex.messagesecurity.notificationhide.NmNotifyManager;
import valvinex.messagesecurity.utils.CommonUtilsMS;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import androidx.core.app.NotificationCompat;

public class MessageUtils {
    /**
     * notify puts this key with the value true on the intent it wraps for the notification tap.
     */
    public static final String K_MESSAGE_SECURITY_NOTI = "k_message_security_noti";
    public static final String K_NOTIFY_CLEANER_NOTI = "k_notify_cleaner_noti";
    public static final String K_NOTIFI_HIDE = "notifi_hide";
    public static final String K_CLEAR_NOTIFI = "clear_notifi";

    /**
     * Filled in the static initializer when the class is first loaded. HashSet gives constant-time
     * contains checks on package names and ignores duplicate adds.
     */
    public static final HashSet<String> messagingPackages;
    static {
        messagingPackages = new HashSet<>();
        messagingPackages.add("com.google.android.talk");
        messagingPackages.add("com.microsoft.office.outlook");
        messagingPackages.add("com.Slack");
        messagingPackages.add("com.google.android.gm");
        messagingPackages.add("com.whatsapp");
        messagingPackages.add("com.tencent.mobileqq");
        messagingPackages.add("com.sina.weibo");
        messagingPackages.add("com.tencent.mm");
        messagingPackages.add("com.skype.raider");
        messagingPackages.add("com.xiaomi.xmsf");
        messagingPackages.add("com.android.mail");
        messagingPackages.add("com.lge.email");
        messagingPackages.add("com.htc.android.mail");
        messagingPackages.add("com.sec.android.email");
        messagingPackages.add("com.samsung.android.email.provider");
        messagingPackages.add("com.yahoo.mobile.client.android.mail");
        messagingPackages.add("ru.mail.mailapp");
        messagingPackages.add("jp.co.nttdocomo.carriermail");
        messagingPackages.add("de.gmx.mobile.android.mail");
        messagingPackages.add("de.web.mobile.android.mail");
        messagingPackages.add("com.fsck.k9");
        messagingPackages.add("com.asus.email");
        messagingPackages.add("com.yahoo.mobile.client.android.mail.att");
        messagingPackages.add("com.cloudmagic.mail");
        messagingPackages.add("ru.yandex.mail");
        messagingPackages.add("com.mailboxapp");
        messagingPackages.add("com.connectivityapps.hotmail");
        messagingPackages.add("com.mail.mobile.android.mail");
        messagingPackages.add("net.daum.android.mail");
        messagingPackages.add("com.maildroid");
        messagingPackages.add("com.nhn.android.mail");
        messagingPackages.add("com.sfr.android.sfrmail");
        messagingPackages.add("jp.co.yahoo.android.ymail");
        messagingPackages.add("com.orange.mail.fr");
        messagingPackages.add("com.microsoft.exchange.mowa");
        messagingPackages.add("com.my.mail");
        messagingPackages.add("com.android.email");
        messagingPackages.add("com.facebook.orca");
        messagingPackages.add("com.viber.voip");
        messagingPackages.add("jp.naver.line.android");
        messagingPackages.add("com.bbm");
        messagingPackages.add("com.snapchat.android");
        messagingPackages.add("com.kakao.talk");
        messagingPackages.add("com.jb.gosms");
        messagingPackages.add("kik.android");
        messagingPackages.add("org.telegram.messenger");
        messagingPackages.add("com.imo.android.imoim");
        messagingPackages.add("com.yahoo.mobile.client.android.im");
        messagingPackages.add("com.bsb.hike");
        messagingPackages.add("com.handcent.nextsms");
        messagingPackages.add("com.icq.mobile.client");
        messagingPackages.add("ru.mail");
        messagingPackages.add("com.p1.chompsms");
        messagingPackages.add("com.rounds.android");
        messagingPackages.add("com.glidetalk.glideapp");
        messagingPackages.add("com.azarlive.android");
        messagingPackages.add("com.textmeinc.textme");
        messagingPackages.add("com.rebelvox.voxer");
        messagingPackages.add("com.talkray.client");
        messagingPackages.add("com.instanza.cocovoice");
        messagingPackages.add("com.yahoo.mobile.client.android.imvideo");
        messagingPackages.add("com.fring");
        messagingPackages.add("com.google.android.apps.googlevoice");
        messagingPackages.add("com.gau.golauncherex.notification");
        messagingPackages.add("com.verizon.messaging.vzmsgs");
        messagingPackages.add("net.daum.android.air");
        messagingPackages.add("jp.naver.linecard.android");
        messagingPackages.add("com.att.android.mobile.attmessages");
        messagingPackages.add("com.contapps.android");
        messagingPackages.add("com.igg.android.im");
        messagingPackages.add("com.groupme.android");
        messagingPackages.add("com.pinger.ppa");
        messagingPackages.add("com.talkatone.android");
        messagingPackages.add("com.google.android.apps.messaging");
        messagingPackages.add("com.textra");
        messagingPackages.add("smileys.whatsapp.stickers.msn");
        messagingPackages.add("com.mediafriends.chime");
        messagingPackages.add("com.jb.zerosms");
        messagingPackages.add("com.voxofon");
        messagingPackages.add("com.hellotext.hello");
        messagingPackages.add("com.gdacarv.app.mensagensparacelular");
        messagingPackages.add("com.maaii.maaii");
        messagingPackages.add("com.gowiper.android");
        messagingPackages.add("com.imo.android.imoimbeta");
        messagingPackages.add("com.catbag.lovemessages");
        messagingPackages.add("com.keepsafe.sms");
        messagingPackages.add("com.smileysfw");
        messagingPackages.add("com.chikka.gero");
        messagingPackages.add("net.idt.um.android.bossrevapp");
        messagingPackages.add("ch.threema.app");
        messagingPackages.add("com.didirelease.view");
        messagingPackages.add("de.eplus.mappecc.client.android.alditalk");
        messagingPackages.add("tonos.para.whatsapp");
        messagingPackages.add("com.catfiz");
        messagingPackages.add("com.tencent.mobileqqi");
        messagingPackages.add("com.fbchat");
        messagingPackages.add("com.telcentris.voxox");
        messagingPackages.add("msgplus.jibe.sca");
        messagingPackages.add("com.sulake.pockethabbo");
        messagingPackages.add("com.outfit7.tomformessengerfree");
        messagingPackages.add("com.tracfone.straighttalk.myaccount");
        messagingPackages.add("ar.com.personal");
        messagingPackages.add("com.electricpocket.ringo");
        messagingPackages.add("sms.prontas");
        messagingPackages.add("com.crazystudio.mms6");
        messagingPackages.add("com.hidewhatsappstatus");
        messagingPackages.add("com.chaatz");
        messagingPackages.add("com.alkeraith.whatsappstt");
        messagingPackages.add("com.csipsimple");
        messagingPackages.add("com.contapps.android.messaging");
        messagingPackages.add("com.idunnolol.ragefaces");
        messagingPackages.add("com.sfr.android.vvm");
        messagingPackages.add("com.blah.app");
        messagingPackages.add("com.ktix007.talk");
        messagingPackages.add("com.contapps.android.dialer");
        messagingPackages.add("com.att.mobile.android.vvm");
        messagingPackages.add("ru.vsms");
        messagingPackages.add("com.aleskovacic.messenger");
        messagingPackages.add("com.freephoo.android");
        messagingPackages.add("com.app.muae");
        messagingPackages.add("com.esmobile.reverselookupfree");
        messagingPackages.add("com.alpha.chatxmpp");
        messagingPackages.add("com.microsoft.next.test");
        messagingPackages.add("com.facebook.katana");
        messagingPackages.add("com.google.android.apps.plus");
        messagingPackages.add("com.instagram.android");
        messagingPackages.add("com.twitter.android");
        messagingPackages.add("com.sgiggle.production");
        messagingPackages.add("com.badoo.mobile");
        messagingPackages.add("com.pinterest");
        messagingPackages.add("com.kakao.story");
        messagingPackages.add("com.tumblr");
        messagingPackages.add("ru.ok.android");
        messagingPackages.add("co.vine.android");
        messagingPackages.add("com.askfm");
        messagingPackages.add("com.path");
        messagingPackages.add("com.oovoo");
        messagingPackages.add("com.linkedin.android");
        messagingPackages.add("com.skout.android");
        messagingPackages.add("com.loudtalks");
        messagingPackages.add("com.myyearbook.m");
        messagingPackages.add("com.beetalk");
        messagingPackages.add("com.handmark.tweetcaster");
        messagingPackages.add("com.pof.android");
        messagingPackages.add("com.weheartit");
        messagingPackages.add("com.nimbuzz");
        messagingPackages.add("com.taggedapp");
        messagingPackages.add("com.zoosk.zoosk");
        messagingPackages.add("com.gogii.textplus");
        messagingPackages.add("com.unearby.sayhi");
        messagingPackages.add("com.waplog.social");
        messagingPackages.add("com.kitkatandroid.keyboard");
        messagingPackages.add("com.minus.android");
        messagingPackages.add("larry.zou.colorfullife");
        messagingPackages.add("com.magicjack");
        messagingPackages.add("com.pinger.textfree");
        messagingPackages.add("com.fsp.android.friendlocator");
        messagingPackages.add("com.keek");
        messagingPackages.add("com.krazymobile.emojismartkeyboard");
        messagingPackages.add("com.fsp.android.c");
        messagingPackages.add("com.emoji.Smart.Keyboard");
        messagingPackages.add("com.kakao.group");
        messagingPackages.add("com.heytell");
        messagingPackages.add("com.htc.zero");
        messagingPackages.add("com.bambuser.sociallive");
        messagingPackages.add("com.futurebits.instamessage.free");
        messagingPackages.add("com.foursquare.robin");
        messagingPackages.add("com.discovercircle10");
        messagingPackages.add("com.quoord.tapatalkpro.activity");
        messagingPackages.add("com.jaumo");
        messagingPackages.add("com.jnj.mocospace.android");
        messagingPackages.add("com.okcupid.okcupid");
        messagingPackages.add("ru.mamba.client");
        messagingPackages.add("app.fastfacebook.com");
        messagingPackages.add("com.mico");
        messagingPackages.add("ly.secret.android");
        messagingPackages.add("com.camshare.camfrog.android");
        messagingPackages.add("ru.mail.my");
        messagingPackages.add("com.socialcam.android");
        messagingPackages.add("com.enflick.android.TextNow");
        messagingPackages.add("com.timehop");
        messagingPackages.add("me.dingtone.app.im");
        messagingPackages.add("com.statuses");
        messagingPackages.add("mobi.bcam.valentine");
        messagingPackages.add("com.FunForMobile.main");
        messagingPackages.add("com.weirdvoice");
        messagingPackages.add("com.match.android.matchmobile");
        messagingPackages.add("com.psynet");
        messagingPackages.add("com.asus.server.azs");
        messagingPackages.add("com.tappple.followersplus");
        messagingPackages.add("com.justunfollow.android");
        messagingPackages.add("com.marcow.birthdaylist");
        messagingPackages.add("com.chatous.pointblank");
        messagingPackages.add("com.levelup.touiteur");
        messagingPackages.add("com.google.android.apps.blogger");
        messagingPackages.add("com.infiniti.photos");
        messagingPackages.add("sh.whisper");
        messagingPackages.add("net.couplemaker.meeting");
        messagingPackages.add("com.chatous.chatous");
        messagingPackages.add("com.hootsuite.droid.full");
        messagingPackages.add("com.glympse.android.glympse");
        messagingPackages.add("com.instachat.android");
        messagingPackages.add("com.redcactus.repost");
        messagingPackages.add("com.facebook.groups");
        messagingPackages.add("com.avg.privacyfix");
        messagingPackages.add("younow.live");
        messagingPackages.add("com.mobiles.numberbookdirectory");
        messagingPackages.add("air.com.stardoll.access");
        messagingPackages.add("com.facebook.home");
        messagingPackages.add("ru.flirchi.android");
        messagingPackages.add("com.liquable.nemo");
        messagingPackages.add("com.pinger.textfree.call");
        messagingPackages.add("com.futurebits.followertracker");
        messagingPackages.add("ru.mail.love");
        messagingPackages.add("com.hi5.app");
        messagingPackages.add("com.zoemob.gpstracking");
        messagingPackages.add("com.shaadi.android");
        messagingPackages.add("chat.ola.vn");
        messagingPackages.add("com.repost");
        messagingPackages.add("com.facebook.lite");
        messagingPackages.add("com.enflick.android.ping");
    }

    /**
     * Returns the unread layout when messageCache has any entry, otherwise the read layout when
     * messageReadCache has any, otherwise null. notify relies on that null to cancel the
     * notification.
     */
    public static RemoteViews getRemoteViews(Context context, ConcurrentHashMap<String, List<MessageModel>> messageCache, ConcurrentHashMap<String, List<MessageModel>> messageReadCache) {
        if(messageCache.size()>0){
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notifi_msg_security_unread);
            // index counts the packages seen and picks the icon slot, while count sums the message
            // lists across all packages.
            int index = 0;
            int count = 0;
            // The iteration order of a ConcurrentHashMap key set is unspecified, so which packages
            // get the three icons is not tied to the order in which messages arrived.
            for (String pkg : messageCache.keySet()) {
                // Only the first three packages get icons. From the fourth on, index still grows
                // so the description reports every package, but no further slot is filled.
                if (index == 0) {
                    contentView.setImageViewBitmap(R.id.iv_app1, CommonUtilsMS.getAppIconBitmap(context, pkg));
                } else if (index == 1) {
                    contentView.setViewVisibility(R.id.iv_app2, View.VISIBLE);
                    contentView.setImageViewBitmap(R.id.iv_app2, CommonUtilsMS.getAppIconBitmap(context, pkg));
                } else if (index == 2) {
                    contentView.setViewVisibility(R.id.iv_app3, View.VISIBLE);
                    contentView.setImageViewBitmap(R.id.iv_app3, CommonUtilsMS.getAppIconBitmap(context, pkg));
                }
                index++;
                List<MessageModel> messages = messageCache.get(pkg);
                // count grows by each list's size, so a package with an empty list still counts
                // toward index but adds nothing to count.
                count += messages.size();
            }

            // Slots that were not reached are hidden, and with three or more packages nothing here
            // changes. For example, a single package leaves slots two and three gone.
            if (index == 1) {
                contentView.setViewVisibility(R.id.iv_app2, View.GONE);
                contentView.setViewVisibility(R.id.iv_app3, View.GONE);
            } else if (index == 2) {
                contentView.setViewVisibility(R.id.iv_app3, View.GONE);
            }

            // Worked example: package a with 2 messages and package b with 3 give index 2 and
            // count 5. tv_count then shows 5, the description format receives 5 and 2, and slot
            // three is hidden.
            contentView.setTextViewText(R.id.tv_count, String.valueOf(count));
            // The format string receives the total message count first and the package count
            // second, so its placeholders must expect two integers in that order.
            contentView.setTextViewText(R.id.tv_desc, String.format(context.getResources().getString(R.string.notifi_new_msg_desc), count, index) );

            return contentView;
        }else if (messageReadCache.size()>0) {
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_notifi_msg_security_read);
            int count = 0;
            // For read messages only the total across packages is shown; no icons are set in this
            // layout.
            for (String pkg : messageReadCache.keySet()) {
                List<MessageModel> messages = messageReadCache.get(pkg);
                count += messages.size();
            }
            // The read text is formatted first and then parsed as HTML, so markup in
            // notifi_old_msg_desc is rendered as styled text.
            contentView.setTextViewText(R.id.tv_desc, Html.fromHtml( String.format(context.getResources().getString(R.string.notifi_old_msg_desc), count)) );
            return contentView;

        }
        return null;
    }

    /**
     * Formats with the device's default locale and time zone. Both formatters are created on each
     * call, so nothing is shared between threads.
     */
    public static String formatTime(long when) {
        SimpleDateFormat fmtTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
        SimpleDateFormat fmtDate = new SimpleDateFormat("MM-dd", Locale.getDefault());

        String time;
        // now is taken once, so the day comparison and the age check below use the same instant.
        Date now = new Date();
        Date date = new Date(when);
        time = fmtTime.format(date);
        // Same calendar day means an equal year, month and day of month in local time. A timestamp
        // on the same month and day of an earlier year falls to the date branch.
        if(now.getYear() == date.getYear() && now.getMonth() == date.getMonth() && now.getDate() == date.getDate()){
            long delta =  now.getTime()- date.getTime();
            // Within the same day, anything under one minute old becomes "just now". A future time
            // on the same day gives a negative delta and also lands here. Example: a message
            // stamped 09:05:10 and read at 09:30 shows "09:05", but read at 09:05:40 it shows
            // "just now".
            if (delta < DateUtils.MINUTE_IN_MILLIS) {
                time = "just now";
            }
            return time;
        }else {
            // Any other day shows only the month and day as two-digit numbers joined by a dash,
            // with no year.
            time = fmtDate.format(date);
            return time;
        }
    }

    @SuppressLint("WrongConstant")
    public static void notify(Context context, ConcurrentHashMap<String, List<MessageModel>> messageCache, ConcurrentHashMap<String, List<MessageModel>> messageReadCache) {

        // The screen to open comes from the NmNotifyManager singleton. When that returns null, the
        // recommend-apps activity is used instead.
        Class<?> activityClass = NmNotifyManager.getInstance().getActivityMainAppLock();
        if(activityClass == null ) {
            activityClass = MessageRecommendAppsActivity.class;
        }
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(K_MESSAGE_SECURITY_NOTI, true);
        // A notification tap comes from outside any activity, so FLAG_ACTIVITY_NEW_TASK is needed.
        // CLEAR_TOP removes activities above an existing instance of the target in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means every call reuses one PendingIntent and
        // replaces its extras rather than creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews = getRemoteViews(context, messageCache, messageReadCache);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the system returns no NotificationManager, nothing is posted or cancelled.
        if (notificationManager == null) {
            return;
        }
        if (remoteViews != null) {

            // The channel id is the package name plus ".1001", so every post goes to one channel.
            // On API 26 and later that channel has to exist for the notification to appear.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context,  context.getPackageName() + ".1001");
            // These settings mark the summary as ongoing and keep a tap on it from removing it.
            builder.setOngoing(true);
            builder.setAutoCancel(false);

            builder.setSmallIcon(R.drawable.notifi_message_small);
            builder.setContentIntent(pendingIntent);
            builder.setContentTitle("MessageSecurity");
            builder.setContent(remoteViews);
            Notification notification = builder.build();
            // The fixed id 1001 makes each call update the same notification in place instead of
            // adding a new one, and lets the cancel below remove it.
            notificationManager.notify(1001, notification);

        } else {
            // With both caches empty there is nothing to show, so the existing summary is taken
            // down.
            notificationManager.cancel(1001);
        }

    }


}
