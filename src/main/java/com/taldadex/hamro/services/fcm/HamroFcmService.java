/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the app. Each incoming message
 * is moved to the main thread and then split three ways. A data payload with a "sender" key is
 * rebuilt into a Smack chat Message with a MetaData extension and handed to Hamro.processMessage.
 * Any other data payload becomes a NotificationDto shown through NotificationUtils, and a message
 * with no data is shown from its notification block. A refreshed token is posted to the server's
 * FCM sync endpoint with the user id and auth token read from a CommonActivity built on the
 * application context.
 */
package com.taldadex.hamro.services.fcm;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.Hamro;
import com.taldadex.hamro.data.model.MessageType;
import com.taldadex.hamro.services.fcm.dto.NotificationDto;
import com.taldadex.hamro.services.fcm.utils.NotificationUtils;
import com.taldadex.hamro.services.retrofit.APIClient;
import com.taldadex.hamro.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smackx.workgroup.MetaData;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HamroFcmService extends FirebaseMessagingService {

    /**
     * Log tag for the received-message dump in onMessageReceived.
     */
    private static final String Tag = "HamroFcm";

    @Override
    public void handleIntent(Intent intent) {
        // Delegates unchanged to the Firebase base class, which dispatches to onMessageReceived
        // and onNewToken.
        super.handleIntent(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.d(Tag, remoteMessage.toString());

        // A Handler on the main looper, so handleData and handleNotification, including chat
        // processing and notification display, run on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The data payload wins: a message carrying both data and a notification block is
                // handled only through handleData.
                if (remoteMessage.getData().size() > 0) {
                    Map<String, String> data = remoteMessage.getData();
                    handleData(data);
                } else {
                    handleNotification(remoteMessage.getNotification());
                }
            }
        });
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            // Tokens of four characters or fewer are skipped without any request.
            if (token.length() > 4) {
                CommonActivity commonActivity = new CommonActivity(getApplicationContext());
                APIClient apiClient = new APIClient();
                // Arguments are the stored user id, the new FCM token, then the stored auth token.
                Call<String> call = apiClient.getFcmApi().syncToken(commonActivity.getUserId_2(), token, commonActivity.getToken());
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String responseText = response.body();
                        // Success needs a 2xx code and a body of exactly "true"; Objects.equals
                        // tolerates a null body. Only codes above 300 are logged, so a 200 with
                        // body "false", or exactly 300, is dropped silently.
                        if (!(response.isSuccessful() && response.code() >= 200 && response.code() < 300 && Objects.equals(responseText, "true"))) {
                            if (response.code() > 300) {
                                try {
                                    // Reading errorBody() as a string can throw; the fallback logs
                                    // the ResponseBody object itself instead.
                                    Log.e("FCM Rew Token", "Error in Set FCM New Token to api [/Hamro/fcm/sync] : " + response.errorBody().string());
                                } catch (Throwable error) {
                                    Log.e("FCM Rew Token", "Error in Set FCM New Token to api [/Hamro/fcm/sync] : " + response.errorBody());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // On network failure the call is cancelled; nothing is retried or logged.
                        call.cancel();
                    }
                });
            }
        } catch (Exception e) {
            // Exceptions while building the client or the call are printed, not rethrown, so the
            // token is simply not synced.
            e.printStackTrace();
        }
    }

    /**
     * Builds the DTO from the notification block's title, body, tag and click action only; no
     * image or action destination is set, so display uses the big-text layout and a "url" action
     * would open a null address.
     */
    private void handleNotification(RemoteMessage.Notification notification) {
        String title = notification.getTitle();
        String body = notification.getBody();
        String tag = notification.getTag();
        String action = notification.getClickAction();

        NotificationDto notificationDto = new NotificationDto();
        notificationDto.setMessage(body);
        notificationDto.setTitle(title);
        notificationDto.setAction(action);
        notificationDto.setTag(tag);

        // DashboardActivity is the default tap target; NotificationUtils adds routing extras to
        // this intent and may swap the target based on the action.
        Intent resultIntent = new Intent(getApplicationContext(), DashboardActivity.class);

        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        notificationUtils.display(notificationDto, resultIntent);
    }

    private void handleData(Map<String, String> data) {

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

        // The presence of "sender" alone decides the path. On the chat path title, image,
        // click_action, tag and action_destination are ignored.
        if (sender != null) {

            // Each MetaData key maps to a single-element list, e.g. USER_ID -> [sender], ROOM_ID
            // -> [roomId].
            Map<String, List<String>> map = new HashMap<>();
            List<String> USER_ID = new ArrayList<>();
            List<String> ROOM_ID = new ArrayList<>();
            List<String> MESSAGE_ID = new ArrayList<>();
            List<String> MESSAGE_DATE = new ArrayList<>();
            List<String> MESSAGE_TIME = new ArrayList<>();

            USER_ID.add(sender);
            ROOM_ID.add(roomId);
            MESSAGE_DATE.add(msgDate);
            // MESSAGE_TIME is the local receipt time in epoch milliseconds from
            // DateUtils.getNow(), while MESSAGE_DATE carries the msgDate string as received.
            MESSAGE_TIME.add(String.valueOf(DateUtils.getNow().getTime()));
            map.put("USER_ID", USER_ID);
            map.put("ROOM_ID", ROOM_ID);
            map.put("MESSAGE_DATE", MESSAGE_DATE);
            map.put("MESSAGE_TIME", MESSAGE_TIME);
            MetaData metaData = new MetaData(map);
            // The subject is set to the CHAT type name, and body, from and to come from the
            // payload's message, sender and receiver.
            Message msg = StanzaBuilder.buildMessage()
                    .from(createJID(sender))
                    .to(createJID(receiver))
                    .setBody(message)
                    .ofType(Message.Type.chat)
                    .setSubject(MessageType.CHAT.getName())
                    .addExtension(metaData)
                    .build();

            Hamro.processMessage(msg);

        } else {

            NotificationDto notification = new NotificationDto();
            notification.setAction(action);
            notification.setTitle(title);
            notification.setMessage(message);
            notification.setImage(image);
            notification.setTag(tag);
            notification.setActionDestination(actionDestination);

            Intent resultIntent = new Intent(getApplicationContext(), DashboardActivity.class);

            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.display(notification, resultIntent);
        }
    }
    /**
     * Appends a fixed domain to the user name. On a stringprep failure the stack trace is printed
     * and null is returned, so from or to can end up null.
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
}
