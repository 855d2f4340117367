/*
 * A started, non-bindable Service. On creation it starts an XMPP connection on a background thread
 * and registers a listener that turns incoming chat messages into notifications. It keeps its own
 * static connection, separate from XMPPJobService's, and reads the port from TaldadexConstants. On
 * API 26 and above it registers a channel and enters the foreground with a short-lived
 * notification. ensureCollectorRunning checks with ActivityManager whether this service runs in
 * the current process; if it does not, it switches the component off and on. onDestroy disconnects
 * the shared connection on a new thread.
 */
package com.taldadex.hamro.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.taldadex.hamro.Hamro;
import com.taldadex.hamro.PersonalInboxActivity;
import com.taldadex.hamro.R;

import java.io.IOException;
import java.util.List;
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

public class XMPPService extends Service {

    private static final String TAG = "NotifiCollectorMonitor";
    /**
     * Static, so the connection outlives any single service instance. connect reassigns it and
     * onDestroy reads it.
     */
    private static AbstractXMPPConnection connection;
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate() called");

        // This runs before startForeground, and it is what starts the connection thread.
        ensureCollectorRunning();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This channel carries only the foreground notification. Message notifications use
            // "Hamro.Notif".
            NotificationChannel chan = new NotificationChannel("my_channel_01","Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);
            Notification notification = new NotificationCompat.Builder(this, "my_channel_01")
                    .setContentTitle("Hamro is working in background")
                    .setTimeoutAfter(1000L)
                    .setContentText("getting date...").build();
            // The foreground notification ID must not be 0.
            startForeground(1, notification);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind. The service works only when started.
        return null;
    }

    private void ensureCollectorRunning() {
        ComponentName collectorComponent = new ComponentName(this, XMPPService.class);
        Log.v(TAG, "ensureCollectorRunning collectorComponent: " + collectorComponent);
        boolean collectorRunning = false;
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry. On Android 8 and later the list holds only this
        // app's own services.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        // Returning here also skips the connection thread, so no XMPP session is started when the
        // list is null.
        if (runningServices == null) {
            Log.w(TAG, "ensureCollectorRunning() runningServices is NULL");
            return;
        }
        // This runs before the check, so the connection attempt happens whatever the check finds.
        // It runs on its own thread, since connecting and logging in block.
        new Thread(() -> send("11")).start();

        for (ActivityManager.RunningServiceInfo service : runningServices) {
            // A match counts only if its pid is this process's pid. Example: an entry with pid
            // 1234 while myPid is 1234 means the service is running. An entry with pid 1300 falls
            // through to the toggle.
            if (service.service.equals(collectorComponent)) {
                Log.w(TAG, "ensureCollectorRunning service - pid: " + service.pid + ", currentPID: " + Process.myPid() + ", clientPackage: " + service.clientPackage + ", clientCount: " +
                        service.clientCount + ", clientLabel: " + ((service.clientLabel == 0) ? "0" : "(" + getResources().getString(service.clientLabel) + ")"));
                if (service.pid == Process.myPid()) {
                    collectorRunning = true;
                }
            }
        }
        if (collectorRunning) {
            Log.d(TAG, "ensureCollectorRunning: collector is running");
            return;
        }

        Log.d(TAG, "ensureCollectorRunning: collector not running, reviving...");
        toggleNotificationListenerService();
    }

    /**
     * Disables and then re-enables this service's component. DONT_KILL_APP keeps the app process
     * alive during the change, and the component ends up enabled.
     */
    private void toggleNotificationListenerService() {
        Log.d(TAG, "toggleNotificationListenerService() called");
        ComponentName thisComponent = new ComponentName(this, XMPPService.class);

        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(thisComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(thisComponent, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }


    public static void disconnect() {
        connection.disconnect();
    }

    /**
     * Same as XMPPJobService.connect, except that the port comes from TaldadexConstants.CHAT_PORT.
     * The returned connection may be unconnected or unauthenticated, so callers must check.
     */
    public static AbstractXMPPConnection connect(String userId) {
        XMPPTCPConnectionConfiguration config = null;

        try {
            config = XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(userId, "<XMPP_PASSWORD>")
                    .setXmppDomain("chat-server.example")
                    .setHost(TaldadexConstants.CHAT_SERVER)
                    .setPort(TaldadexConstants.CHAT_PORT)
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .setSendPresence(true).build();

        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

        connection = new XMPPTCPConnection(config);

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
            if (connection != null && connection.isConnected())
                connection.login();
        } catch (XMPPException | SmackException | IOException | InterruptedException e) {
            e.printStackTrace();
        }

        return connection;

    }

    /**
     * Blocks on connect, then registers a listener on that connection's ChatManager. Notifications
     * are posted from Smack's threads for as long as the connection stays open.
     */
    public void send(String userId) {
        try {
            connect("14");
            // One Intent object is shared by every message this listener handles. Each message
            // sets the same extras on it again.
            Intent in = new Intent(XMPPService.this, PersonalInboxActivity.class);
            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.baseline_info_black_48);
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
                            XMPPService.this.createNotificationChannel();
                            in.putExtra("ROOM_ID", "8");
                            in.putExtra("USER_ID", "14");
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            // Request code 0 is reused, so FLAG_CANCEL_CURRENT cancels the content
                            // intent of earlier notifications. FLAG_IMMUTABLE is required from
                            // Android 12.
                            PendingIntent pend = PendingIntent.getActivity(XMPPService.this, 0, in, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                            NotificationCompat.Builder b = new NotificationCompat.Builder(XMPPService.this, "Hamro.Notif")
                                    .setSmallIcon(R.mipmap.hamro_round)
                                    .setLargeIcon(largeIcon)
                                    .setContentTitle("New message")
                                    .setContentText(message.getBody())
                                    .setStyle(new NotificationCompat.BigTextStyle()
                                            .bigText(message.getBody()))
                                    .setPriority(NotificationCompat.PRIORITY_DEFAULT).setContentIntent(pend).setAutoCancel(true);

                            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(XMPPService.this);
                            // A random ID keeps each message as a separate notification.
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
     * Returns the foreground flag kept on the Hamro application. isAppOnForeground below reads the
     * same flag.
     */
    public boolean isForeground(String packageName) {
        Hamro hamroApp = (Hamro) getApplication();
        return hamroApp.isAppInForeground;
    }
    private boolean isAppOnForeground(String packageName) {
        Hamro hamroApp = (Hamro) getApplication();
        return hamroApp.isAppInForeground;
    }

    /**
     * START_STICKY makes the system recreate the service after it is killed. A recreated service
     * runs onCreate again, which starts a new connection thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * getActiveNetworkInfo returns null when there is no default network, which gives false.
     * Otherwise it reports whether that network is connected.
     */
    public boolean isOnline(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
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
    public void onDestroy() {
        // Disconnecting sends on the socket, so it runs on a new thread rather than the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                connection.disconnect();
            }
        }).start();

    }
}
