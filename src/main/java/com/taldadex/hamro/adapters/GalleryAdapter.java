/*
 * Shows a user's photo gallery as thumbnails loaded from remote URLs. If the gallery's userId
 * equals the signed-in id from ca.getUserId_2(), position 0 becomes an add-photo tile with its own
 * background and click behavior. Binding writes each row's position into a text view, and onClick
 * reads that text back to choose which MyFile to show in ImageDialog.
 */
package com.taldadex.hamro.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.taldadex.hamro.AddPhotoToProfileActivity;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.ImageDialog;
import com.taldadex.hamro.MyFile;
import com.taldadex.hamro.R;
import com.taldadex.hamro.data.model.GalleryStatus;
import com.taldadex.hamro.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

//---------------------------------------- Gallery Adapter -------------------------------------- //
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * The caller's list object replaces this initial list in the constructor, so add changes the
     * caller's list.
     */
    List<MyFile> images = new ArrayList<>();
    CommonActivity ca;
    /**
     * The owner of the gallery shown. Comparing it with the signed-in id decides the add-photo
     * behavior.
     */
    String userId;
    /**
     * Used to show ImageDialog when an item is clicked.
     */
    FragmentManager fm;
    Context context;
    private final LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public GalleryAdapter(Context context, List<MyFile> data, FragmentManager fm, String userId) {
        this.mInflater = LayoutInflater.from(context);
        this.images = data;
        this.context = context;
        this.fm = fm;
        this.userId = userId;
        this.ca = new CommonActivity(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.gallery_view, parent, false);
        return new ViewHolder(view);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is the file's id.
        return images.get(position).getId();
    }

    // method for adding data to recyclerview
    public void add(MyFile image) {
        // Appends the image and redraws the whole grid.
        images.add(image);
        notifyDataSetChanged();
    }

    // binds the data to the TextView in each row
    @SuppressLint("SimpleDateFormat")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        MyFile image = this.images.get(position);

        // Entries that are null or have a null id skip data binding, but they still get the
        // background handling below.
        if (image != null && image.getId() != null) {
            try {
                holder.galleryId.setText(image.getId().toString());
                holder.galleryUserId.setText(image.getCreatedBy().toString());
                holder.galleryCaption.setText(image.getCaption());
                holder.galleryCreatedOn.setText(DateUtils.getPrettyDate(image.getCreatedOn()));
                holder.galleryName.setText(String.valueOf(image.getName()));
                // A missing or unknown status gives no name.
                holder.galleryStatus.setText(GalleryStatus.getName(image.getStatus()));
                // Stores the position as text; onClick parses it back to index images.
                holder.galleryPos.setText(String.valueOf(position));
                // The thumbnail URL is built from the creator's id and the file name. A failed
                // load shows the no-image drawable.
                Glide
                        .with(context)
                        .load("https://www.photo-host.example/G/Pe/" + image.getCreatedBy().toString() + "/Thumb/" + image.getName())
                        .error(Glide.with(holder.imgGallery).load(R.drawable.ic_members_no_image))
                        .into(holder.imgGallery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only row 0 of the signed-in user's own gallery gets the add-image background. Every
        // other row clears it, so a recycled view doesn't carry it over.
        if (ca.getUserId_2().equals(this.userId) && position == 0) {
            holder.imgGallery.setBackground(context.getResources().getDrawable(R.drawable.ic_add_image));
        } else {
            holder.imgGallery.setBackground(null);
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // Package-private, so only code in this package can set the listener.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imgGallery;
        TextView galleryName;
        TextView galleryId;
        TextView galleryUserId;
        TextView galleryStatus;
        TextView galleryCreatedOn;
        TextView galleryCaption;
        TextView galleryPos;

        ViewHolder(View itemView) {
            super(itemView);
            imgGallery = itemView.findViewById(R.id.imgGallery);
            galleryName = itemView.findViewById(R.id.txtGalleryName);
            galleryUserId = itemView.findViewById(R.id.txtGalleryUserId);
            galleryId = itemView.findViewById(R.id.txtGalleryId);
            galleryCreatedOn = itemView.findViewById(R.id.txtGalleryCreatedOn);
            galleryStatus = itemView.findViewById(R.id.txtGalleryStatus);
            galleryCaption = itemView.findViewById(R.id.txtGalleryCaption);
            galleryPos = itemView.findViewById(R.id.txtGalleryPos);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The external listener is told first, with the binding position.
            if (mClickListener != null) mClickListener.onItemClick(view, getBindingAdapterPosition());
            TextView pos = view.findViewById(R.id.txtGalleryPos);
            // In another user's gallery, every item opens in ImageDialog.
            if (!ca.getUserId_2().equals(userId)) {
                ImageDialog.display(fm, images.get(Integer.valueOf(pos.getText().toString())), userId);
            } else {
                // In the user's own gallery, positions above 0 open the dialog. Position 0 opens
                // the add-photo screen, which is also the only item when the list has one entry.
                if (images.size() > 1 && this.getBindingAdapterPosition() > 0) {
                    ImageDialog.display(fm, images.get(Integer.valueOf(pos.getText().toString())), userId);
                } else {
                    // own gallery: the first item opens the add-photo screen
                    Intent intent = new Intent(context, AddPhotoToProfileActivity.class);
                    // Passes the signed-in user's id and the SOURCE value "USER" to the add-photo
                    // screen.
                    intent.putExtra("USER_ID", (new CommonActivity(context)).getUserId_2());
                    intent.putExtra("SOURCE", "USER");
                    context.startActivity(intent);
                }
            }
        }
    }
}
