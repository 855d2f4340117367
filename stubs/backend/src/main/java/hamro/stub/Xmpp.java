// Stand-in for the backend's link to the chat server: creates prosody accounts and relays chats as the sender.
package hamro.stub;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.workgroup.MetaData;
import org.jxmpp.jid.impl.JidCreate;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class Xmpp {
    static final String DOMAIN = "service-host.example";
    static final String PASSWORD = "CHAT_PASSWORD_PLACEHOLDER";
    private final String config;
    private final ExecutorService queue = Executors.newSingleThreadExecutor();
    private final Map<Long, XMPPTCPConnection> senders = new HashMap<>();

    Xmpp(String config) {
        this.config = config;
    }

    /** Registers the user's chat account before sign-up answers (prosodyctl writes it even while prosody runs). */
    void register(long userId) {
        try {
            Process p = new ProcessBuilder("prosodyctl", "--config", config, "register", String.valueOf(userId), DOMAIN, PASSWORD)
                    .redirectErrorStream(true).start();
            String out = new String(p.getInputStream().readAllBytes()).trim();
            Backend.log("xmpp register " + userId + " exit=" + p.waitFor() + (out.isEmpty() ? "" : " " + out));
        } catch (Exception e) {
            Backend.log("xmpp register " + userId + " failed: " + e);
        }
    }

    /** Sends the chat stanza the app reads: subject "chat", body, workgroup metadata USER_ID/ROOM_ID/MESSAGE_DATE/MESSAGE_TIME. */
    void relay(long sender, long receiver, long roomId, String messageDate, long messageTime, String body) {
        queue.submit(() -> {
            try {
                XMPPTCPConnection c = connection(sender);
                Map<String, List<String>> meta = new LinkedHashMap<>();
                meta.put("USER_ID", List.of(String.valueOf(sender)));
                meta.put("ROOM_ID", List.of(String.valueOf(roomId)));
                meta.put("MESSAGE_DATE", List.of(messageDate));
                meta.put("MESSAGE_TIME", List.of(String.valueOf(messageTime)));
                Message m = c.getStanzaFactory().buildMessageStanza()
                        .to(JidCreate.entityBareFrom(receiver + "@" + DOMAIN))
                        .ofType(Message.Type.chat).setSubject("chat").setBody(body)
                        .addExtension(new MetaData(meta)).build();
                c.sendStanza(m);
                Backend.log("xmpp relay " + m.toXML());
            } catch (Exception e) {
                senders.remove(sender);
                Backend.log("xmpp relay " + sender + "->" + receiver + " failed: " + e);
            }
        });
    }

    private XMPPTCPConnection connection(long user) throws Exception {
        XMPPTCPConnection c = senders.get(user);
        if (c != null && c.isAuthenticated()) return c;
        c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN).setHostAddress(InetAddress.getByName("127.0.0.1")).setPort(5222)
                .setUsernameAndPassword(String.valueOf(user), PASSWORD).setResource("relay")
                .setSecurityMode(SecurityMode.required).setSendPresence(false).build());
        c.connect().login();
        senders.put(user, c);
        return c;
    }
}
