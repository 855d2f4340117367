/*
 * Lists incoming friend requests, each row with accept and reject buttons. Binding fills each row
 * from the friends list, and the request date uses Persian calendar names when the default
 * language contains "fa". A click first notifies an optional ItemClickListener, then the adapter
 * handles it. Accept runs on a new thread: it updates the request, shows a message, removes the
 * row on the UI thread, and stores the requester's reloaded user info locally. Reject updates the
 * request and removes the row from the calling thread. Any other click opens the requester's
 * profile. The casts require the context to be a DashboardActivity for accept and reject, and a
 * FragmentActivity for opening a profile.
 */
package com.taldadex.hamro.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.Hamro;
import com.taldadex.hamro.R;
import com.taldadex.hamro.UserProfileFragment;
import com.taldadex.hamro.data.model.Friend;
import com.taldadex.hamro.data.model.FriendshipStatus;
import com.taldadex.hamro.data.model.User;
import com.taldadex.hamro.data.model.UserDao;
import com.taldadex.hamro.services.UserServices;
import com.taldadex.hamro.utils.DateUtils;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//---------------------------------------- Friends Request Adapter -------------------------------------- //

public class FriendsRequestAdapter extends RecyclerView.Adapter<FriendsRequestAdapter.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list object, so add and the removals in
     * onClick change the caller's list too.
     */
    public List<Friend> friends = new ArrayList<>();
    /**
     * Helper built from the context. Service calls, messages and fragment opening all go through
     * it.
     */
    CommonActivity ca;
    Context context;
    private final LayoutInflater mInflater;
    /**
     * Stays null until setClickListener is called; onClick checks for null before using it.
     */
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public FriendsRequestAdapter(Context context, List<Friend> data) {
        this.mInflater = LayoutInflater.from(context);
        this.friends = data;
        this.context = context;
        ca = new CommonActivity(context);

    }

    RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // log exception
            Log.d("FriendsRequestAdapter", "Glide: " + e.getMessage());
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.friend_request_view, parent, false);
        return new ViewHolder(view);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its friendship id.
        return friends.get(position).getFriendship_id();
    }

    // method for adding data to recyclerview
    public void add(Friend f) {
        // Appends the friend and redraws every row.
        friends.add(f);
        notifyDataSetChanged();
    }

    // binds the data to the TextView in each row
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        Friend friend = friends.get(position);
        new CommonActivity(this.context);
        // Any default language whose code contains "fa" switches the date text to Persian month
        // name and year.
        Boolean isPersian = Locale.getDefault().getLanguage().toLowerCase().contains("fa");
        // Null entries are not bound.
        if (friend != null) {
            try {
                holder.friendName.setText(friend.getFirst_name() + " " + friend.getLast_name());
                holder.friendId.setText(String.valueOf(friend.getResponder_id()));
                if (isPersian) {
                    PersianCalendar pc = new PersianCalendar();
                    // The Persian calendar is set from the request date, so the row shows that
                    // date's Persian month and year after "از: ".
                    pc.setTime(friend.getRequest_date());
                    holder.friendshipRequestDate.setText("از: " + pc.getPersianMonthName() + " " + pc.getPersianYear());
                } else {
                    // Example output: "From: Mar 2021", formatted with the default locale.
                    holder.friendshipRequestDate.setText("From: " + new SimpleDateFormat("MMM yyyy").format(friend.getRequest_date()));
                }
                holder.friendshipId.setText(String.valueOf(friend.getFriendship_id()));
                // Location is only written when present and not containing "null". Otherwise the
                // row's location text is cleared.
                if (friend.getLocation() != null && !(friend.getLocation().contains("null"))) {
                    holder.friendLocation.setText(friend.getLocation());
                } else {
                    holder.friendLocation.setText("");
                }
                holder.friendshipRequestStatus.setText(FriendshipStatus.getName(friend.getRequest_status()));
                holder.gender.setText(friend.getGender() == null ? "" : (friend.getGender()).toString());
                if (friend.getAvatar() != null && !"null".equals(friend.getAvatar())) {
                    // The thumbnail URL uses the requester id and a Thumb path segment. Both
                    // branches fall back to the no-image drawable.
                    Glide
                            .with(context)
                            .load("https://www.photo-host.example/G/Pe/" + friend.getRequester_id() + "/Thumb/" + friend.getAvatar())
                            .listener(requestListener)
                            .error(Glide.with(holder.friendAvatar).load(R.drawable.ic_members_no_image))
                            .into(holder.friendAvatar);
                } else {
                    Glide
                            .with(context)
                            .load(R.drawable.ic_members_no_image)
                            .listener(requestListener)
                            .error(Glide.with(holder.friendAvatar).load(R.drawable.ic_members_no_image))
                            .into(holder.friendAvatar);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // Package-private, so only code in this package can register the listener.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        /**
         * Receives the clicked view and its absolute adapter position.
         */
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView gender;
        /**
         * accept and reject are child images. They and the whole row all send clicks to this
         * holder's onClick.
         */
        public ImageView friendAvatar, accept, reject;
        public TextView friendName;
        public TextView friendLocation;
        public TextView friendshipId;
        public TextView friendId;
        public TextView friendshipRequestDate;
        public TextView friendshipRequestStatus;

        ViewHolder(View itemView) {
            super(itemView);
            gender = itemView.findViewById(R.id.txtFriendGenderProfile);
            friendAvatar = itemView.findViewById(R.id.imgFriendRequestAvatar);
            friendName = itemView.findViewById(R.id.txtFriendNameProfile);
            friendLocation = itemView.findViewById(R.id.txtFriendLocationProfile);
            friendshipId = itemView.findViewById(R.id.txtFriendshipIdProfile);
            friendId = itemView.findViewById(R.id.txtFriendIdProfile);
            friendshipRequestDate = itemView.findViewById(R.id.txtFriendRequestDateProfile);
            friendshipRequestStatus = itemView.findViewById(R.id.txtFriendRequestStatusProfile);
            accept = itemView.findViewById(R.id.imgAcceptFriendRequest);
            reject = itemView.findViewById(R.id.imgRejectFriendRequest);
            this.reject.setOnClickListener(this);
            this.accept.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The external listener runs before the adapter's own handling, and it runs for every
            // kind of click.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAbsoluteAdapterPosition());
            Integer pos = getAbsoluteAdapterPosition();
            // The friend is taken from the position at click time. The same object is later passed
            // to friends.remove, which compares with equals.
            final Friend friend = friends.get(pos);

            try {
                // Decides which control was clicked by comparing view ids.
                if (view.getId() == accept.getId()) {
                    // accept friendship
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the new thread, so the request update, the user reload and
                            // the database writes don't block the UI thread.
                            UserServices us = new UserServices();
                            us.updateFriendshipRequest(friend.getFriendship_id().toString(), FriendshipStatus.ACCEPTED.getValue(), ca);
                            // Formats the friend's first name into the accepted-request string.
                            ca.showMessage(((DashboardActivity) context).findViewById(android.R.id.content), String.format(context.getString(R.string.friend_request_accepted), friend.getFirst_name()));
                            ((DashboardActivity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // List removal and notifyDataSetChanged are posted to the UI
                                    // thread because RecyclerView updates must happen there.
                                    friends.remove(friend);
                                    notifyDataSetChanged();
                                }
                            });
                            // After accepting, the requester's user info is reloaded and stored
                            // with lastChange set to now. Deleting before inserting replaces any
                            // stored row for that user.
                            User user = us.loadUserInfo(friend.getRequester_id().toString(),ca);
                            // Reached only after the row removal has been posted, so the list
                            // updates without waiting for the user reload and save.
                            UserDao userDao = Hamro.getDbConnection().userDao();
                            user.setLastChange(DateUtils.getNow());
                            userDao.delete(user);
                            userDao.insertUser(user);
                        }
                    }).start();
                } else if (view.getId() == reject.getId()) {
                    // reject friendship
                    UserServices us = new UserServices();
                    // Unlike accept, reject calls the service on the thread that delivered the
                    // click.
                    us.updateFriendshipRequest(friend.getFriendship_id().toString(), FriendshipStatus.REJECTED.getValue(), ca);
                    ca.showMessage(((DashboardActivity) context).findViewById(android.R.id.content), context.getString(R.string.friend_request_rejected));
                    ((DashboardActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            friends.remove(friend);
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    // load friend's profile
                    ca.openFragment((FragmentActivity) context, UserProfileFragment.newInstance(friend.getRequester_id().toString()), "USER_PROFILE");
                }
            } catch (Exception ex) {
                // Exceptions, including a failed cast of the context, are printed and the row
                // stays unchanged.
                ex.printStackTrace();
            }
        }
    }
}
