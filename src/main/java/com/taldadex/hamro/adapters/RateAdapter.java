/*
 * Shows a list of ratings in a RecyclerView, one rate_view row per Rate, filling in the name,
 * rater id, gender, date, stars, comment and avatar. The date uses the Persian calendar when the
 * device language contains "fa". A click goes first to an optional ItemClickListener. After that,
 * the avatar opens the rater's profile, and the report icon asks for confirmation before opening a
 * violation report for that rating. Rows hold the rating id and rater id as view text, and click
 * handling reads those ids back from the views.
 */
package com.taldadex.hamro.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.DashboardActivity;
import com.taldadex.hamro.R;
import com.taldadex.hamro.ReportViolationActivity;
import com.taldadex.hamro.UserProfileFragment;
import com.taldadex.hamro.data.model.Rate;
import com.taldadex.hamro.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Rate recyclerView adapter
public class RateAdapter extends RecyclerView.Adapter<RateAdapter.ViewHolder> {

    /**
     * Only the three-argument constructor sets the inflater, and onCreateViewHolder uses it to
     * build every row.
     */
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * The constructor keeps the caller's list by reference, so add changes the same list the
     * caller holds.
     */
    List<Rate> rates = new ArrayList<>();
    Context context;
    FragmentActivity activity;
    AlertDialog.Builder builder;
    /**
     * Each click and each report replaces this with a new CommonActivity.
     */
    CommonActivity ca;

