/*
 * Binds Friend records to rows inflated from the friend_view layout and opens a user profile when
 * a row is tapped. Each bind fills the name, the hidden responder and friendship ids, a "since"
 * date in Persian or default-locale form, the location, the status name, the gender and a
 * Glide-loaded avatar, all inside one try block. A tap notifies the optional ItemClickListener,
 * then reads the responder id back from the row and opens UserProfileFragment through
 * CommonActivity.openFragment. The click handler casts the constructor's context to
 * FragmentActivity, so the adapter must be built with one.
 */
package com.taldadex.hamro.adapters;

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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.R;
import com.taldadex.hamro.UserProfileFragment;
import com.taldadex.hamro.data.model.Friend;
import com.taldadex.hamro.data.model.FriendshipStatus;

import ir.hamsaa.persiandatepicker.util.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {

    List<Friend> friends = new ArrayList<>();
    Context context;
    /**
     * Created once from the adapter's context and used by onClick to open the profile fragment.
     */
    CommonActivity ca;
    FragmentManager fm;

    public FriendsAdapter(Context context, FragmentManager fm, List<Friend> data) {
        this.mInflater = LayoutInflater.from(context);
        this.friends = data;
        this.context = context;
        this.fm = fm;
        this.ca = new CommonActivity(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.friend_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    @Override
    public long getItemId(int position) {
        // The friendship id serves as the item id; RecyclerView consults it only when stable ids
        // are enabled on the adapter.
        return friends.get(position).getFriendship_id();
    }

    /**
     * Appends to the list shared with the caller and rebinds every row, since no finer change
     * notification is sent.
     */
    public void add(Friend friend){
        friends.add(friend);
        notifyDataSetChanged();
    }

    RequestListener<Drawable> requestListener = new RequestListener<Drawable>()  {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // Returning false lets Glide apply the error drawable after the failure is logged.
            Log.d("FriendsAdapter", "Glide: " + e.getMessage());
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Friend friend = friends.get(position);
        Boolean loadFarsi = false;
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        if(lang.contains("fa"))
            loadFarsi = true;

        if(friend != null) {
            try
            {
                holder.friendName.setText(friend.getFirst_name() + " " + friend.getLast_name());
                // The responder id is stored in a row view so that onClick can read it back to
                // open the right profile.
                holder.friendId.setText(String.valueOf(friend.getResponder_id()));

                if (loadFarsi == true)
                {
                    PersianCalendar persianCalendarStart = new PersianCalendar();
                    persianCalendarStart.setTime(friend.getRequest_date());
                    // In Farsi mode only the Persian month name and year are shown, after a Farsi
                    // prefix.
                    holder.friendshipRequestDate.setText("از: " + persianCalendarStart.getPersianMonthName() + " " + persianCalendarStart.getPersianYear());
                }
                else
                {
                    // Otherwise the request date is formatted as "MMM yyyy" in the default locale,
                    // after "Since: ".
                    holder.friendshipRequestDate.setText("Since: " + new SimpleDateFormat("MMM yyyy").format(friend.getRequest_date()));
                }
                holder.friendshipId.setText(String.valueOf(friend.getFriendship_id()));
                // A location containing the text "null" anywhere is treated as missing, and the
                // location text is cleared.
                if(friend.getLocation() != null && !friend.getLocation().contains("null"))
                    holder.friendLocation.setText(friend.getLocation());
                else
                    holder.friendLocation.setText("");
                // The numeric request status is turned into display text by
                // FriendshipStatus.getName.
                holder.friendshipRequestStatus.setText(FriendshipStatus.getName(friend.getRequest_status()));
                // A missing gender shows as empty text instead of "null".
                holder.gender.setText(((friend.getGender() == null) ? "" : friend.getGender().toString()));
                // Thumbnails are fetched by responder id and avatar file name, with the no-image
                // drawable shown on failure or when there is no avatar.
                if (friend.getAvatar() != null && !("null".equals(friend.getAvatar()))) {
                    // The thumbnail path is built from the responder id and the avatar file name;
                    // if the load fails, the no-image drawable is loaded through the error
                    // request.
                    Glide.with(context)
                            .load("https://www.media-host.example/G/Pe/" + friend.getResponder_id() + "/Thumb/" + friend.getAvatar())
                            .listener(requestListener)
                            .error(Glide.with(holder.friendAvatar).load(R.drawable.ic_members_no_image))
                            .into(holder.friendAvatar);
                } else {
                    // Without an avatar, the no-image drawable is loaded directly, which also
                    // replaces any image left in a recycled row.
                    Glide.with(context)
                            .load(R.drawable.ic_members_no_image)
                            .listener(requestListener)
                            .into(holder.friendAvatar);
                }
            }
            catch(Exception e){
                // Any exception during binding is only printed, so the row keeps whatever fields
                // were set before the failure.
                e.printStackTrace();
            }
        }
    }

        private final LayoutInflater mInflater;
        private ItemClickListener mClickListener;

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView friendshipRequestStatus;
            TextView friendLocation;
            TextView friendshipRequestDate;
            TextView friendshipId;
            TextView friendId;
            ImageView friendAvatar;
            TextView friendName;
            TextView gender;


            ViewHolder(View itemView) {
                super(itemView);
                gender =  itemView.findViewById(R.id.txtFriendGenderProfile);
                friendAvatar =  itemView.findViewById(R.id.imgFriendAvatarProfileFrag);
                friendName =itemView.findViewById(R.id.txtFriendNameProfile);
                friendLocation =  itemView.findViewById(R.id.txtFriendLocationProfile);
                friendshipId =  itemView.findViewById(R.id.txtFriendshipIdProfile);
                friendId =  itemView.findViewById(R.id.txtFriendIdProfile);
                friendshipRequestDate =  itemView.findViewById(R.id.txtFriendRequestDateProfile);
                friendshipRequestStatus =  itemView.findViewById(R.id.txtFriendRequestStatusProfile);
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View view) {
                // The listener is notified first, and the profile then opens whether or not a
                // listener is set.
                if (mClickListener != null) mClickListener.onItemClick(view, getBindingAdapterPosition());
                TextView friendId = view.findViewById(R.id.txtFriendIdProfile);
                Fragment profileFragment = UserProfileFragment.newInstance(friendId.getText().toString());
                // The cast requires the adapter's context to be a FragmentActivity; the fragment
                // is opened under the tag "USER_PROFILE".
                ca.openFragment((FragmentActivity) context, profileFragment, "USER_PROFILE");
            }
        }

        void setClickListener(ItemClickListener itemClickListener) {
            this.mClickListener = itemClickListener;
        }

        public interface ItemClickListener {
            void onItemClick(View view, int position);
        }
    }
