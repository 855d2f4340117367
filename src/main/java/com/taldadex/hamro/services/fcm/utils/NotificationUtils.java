/*
 * Builds and posts system notifications from a NotificationDto. display downloads an optional
 * image and lets putExtra fill the given Intent with fragment-routing extras and pick the text
 * from the title's MessageType name. It then picks the tap target from the action: "url" opens a
 * viewer on actionDestination, "activity" looks up activityMap, and anything else uses the given
 * intent. Finally it builds a big-text or big-picture notification and posts it unless the title
 * is the CHAT name. On Android O and later a high-importance channel is created on each call. The
 * class also holds a chat-message builder like the one in the messaging service, a JID helper and
 * a bitmap downloader.
 */
package com.taldadex.hamro.services.fcm.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.Hamro;
import com.taldadex.hamro.R;
import com.taldadex.hamro.data.model.MessageType;
import com.taldadex.hamro.services.fcm.dto.NotificationDto;
import com.taldadex.hamro.utils.DateUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smackx.workgroup.MetaData;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class NotificationUtils {

    /**
     * Channel id and name shared by the builder and the channel created in display.
     */
    private static final String CHANEL_ID = "id";
    private static final String CHANEL_NAME = "name";
    /**
     * Static and replaced by each constructor call, so it always reflects the most recently
     * constructed instance's context.
     */
    public static CommonActivity hamroCommAct;
    private Context context;
    /**
     * Maps an action_destination key to an activity class for "activity" actions; only
     * "dashboardActivity" is registered.
     */
    private Map<String, Class> activityMap = new HashMap<>();

    public NotificationUtils(Context context) {
        this.context = context;
        hamroCommAct = new CommonActivity(context);
        activityMap.put("dashboardActivity", DashboardActivity.class);
    }

    public void display(NotificationDto notification, Intent resultIntent) {
        String title = notification.getTitle();
        String message = notification.getMessage();
        String imageUrl = notification.getImage();
        String action = notification.getAction();
        String tag = notification.getTag();
        String actionDestination = notification.getActionDestination();

        // The image download is synchronous; a failed or undecodable download leaves null and
        // selects the big-text layout below.
        Bitmap iconBitmap = null;
        if (imageUrl != null) {
            iconBitmap = getBitmapFromUrl(imageUrl);
        }

        // putExtra mutates resultIntent before any PendingIntent wraps it, so its extras are in
        // place when the tap target is built. Its text becomes the notification's content.
        String notificationText = putExtra(resultIntent, title, action, tag, message);

        PendingIntent resultPendingIntent;
        // If the action is "url", open the destination address in a viewer
        if (action != null && action.equals("url")) {

            Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionDestination));
            // Request code 0 and FLAG_IMMUTABLE only; the viewer intent carries none of the extras
            // added to resultIntent.
            resultPendingIntent = PendingIntent.getActivity(context, 0,
                    notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        } else if (action != null && action.equals("activity")) {

            // Unregistered destinations fall back to resultIntent with its routing extras.
            if (activityMap.containsKey(actionDestination)) {
                // The mapped activity is started with a fresh intent, so the extras set by
                // putExtra do not reach it.
                Intent notificationIntent = new Intent(context, activityMap.get(actionDestination));
                // Every notification uses request code 0. FLAG_CANCEL_CURRENT discards an existing
                // matching PendingIntent, so the new extras are delivered instead of stale ones.
                resultPendingIntent = PendingIntent.getActivity(context, 0,
                        notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                // setFlags replaces any flags already on the intent. CLEAR_TOP brings an existing
                // DashboardActivity forward and finishes the activities above it.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultPendingIntent = PendingIntent.getActivity(context, 0,
                        resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
        } else {
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultPendingIntent = PendingIntent.getActivity(context, 0,
                    resultIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANEL_ID);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Notification notification1;
        // No image means the big-text layout, with a sound and max priority; with an image the
        // big-picture layout is used.
        if (iconBitmap == null) {
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(notificationText);
            bigTextStyle.setBigContentTitle(context.getString(R.string.app_name));
            // An empty summary keeps the expanded view to the app name and the text.
            bigTextStyle.setSummaryText("");
            mBuilder.setContentIntent(resultPendingIntent);

            mBuilder.setSmallIcon(R.drawable.hamro_logo);
            mBuilder.setContentTitle(context.getString(R.string.app_name));
            mBuilder.setContentText(notificationText);
            // PRIORITY_MAX governs heads-up display before Android O; from O on, the channel
            // importance applies instead.
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setAutoCancel(true);
            mBuilder.setSound(alarmSound);
            mBuilder.setStyle(bigTextStyle);
            notification1 = mBuilder.build();
        } else {
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

            bigPictureStyle.setBigContentTitle(context.getString(R.string.app_name));
            // Html.fromHtml strips markup for the summary line, while the content text below is
            // used as is.
            bigPictureStyle.setSummaryText(Html.fromHtml(notificationText).toString());
            bigPictureStyle.bigPicture(iconBitmap);
            notification1 = mBuilder.setTicker(context.getString(R.string.app_name)).setWhen(0)
                    .setAutoCancel(true)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentIntent(resultPendingIntent)
                    .setStyle(bigPictureStyle)
                    .setSmallIcon(R.drawable.hamro_logo)
                    .setContentText(notificationText).build();
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On Oreo or higher a notification channel is required
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_HIGH lets notifications on this channel appear as heads-up on Android O
            // and later.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(CHANEL_ID, CHANEL_NAME, importance);
            notificationManager.createNotificationChannel(notificationChannel);
            mBuilder.setChannelId(CHANEL_ID);
        }

        // Chat-titled notifications are built but never posted. The id is the current time in
        // milliseconds truncated to int, so notifications stack rather than replace each other
        // unless two arrive in the same millisecond.
        if (!title.equals(MessageType.CHAT.getName())) {
            notificationManager.notify((int) System.currentTimeMillis(), notification1);
        }
    }

    /**
     * Compares the title against MessageType names in turn. The DTO's action is reused as the
     * USER_ID or EVENT_ID extra and its tag as ORGANIZER. Each branch returns a localized string,
     * except INFO_NOTIF, which returns msg. CHAT and unknown titles add no extras and return "".
     */
    private String putExtra(Intent resultIntent, String title, String action, String tag, String msg) {
        String notificationText;
        if (title.equals(MessageType.RATE.getName())) {
            resultIntent.putExtra("USER_ID", action);
            resultIntent.putExtra("FRAGMENT", "UserProfileFragment");

            notificationText = context.getString(R.string.someone_has_rated_you);
        } else if (title.equals(MessageType.LIKE.getName())) {
            resultIntent.putExtra("ORGANIZER", tag);
            resultIntent.putExtra("EVENT_ID", action);
            // NOTIFY is "1" here but "true" for INVITE, EDIT, WEEKEND_NOTIF and INFO_NOTIF.
            resultIntent.putExtra("NOTIFY", "1");
            resultIntent.putExtra("FRAGMENT", "EventCommentsFragment");

            notificationText = context.getString(R.string.someone_liked_your_comment);
        } else if (title.equals(MessageType.REQUEST.getName())) {
            resultIntent.putExtra("USER_ID", action);
            resultIntent.putExtra("FRAGMENT", "MyFriendsFragment");

            notificationText = context.getString(R.string.someone_has_sent_you_a_friendship_request);
        } else if (title.equals(MessageType.ACCEPT.getName())) {
            resultIntent.putExtra("USER_ID", action);
            resultIntent.putExtra("FRAGMENT", "MyFriendsFragment");

            notificationText = context.getString(R.string.someone_accepted_your_friends_request);
        } else if (title.equals(MessageType.JOIN.getName())) {
            resultIntent.putExtra("EVENT_ID", action);
            resultIntent.putExtra("FRAGMENT", "ViewEventsDetailsFragment");

            notificationText = context.getString(R.string.someone_joined_to_your_event);
        } else if (title.equals(MessageType.CANCEL.getName())) {
            resultIntent.putExtra("EVENT_ID", action);
            resultIntent.putExtra("FRAGMENT", "ViewEventsDetailsFragment");

            notificationText = context.getString(R.string.event_canceled);
        } else if (title.equals(MessageType.COMMENT.getName())) {
            resultIntent.putExtra("EVENT_ID", action);
            resultIntent.putExtra("FRAGMENT", "ViewEventsDetailsFragment");

            notificationText = context.getString(R.string.someone_commented_on_your_event);
        } else if (title.equals(MessageType.INVITE.getName())) {
            resultIntent.putExtra("EVENT_ID", action);
            resultIntent.putExtra("NOTIFY", "true");
            resultIntent.putExtra("FRAGMENT", "ViewEventsDetailsFragment");

            notificationText = context.getString(R.string.someone_has_invited_you_to_an_event);
        } else if (title.equals(MessageType.EDIT.getName())) {
            resultIntent.putExtra("EVENT_ID", action);
            resultIntent.putExtra("NOTIFY", "true");
            resultIntent.putExtra("FRAGMENT", "ViewEventsDetailsFragment");

            notificationText = context.getString(R.string.event_has_edited);
        } else if (title.equals(MessageType.WEEKEND_NOTIF.getName())) {

            resultIntent.putExtra("NOTIFY", "true");

            notificationText = context.getString(R.string.weekend_notification);
        } else if (title.equals(MessageType.INFO_NOTIF.getName())) {

            // Only a NEW_CITY_EVENT tag with a non-null action routes to the event details;
            // otherwise just the NOTIFY flag is set and no fragment is named.
            if (tag != null && action != null && tag.equals("NEW_CITY_EVENT")) {
                resultIntent.putExtra("EVENT_ID", action);
                resultIntent.putExtra("NOTIFY", "true");
                resultIntent.putExtra("FRAGMENT", "ViewEventsDetailsFragment");
                notificationText = msg;
            } else {
                resultIntent.putExtra("NOTIFY", "true");
                notificationText = msg;
            }
        } else if (title.equals(MessageType.CHAT.getName())) {
            notificationText = "";
        } else {
            notificationText = "";
        }
        return notificationText;
    }

    /**
     * Builds the same chat Message as the messaging service from a data payload but returns it
     * instead of processing it. The result is null when there is no "sender".
     */
    private Message handleData(Map<String, String> data) {

        String title = data.get("title");
        String message = data.get("message");
        String image = data.get("image");
        String action = data.get("click_action");
        String tag = data.get("tag");
        String actionDestination = data.get("action_destination");
        String sender = data.get("sender");
        String receiver = data.get("receiver");
        String msgDate = data.get("msgDate");
        String roomId = data.get("roomId");

        if (sender != null) {

            Map<String, List<String>> map = new HashMap<>();
            List<String> USER_ID = new ArrayList<>();
            List<String> ROOM_ID = new ArrayList<>();
            List<String> MESSAGE_ID = new ArrayList<>();
            List<String> MESSAGE_DATE = new ArrayList<>();
            List<String> MESSAGE_TIME = new ArrayList<>();

            USER_ID.add(sender);
            ROOM_ID.add(roomId);
            MESSAGE_DATE.add(msgDate);
            MESSAGE_TIME.add(String.valueOf(DateUtils.getNow().getTime()));
            map.put("USER_ID", USER_ID);
            map.put("ROOM_ID", ROOM_ID);
            map.put("MESSAGE_DATE", MESSAGE_DATE);
            map.put("MESSAGE_TIME", MESSAGE_TIME);

            MetaData metaData = new MetaData(map);
            Message msg = StanzaBuilder.buildMessage()
                    .from(createJID(sender))
                    .to(createJID(receiver))
                    .setBody(message)
                    .ofType(Message.Type.chat)
                    .setSubject(MessageType.CHAT.getName())
                    .addExtension(metaData)
                    .build();


            return msg;

        }
        return null;
    }

    /**
     * Appends a fixed domain to the user name; on a stringprep failure it prints the trace and
     * returns null.
     */
    public EntityBareJid createJID(String user) {
        EntityBareJid output = null;
        try {
            output = JidCreate.entityBareFrom(user + "@messaging.example");
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        return output;
    }

    private void processChat(Intent resultIntent, String roomId, String msg) {
        Hamro.processMessage(null);
    }

    /**
     * Opens an HttpURLConnection and decodes the response stream on the calling thread. Any
     * exception, such as a malformed URL or an IO error, yields null, and BitmapFactory also
     * returns null for undecodable data.
     */
    private Bitmap getBitmapFromUrl(String url) {
        try {

            URL url1 = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) url1.openConnection();
            connection.setDoInput(true);
            connection.connect();

            return BitmapFactory.decodeStream(connection.getInputStream());
        } catch (Exception e) {
            return null;
        }
    }
}
