/*
 * Runs as a JobIntentService. When its work runs and the shared XMPP connection is missing or
 * down, it connects on a separate thread and registers a listener that posts a notification for
 * each incoming chat or normal message that has a body. The connection is held in a static field
 * that connect, disconnect and send all share, so every connect replaces it. Each notification
 * opens PersonalInboxActivity with fixed extras. Work must go through enqueueWork.
 */
package com.taldadex.hamro.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.ResultReceiver;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.taldadex.hamro.Hamro;
import com.taldadex.hamro.PersonalInboxActivity;
import com.taldadex.hamro.R;

import java.io.IOException;
import java.util.concurrent.ThreadLocalRandom;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.stringprep.XmppStringprepException;

public class XMPPJobService extends JobIntentService {

    private static final String ACTION_DOWNLOAD = "action.DOWNLOAD_DATA";
    /**
     * JobIntentService expects every piece of work enqueued for one service class to use the same
     * job ID, so this constant should stay the same.
     */
    static final int DOWNLOAD_JOB_ID = 1000;
    public static final int SHOW_RESULT = 123;
    public static final String RECEIVER = "receiver";
    private ResultReceiver mResultReceiver;
    private static final String TAG = XMPPJobService.class.getSimpleName();
    private static final String ACTION_CONNECTIVITY = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Shared by all instances in the process. It is null until connect has run at least once.
     */
    private static AbstractXMPPConnection connection;

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, XMPPJobService.class, DOWNLOAD_JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(TAG, "onHandleWork() called with: intent = [" + intent + "]");
        // Does nothing if a connected session already exists. Otherwise the setup runs on a new
        // thread, so onHandleWork returns before connecting and logging in have finished.
        if (connection == null || !connection.isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    XMPPJobService.this.send("11");
                }
            }).start();
        }
    }

    public static void disconnect() {
        connection.disconnect();
    }

    /**
     * Builds a configuration that requires TLS, uses port 5222 and sends presence on login, then
     * connects. Login is tried only if the connection succeeded. The connection is returned even
     * if it is not connected or not authenticated, so callers must check its state themselves.
     */
    public static AbstractXMPPConnection connect(String userId) {
        XMPPTCPConnectionConfiguration config = null;

        try {
            config = XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(userId, "<XMPP_PASSWORD>")
                    .setXmppDomain("chat-server.example")
                    .setHost(TaldadexConstants.CHAT_SERVER)
                    .setPort(5222)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setSendPresence(true).build();

        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

        connection = new XMPPTCPConnection(config);

        // This listener only prints a line when the connection closes on an error. Nothing here
        // reconnects.
        connection.addConnectionListener(new ConnectionListener() {
            @Override
            public void connectionClosedOnError(Exception e) {
                System.out.println("DISCONNECTING !!!!!");
            }
        });

        try {
            connection.connect();
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // Login needs an open stream, so it is skipped when connect() failed and left the
            // connection closed.
            if (connection != null && connection.isConnected())
                connection.login();
        } catch (XMPPException | SmackException | IOException | InterruptedException e) {
            e.printStackTrace();
        }

        return connection;

    }

    /**
     * Blocks while connecting, then attaches an incoming-message listener to the new connection.
     * The listener keeps running on Smack's threads after this method returns.
     */
    public void send(String userId) {
        try {
            connect("11");
            // One Intent object is shared by every message that this listener handles. Each
            // message sets the same extras on it again.
            Intent in = new Intent(XMPPJobService.this, PersonalInboxActivity.class);
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.baseline_info_black_48);
            // ChatManager is per connection. Because connect creates a new connection, each call
            // registers on a fresh manager.
            ChatManager c = ChatManager.getInstanceFor(connection);
            c.addIncomingListener(new IncomingChatMessageListener() {
                @Override
                public void newIncomingMessage(EntityBareJid from, Message message, Chat chat) {
                    System.out.print(message.getFrom() + " : " + message.getBody());
                    if (message.getType() == Message.Type.chat
                            || message.getType() == Message.Type.normal) {
                        if (message.getBody() != null) {
                            System.out.println("----------I AM ALIVE-------------");
                            // Creating a channel that already exists with the same settings does
                            // nothing, so calling this for every message is harmless.
                            XMPPJobService.this.createNotificationChannel();
                            in.putExtra("ROOM_ID", "8");
                            in.putExtra("USER_ID", "11");
                            // NEW_TASK is required when starting an activity from a non-activity
                            // context. CLEAR_TASK replaces any task the activity already has.
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // Request code 0 is the same for every message, so FLAG_CANCEL_CURRENT
                            // cancels the PendingIntent held by earlier notifications.
                            // FLAG_IMMUTABLE is required from Android 12.
                            PendingIntent pend = PendingIntent.getActivity(XMPPJobService.this, 0, in, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            // This channel ID must match the one registered in
                            // createNotificationChannel, or the notification is dropped on API 26
                            // and above.
                            NotificationCompat.Builder b = new NotificationCompat.Builder(XMPPJobService.this, "Hamro.Notif")
                                    .setSmallIcon(R.mipmap.hamro_round)
                                    .setLargeIcon(largeIcon)
                                    .setContentTitle("New message")
                                    .setContentText(message.getBody())
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(message.getBody()))
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT).setContentIntent(pend).setAutoCancel(true);

                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(XMPPJobService.this);
                            // A random ID gives each message its own notification instead of
                            // replacing the previous one. Two IDs colliding is possible but
                            // unlikely.
                            notificationManager.notify(ThreadLocalRandom.current().nextInt(), b.build());
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the foreground flag that is kept on the Hamro application object.
     */
    private boolean isAppOnForeground(String packageName) {
        Hamro hamroApp = (Hamro) getApplication();
        return hamroApp.isAppInForeground;
    }

    private void createNotificationChannel() {
        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Hamro.Notif";
            String description = "Hamro.Notif";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("Hamro.Notif", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Before Android O, super queues the work for onHandleWork. START_STICKY asks the system
        // to recreate the service after it is killed.
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AbstractXMPPConnection current = connection;
            }
        }).start();
    }

    /**
     * The base implementation returns true, which asks the system to reschedule work that was
     * stopped before it finished.
     */
    @Override
    public boolean onStopCurrentWork() {
        Log.d(TAG, "onStopCurrentWork");
        return super.onStopCurrentWork();
    }


}
