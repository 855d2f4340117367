/*
 * Shows a filterable list of friends where tapping a row toggles that friend's responder id in the
 * public invited list and shows or hides a selection marker. Rows are bound from filteredData,
 * which starts as the same list object as dataList. ItemFilter matches the constraint against each
 * friend's "first last" name, case-insensitively, and publishResults swaps filteredData and
 * redraws. The invited list is shared by binding, which sets each marker from it, and by row
 * clicks, which change it; callers read it to get the chosen ids.
 */
package com.taldadex.hamro.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldadex.hamro.R;
import com.taldadex.hamro.data.model.Friend;
import com.taldadex.hamro.data.model.FriendshipStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FriendsInvitationAdapter extends RecyclerView.Adapter<FriendsInvitationAdapter.ViewHolder> implements Filterable {
    /**
     * Responder ids of the selected friends. It starts empty, and a click adds an id only when it
     * is absent, so clicks never create duplicates.
     */
    public List<Long> invited;
    private final LayoutInflater mInflater;
    private final List<Friend> dataList;
    /**
     * The list actually displayed. Positions in binding, getItem and getItemCount all index this
     * list, not dataList.
     */
    private List<Friend> filteredData = null;
    /**
     * A single filter instance, handed out by getFilter on every call.
     */
    private final ItemFilter mFilter = new ItemFilter();

    private final Context mContext;

    // data is passed into the constructor
    public FriendsInvitationAdapter(Context context, List<Friend> data) {

        this.mInflater = LayoutInflater.from(context);
        // The full list. Filtering only reads it, so clearing the constraint can always restore
        // every friend.
        this.dataList = data;
        this.mContext = context;
        invited = new ArrayList<>();
        // Both fields hold the same list, so an unfiltered adapter shows every friend in the
        // caller's order.
        this.filteredData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.friend_view, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The position refers to the filtered list, so after filtering, position 0 is the first
        // match.
        Friend friend = filteredData.get(position);
        // Any exception while binding, such as a null date, is printed. The row keeps whatever was
        // set before the failure.
        try {
            holder.friendName.setText(friend.getFirst_name() + " " + friend.getLast_name());
            // onClick reads this text back and parses it as a Long, so it must hold only the
            // decimal responder id.
            holder.friendId.setText(String.valueOf(friend.getResponder_id()));
            // The selection marker follows invited, so a recycled row shows this friend's choice.
            holder.imgFriendAvatarSelected.setVisibility(invited.contains(friend.getResponder_id()) ? ImageView.VISIBLE : ImageView.INVISIBLE);
            // Formats with the default locale as abbreviated month and four-digit year, for
            // example "Since: Mar 2021".
            holder.friendshipRequestDate.setText("Since: " + new SimpleDateFormat("MMM yyyy").format(friend.getRequest_date()));
            holder.friendshipId.setText(String.valueOf(friend.getFriendship_id()));
            holder.friendLocation.setText(friend.getLocation());
            holder.friendshipRequestStatus.setText(FriendshipStatus.getName(friend.getRequest_status()));
            holder.gender.setText(friend.getGender() == null ? "" : (friend.getGender()).toString());
            friend.getResponder_id();
            // A null avatar or the literal text "null" loads the no-image drawable the row starts
            // with, so a recycled view does not keep another friend's image.
            if (friend.getAvatar() != null && !"null".equals(friend.getAvatar())) {
                // The avatar URL is built from the responder id and the avatar name. If the load
                // fails, the error request shows the person placeholder instead.
                Glide.with(mContext)
                        .load("https://www.photo-host.example/G/Pe/" + friend.getResponder_id() + "/" + friend.getAvatar())
                        .listener(requestListener)
                        .error(Glide.with(holder.friendAvatar).load(R.drawable.baseline_person_24))
                        .into(holder.friendAvatar);
            } else {
                Glide.with(mContext)
                        .load(R.drawable.ic_members_no_image)
                        .listener(requestListener)
                        .into(holder.friendAvatar);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * onClick reassigns imgFriendAvatarSelected from the clicked view, which is this holder's
         * own item view, so it refers to the same marker.
         */
        ImageView friendAvatar, imgFriendAvatarSelected;
        TextView friendName;
        TextView friendId;
        TextView friendshipRequestDate;
        TextView friendLocation;
        TextView friendshipRequestStatus, gender;
        TextView friendshipId;

        ViewHolder(View itemView) {
            super(itemView);
            friendAvatar = itemView.findViewById(R.id.imgFriendAvatarProfileFrag);
            imgFriendAvatarSelected = itemView.findViewById((R.id.imgFriendAvatarSelected));
            friendName = itemView.findViewById(R.id.txtFriendNameProfile);
            friendId = itemView.findViewById(R.id.txtFriendIdProfile);
            gender = itemView.findViewById(R.id.txtFriendGenderProfile);
            friendshipRequestDate = itemView.findViewById(R.id.txtFriendRequestDateProfile);
            friendshipId = itemView.findViewById(R.id.txtFriendshipIdProfile);
            friendLocation = itemView.findViewById(R.id.txtFriendLocationProfile);
            friendshipRequestStatus = itemView.findViewById(R.id.txtFriendRequestStatusProfile);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The id comes from the row's text rather than from the adapter position, so it is the
            // responder id written during binding.
            TextView textViewFriendId = view.findViewById(R.id.txtFriendIdProfile);
            Long responderId = Long.valueOf(textViewFriendId.getText().toString());
            imgFriendAvatarSelected = view.findViewById(R.id.imgFriendAvatarSelected);
            // responderId is a Long, so remove resolves to remove(Object) and deletes by value, not
            // by index. contains also compares by equals.
            if (invited.contains(responderId)) {
                invited.remove(responderId);
                imgFriendAvatarSelected.setVisibility(ImageView.INVISIBLE);
            } else {
                invited.add(responderId);
                imgFriendAvatarSelected.setVisibility(ImageView.VISIBLE);
            }
        }
    }

    // convenience method for getting data at click position
    Friend getItem(int id) {
        // The index is into the filtered list.
        return filteredData.get(id);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public int getItemCount() {
        // Uses the filtered size so that positions passed to onBindViewHolder stay inside
        // filteredData.
        return filteredData.size();
    }

    /**
     * One listener serves every avatar load and logs failures. Returning false from both callbacks
     * lets Glide set the drawable or run the error request itself.
     */
    RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // log exception
            Log.d("FriendsInvitationAdapter", "Glide: " + e.getMessage());
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing the constraint and each name makes "ALI" match "Ali Rahimi".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<Friend> list = dataList;

            int count = list.size();
            final ArrayList<Friend> nlist = new ArrayList<Friend>(count);

            // An empty constraint returns the whole dataList, so the list looks as it did before
            // filtering.
            if (filterString == null || filterString.length() == 0 || filterString == "") {
                filteredData = dataList;
                results.values = dataList;
                results.count = dataList.size();
                return results;
            } else {
                String filterableString;

                for (Friend contact : dataList) {
                    // Substring match on the joined name. For "Sara Khan" and constraint "ra k",
                    // "sara khan" contains "ra k", so she is kept.
                    filterableString = contact.getFirst_name() + " " + contact.getLast_name();
                    if (filterableString.toLowerCase().contains(filterString)) {
                        nlist.add(contact);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            filteredData = (ArrayList<Friend>) results.values;
            // Filter delivers results here on the main thread. The whole list is redrawn because
            // any number of rows may have changed.
            notifyDataSetChanged();
        }
    }
}
