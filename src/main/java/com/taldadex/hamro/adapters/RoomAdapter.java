/*
 * Lists chat rooms in a RecyclerView, one room_view row per UserRoom, showing the other
 * participant's name, id and avatar, plus the latest message, its time and the room status. Each
 * bind also queries the local chat database on a new thread. When the room has unread chats, it
 * then enlarges the message and changes the background, on the UI thread of Hamro.activeActivity.
 * Tapping a row calls the optional ItemClickListener and then opens a ChatFragment for that room
 * through the DashboardActivity given as context.
 */
package com.taldadex.hamro.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldadex.hamro.ChatFragment;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.Hamro;
import com.taldadex.hamro.R;
import com.taldadex.hamro.data.model.AttendStatus;
import com.taldadex.hamro.data.model.ChatStatus;
import com.taldadex.hamro.data.model.ChatsDao;
import com.taldadex.hamro.data.model.UserRoom;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Room recyclerView adapter
public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * This list is public and is the caller's own list kept by reference, so outside changes show
     * up on the next bind.
     */
    public List<UserRoom> rooms = new ArrayList<>();
    Context context;
    FragmentManager fm;
    /**
     * Created once in the constructor and used by row clicks to read the current user id and open
     * the chat.
     */
    CommonActivity ca;

    // data is passed into the constructor
    public RoomAdapter(Context context, List<UserRoom> data, FragmentManager fm) {
        this.mInflater = LayoutInflater.from(context);
        this.rooms = data;
        this.context = context;
        this.fm = fm;
        ca = new CommonActivity(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.room_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.rooms.size();
    }


    /**
     * The argument is a list index, not a room id.
     */
    UserRoom getItem(int id) {
        return rooms.get(id);
    }

    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    @Override
    public long getItemId(int position) {
        // A row's id is the room's id, not its position in the list.
        return this.rooms.get(position).getRoomId();
    }

    public void add(UserRoom room) {
        rooms.add(room);
        // notifyDataSetChanged rebinds every visible row, and each rebind starts another database
        // thread.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (rooms.size()<1) return;
        // The current user id is parsed to a Long and compared with the room's participants using
        // equals.
        final Long userId = Long.valueOf(new CommonActivity(context).getUserId_2());
        final ChatsDao chatDao = Hamro.getDbConnection().chatsDao();
        // bind with views
        final UserRoom room = rooms.get(position);
        if (room==null) return;
        try {
            holder.user_name.setText(room.getUserName());
            // If the current user is 5 and the room has user1 5 and user2 9, the row shows 9; if
            // the current user is 9, it shows 5. A click later passes this text as the chat peer.
            holder.user2.setText(userId.equals(room.getUser1()) ? room.getUser2().toString() : room.getUser1().toString());
            holder.gender.setText(String.valueOf(room.getGender()));
            if (Locale.getDefault().getLanguage().toLowerCase().contains("fa")) {
                PersianCalendar pdate = new PersianCalendar();//initiate current date
                pdate.setTime(room.getMessageDate());
                // The Persian form is the day number, a space, the month name, then the time, for
                // example "3 <month> 14:05".
                holder.messageDate.setText(pdate.getPersianDay() + " " + pdate.getPersianMonthName() + new SimpleDateFormat(" HH:mm").format(room.getMessageDate()));
            } else {
                // Otherwise the output is "dd MMM" followed by " HH:mm" in the default locale, for
                // example "03 Jan 14:05".
                holder.messageDate.setText(new SimpleDateFormat("dd MMM").format(room.getMessageDate()) + new SimpleDateFormat(" HH:mm").format(room.getMessageDate()));

            }
            //regex to remove =>  *1* or *0*
            holder.message.setText(room.getMessage().replaceFirst("\\*([0-9]+)\\*", ""));
            holder.room_id.setText(room.getRoomId().toString());
            // The status view shows the AttendStatus name for the room's status code.
            holder.status.setText(AttendStatus.getName(room.getStatus()));

            // The literal text "null" counts as a missing avatar, the same as a real null.
            if (room.getAvatar() != null && !"null".equals(room.getAvatar())) {
                // The thumbnail path uses the other participant's id, chosen the same way as the
                // user2 text, plus the avatar name under Thumb. A failed load falls back to the
                // no-image drawable.
                Glide
                        .with(context)
                        .load("https://www.hamro-app.example/G/Pe/" + (room.getUser1().equals(userId) ? room.getUser2() : room.getUser1()) + "/Thumb/" + room.getAvatar())
                        .listener(requestListener)
                        .error(Glide.with(holder.roomAvatar).load(R.drawable.ic_members_no_image))
                        .into(holder.roomAvatar);
            } else {
                Glide
                        .with(context)
                        .load(R.drawable.ic_members_no_image)
                        .listener(requestListener)
                        .into(holder.roomAvatar);
            }

            // highlight rooms that have unread messages in the local database
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Runs on a worker thread. While the room's latest chat is still ACCEPTED
                    // (delivered, not opened), it counts the partner's chats of the room.
                    final Long unreadMsgCount = ChatStatus.ACCEPTED.getValue().equals(room.getStatus()) ? chatDao.loadUnreadChats(room.getRoomId().intValue(), userId) : 0L;
                    // The UI is updated through the active activity; if none is set, or the row
                    // has since been bound to another room, the row keeps the style it has.
                    if (Hamro.activeActivity != null) Hamro.activeActivity.runOnUiThread(() -> {
                        if (!room.getRoomId().toString().equals(holder.room_id.getText().toString())) return;
                        // A null or zero count takes the normal style. Both branches set every
                        // style value, so a recycled row never keeps another room's unread look.
                        // Only the text size (16 or 12 sp) and the background differ.
                        if (unreadMsgCount!=null && unreadMsgCount>0) {
                            holder.message.setTextColor(context.getResources().getColor(R.color.primaryColor));
                            holder.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                            holder.itemView.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_rect_back_unread, null));
                        } else {
                            holder.message.setTextColor(context.getResources().getColor(R.color.primaryColor));
                            holder.message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                            holder.itemView.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_rect_back, null));
                        }
                    });
                }
            }).start();

        } catch(Exception e) {
            // Any exception while binding, such as a null message, is printed. The rest of the row
            // then keeps whatever a previous bind set.
            e.printStackTrace();
        }
    }
    
    /**
     * All rows share one listener. It only logs failures, and returning false from both callbacks
     * lets Glide place the image or the error drawable.
     */
    RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // log exception
            Log.d("RoomAdapter","Glide: " + e.getMessage());
            return false; // important to return false so the error placeholder can be placed
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView roomAvatar;
        public TextView user_name;
        public TextView user1;
        public TextView user2;
        public TextView gender;
        public TextView messageDate;
        public TextView message;
        public TextView location;
        public TextView status;
        public TextView unseen;
        public TextView room_id;



        ViewHolder(View itemView) {
            super(itemView);
            roomAvatar = itemView.findViewById(R.id.imgRoomAvatar);
            user_name = itemView.findViewById(R.id.txtRoomName);
            // user1 and user2 both look up txtRoomUserId, so both fields refer to the one view
            // that bind fills with the other participant's id.
            user1 = itemView.findViewById(R.id.txtRoomUserId);
            user2 = itemView.findViewById(R.id.txtRoomUserId);
            gender = itemView.findViewById(R.id.txtRoomGender);
            messageDate = itemView.findViewById(R.id.txtRoomMessageDate);
            message = itemView.findViewById(R.id.txtRoomMessage);
            location = itemView.findViewById(R.id.txtRoomLocation);
            status = itemView.findViewById(R.id.txtRoomStatus);
            unseen = itemView.findViewById(R.id.txtRoomUnseen);
            room_id = itemView.findViewById(R.id.txtRoomId);


            roomAvatar.setOnClickListener(this);

            // The avatar and the whole row share this holder's onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // When an external listener is set, it gets the absolute position before the chat
            // opens.
            if (mClickListener != null) mClickListener.onItemClick(view, this.getAbsoluteAdapterPosition());
            final Integer position = this.getAbsoluteAdapterPosition();
            // The room is looked up by that same position in the current list.
            final UserRoom room = rooms.get(position);
            // The context must be a DashboardActivity. The chat opens under the tag "OPEN_CHAT".
            // The chat's peer is the other participant that the row shows.
            ca.openFragment((DashboardActivity) context, ChatFragment.newInstance(ca.getUserId_2(), room.getRoomId().toString(), user2.getText().toString(), null, room.getUserName(), room.getAvatar()), "OPEN_CHAT");
        }
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