    // data is passed into the constructor
    public RateAdapter(Context context, List<Rate> data, FragmentActivity activity) {
        this.mInflater = LayoutInflater.from(context);
        this.rates = data;
        this.context = context;
        this.activity = activity;
    }
    public RateAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rate_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.rates.size();
    }

    @Override
    public long getItemId(int position) {
        // A row's id is the rating's own id, not its position in the list.
        return this.rates.get(position).getRatingId();
    }

    public void add(Rate rate) {
        rates.add(rate);
        // notifyDataSetChanged rebinds every visible row, not only the one just appended.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // bind with views
        Rate rate = rates.get(position);
        holder.rateByName.setText(rate.getUserName());
        // This text is the rater id that an avatar click later passes to UserProfileFragment, so
        // it must stay the bare id.
        holder.rateBy.setText(rate.getRateBy().toString());
        // A null gender clears the view instead of showing the text "null".
        holder.gender.setText(rate.getGender()==null?null:String.valueOf(rate.getGender()));
        // A default locale of "fa_IR" gives the language "fa" and a Persian date, while "en_US"
        // gives "en" and the slash-separated date.
        if (Locale.getDefault().getLanguage().toLowerCase().contains("fa")) {

            holder.rateDate.setText(DateUtils.getPersianDate(rate.getRateDate()));
        } else {
            holder.rateDate.setText(DateUtils.getPrettyDateSlash(rate.getRateDate()));

        }
        holder.rate.setRating(rate.getRate().floatValue());
        holder.comment.setText(rate.getComment());
        // The report dialog reads this text back and uses it as the reported object id.
        holder.ratingId.setText(rate.getRatingId().toString());
        holder.userId.setText(rate.getUserId().toString());
        // The server may send the literal text "null" as the avatar, so it is treated the same as
        // a missing avatar, which shows the no-image drawable.
        if (rate.getAvatar()!=null && !"null".equals(rate.getAvatar())) {
            // The remote path joins the rater id and the avatar name. If loading fails, the error
            // request puts the no-image drawable into the same view.
            Glide
                    .with(context)
                    .load("https://www.hamro-app.example/G/Pe/" + rate.getRateBy() + "/" + rate.getAvatar())
                    .listener(requestListener)
                    .error(Glide.with(holder.userAvatar).load(R.drawable.ic_members_no_image))
                    .into(holder.userAvatar);
        } else {
            Glide
                    .with(context)
                    .load(R.drawable.ic_members_no_image)
                    .listener(requestListener)
                    .into(holder.userAvatar);
        }

    }

    /**
     * All rows share one listener. It only logs failures, and both callbacks return false so Glide
     * itself sets the loaded image or the error image.
     */
    RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            // log exception
            Log.d("RateAdapter", "Glide: " + e.getMessage());
            return false; // important to return false so the error placeholder can be placed
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            return false;
        }
    };

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView userAvatar;
        TextView rateByName;
        TextView rateBy;
        TextView location;
        RatingBar rate;
        TextView gender;
        TextView rateDate;
        TextView comment;
        TextView ratingId;
        ImageView reportRate;

        TextView userId;

        ViewHolder(View itemView) {
            super(itemView);

            userAvatar = itemView.findViewById(R.id.imgRateUserAvatar);
            reportRate = itemView.findViewById(R.id.imgReportRate);
            rateByName = itemView.findViewById(R.id.txtRateUserName);
            rateBy = itemView.findViewById(R.id.txtRateBy);
            rate = itemView.findViewById(R.id.rtRateBy);
            gender = itemView.findViewById(R.id.txtRateGender);
            rateDate = itemView.findViewById(R.id.txtRateDate);
            comment = itemView.findViewById(R.id.txtRateComment);
            // toggle between the full comment and a two-line preview
            comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    // A non-null ellipsize marks the collapsed state. Expanding clears it and
                    // allows up to 10 lines.
                    if (tv.getEllipsize()!=null) {
                        tv.setEllipsize(null);
                        tv.setMaxLines(10);
                    } else {
                        tv.setEllipsize(TextUtils.TruncateAt.END);
                        tv.setLines(2);
                    }

                }
            });
            ratingId = itemView.findViewById(R.id.txtRateId);
            userId = itemView.findViewById(R.id.txtRateUserId);

            // The row, the report icon and the avatar share this holder's onClick, which tells
            // them apart by view id.
            itemView.setOnClickListener(this);
            reportRate.setOnClickListener(this);
            userAvatar.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // When an external listener is set, it is called on every click before the built-in
            // profile and report handling.
            if (mClickListener != null) mClickListener.onItemClick(view, getBindingAdapterPosition());
            ca = new CommonActivity(context);
            if (view.getId()==R.id.imgRateUserAvatar || view.getId()==R.id.txtRateUserName) {
                // The profile opens through the hosting activity under the tag
                // "USER_PROFILE_RATE", using the rater id shown in the row.
                ca.openFragment(activity, UserProfileFragment.newInstance(rateBy.getText().toString()),"USER_PROFILE_RATE");
            }
            if (view.getId()==R.id.imgReportRate) {
                reportUser(view,this.ratingId.getText().toString());
            }
        }

        private void reportUser(View view, String  rateId) {
            ca = new CommonActivity(context);
            // Reporting needs a first name, last name and location in the stored user data. If any
            // lookup returns null, the user is sent to update the profile and no dialog appears.
            if (ca.getUserData("FirstName","")==null || ca.getUserData("LastName","")==null || ca.getUserData("Location","")==null) {
                ca.updateProfile((DashboardActivity) context);
                return;
            }
            // The context is cast to DashboardActivity here and below, so reporting works only
            // when the adapter was built with that activity as its context.
            builder = new AlertDialog.Builder((DashboardActivity) context , R.style.AlertDialogCustom);
            builder.setTitle(context.getString(R.string.report_violation));
            builder.setMessage(context.getString(R.string.are_you_sure));
            builder.setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Confirming closes the dialog and starts the report screen with the rating id
                    // and the object type "Rate".
                    Intent intent = new Intent((DashboardActivity) context, ReportViolationActivity.class);
                    intent.putExtra("OBJECT_ID", rateId);
                    intent.putExtra("OBJECT_NAME", "Rate");
                    ((DashboardActivity) context).startActivity(intent);
                }
            });

            builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();

            // The button colors are set on the dialog's buttons after show().
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.primaryTextColor));
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.primaryTextColor));
        }
    }


    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // The method is package-private, so only code in this package can register the listener.
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
