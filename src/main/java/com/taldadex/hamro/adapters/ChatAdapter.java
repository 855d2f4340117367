/*
 * Shows chat messages in a RecyclerView, one row layout per message. Each bind places the bubble
 * right or left depending on whether the current user sent it, then writes the room id, time,
 * sender and status. Invitation messages carry an event id that opens that event when tapped.
 * Other messages toggle between collapsed and expanded text when tapped. Row taps are passed to an
 * optional ItemClickListener.
 */
package com.taldadex.hamro.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.R;
import com.taldadex.hamro.ViewEventsDetailsFragment;
import com.taldadex.hamro.data.model.Chat;
import com.taldadex.hamro.data.model.ChatStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list. It is public, so code outside can read
     * or change the same list the adapter binds from.
     */
    public List<Chat> chats = new ArrayList<Chat>();
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;
    private FragmentManager fragmentManager;
    String callerFragment;

    // data is passed into the constructor
    public ChatAdapter(Context context, List<Chat> chats, String callerFragment, FragmentManager fragmentManager) {
        this.mInflater = LayoutInflater.from(context);
        this.chats = chats;
        this.context = context;
        this.callerFragment = callerFragment;
        this.fragmentManager = fragmentManager;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.chat_view, parent, false);
        return new ViewHolder(view);
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return chats.size();
    }

    @Override
    public long getItemId(int position) {
        // The chat id, unboxed, is the row id.
        return chats.get(position).getChatId();
    }

    public void add(Chat chat) {
        chats.add(chat);
        // The whole list is rebound, not just the new last row.
        notifyDataSetChanged();
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Chat chat = chats.get(position);

        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage().toLowerCase();
        // True when the default locale's language code contains "fa". The message time is shown
        // only in that case.
        Boolean isPersian = lang.contains("fa");

        if (chats.size() < 1)
            return;

        CommonActivity ca = new CommonActivity(context);
        Long userId = Long.valueOf(ca.getUserId_2());

        if (chat != null) {
            try {

                // New layout params are built on every bind, so a recycled row takes this
                // message's gravity rather than keeping the previous one.
                LinearLayout.LayoutParams paramsChat = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // A message counts as the current user's when its sender id, as text, equals the
                // stored user id string. For example, sender 15 matches a stored "15".
                if (chat.getSenderId().toString().equals(ca.getUserId_2())) {//My message
                    paramsChat.gravity = Gravity.RIGHT;
                    holder.layChat.setLayoutParams(paramsChat); //causes layout update
                    holder.layChat.setBackground(context.getResources().getDrawable(R.drawable.chat_rounded_view));
                } else {
                    paramsChat.gravity = Gravity.LEFT;
                    holder.layChat.setLayoutParams(paramsChat); //causes layout update
                    holder.layChat.setBackground(context.getResources().getDrawable(R.drawable.chat_rounded_view_dark));
                }

                holder.room_id.setText(chat.getRoomId().toString());

                String msgDate = "";

                if (isPersian) {
                    // For example, a message at 14:05 shows " 14:05". In other locales the date
                    // view is cleared to empty.
                    msgDate = new SimpleDateFormat(" HH:mm").format(chat.getMessageTime());
                }
                holder.message_date.setText(msgDate);


                // Invitation messages start with an event id between asterisks. For example,
                // "*42*Join us" opens event "42" and displays "Join us". A message without a
                // closing asterisk throws here and is caught below, leaving the row partly bound.
                if (chat.getStatus() == ChatStatus.INVITATION.getValue()) {
                    //*EventId* This message
                    String eventId = chat.getMessage().substring(1, chat.getMessage().indexOf("*",  1));
                    // replaceFirst strips the first asterisk-wrapped run of digits, so "*42*Join
                    // us" becomes "Join us".
                    String chatMessage = chat.getMessage().replaceFirst("\\*([0-9]+)\\*", "");

                    holder.message.setText(chatMessage);
                    // Tapping an invitation opens its event.
                    holder.message.setOnClickListener(v -> new CommonActivity(context).openFragment((FragmentActivity) context, ViewEventsDetailsFragment.newInstance(eventId), "EVENT_DETAILS"));

                } else {
                    // Setting a new click listener on each bind replaces the invitation handler
                    // that a recycled row may still hold.
                    holder.message.setText(chat.getMessage());
                    holder.message.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            TextView tv = (TextView) v;
                            // The ellipsize setting tells which state the text is in. Ellipsized
                            // means collapsed, so a tap expands it to at most 10 lines; otherwise
                            // it collapses back to two lines ending in an ellipsis.
                            if (tv.getEllipsize() != null) {
                                tv.setEllipsize(null);
                                tv.setMaxLines(10);
                            } else {
                                tv.setEllipsize(TextUtils.TruncateAt.END);
                                tv.setLines(2);
                                tv.setMaxLines(2);
                            }
                        }
                    });
                }


                holder.sender_id.setText(chat.getSenderId().toString());

                // Shows the numeric status, or clears the view when the status is null.
                holder.seen.setText(chat.getStatus() == null ? null : String.valueOf(chat.getStatus()));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView chat_id;
        public TextView seen;
        public TextView sender_id;
        public TextView message;
        public TextView room_id;
        public TextView message_date;
        public LinearLayout layChat;

        ViewHolder(View itemView) {
            super(itemView);
            layChat = itemView.findViewById(R.id.layChat);
            room_id = itemView.findViewById(R.id.txtChatRoomId);
            message = itemView.findViewById(R.id.txtChatMsg);
            message_date = itemView.findViewById(R.id.txtChatMsgDate);
            sender_id = itemView.findViewById(R.id.txtChatSenderId);
            chat_id = itemView.findViewById(R.id.txtChatId);
            seen = itemView.findViewById(R.id.txtChatSeen);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The absolute adapter position is reported to the listener, which does nothing when
            // none is set.
            if (mClickListener != null) mClickListener.onItemClick(view, getAbsoluteAdapterPosition());
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
