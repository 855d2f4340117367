/*
 * Lists place search results held as JSON objects, each row showing title, address, type, class
 * and latitude and longitude, with an icon picked from the class. onBindViewHolder reads the
 * fields from each object and takes the coordinates from the nested geometry. Taps on a row go to
 * the View.OnClickListener passed into the constructor. getItem gives the JSON object at a
 * position.
 */
package com.taldadex.hamro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldadex.hamro.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomSearchAdapter extends RecyclerView.Adapter<CustomSearchAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    /**
     * Kept as the caller's list; the adapter only reads it and never adds or removes items.
     */
    private final List<JSONObject> dataList;
    private final Context mContext;
    /**
     * Set on every row view by the ViewHolder constructor, so it receives the tapped row view but
     * not a position.
     */
    private final View.OnClickListener onClickListener;
    /**
     * Called only from ViewHolder.onClick, which passes the tapped view and its adapter position.
     */
    private ItemClickListener mClickListener;
    // data is passed into the constructor
    public CustomSearchAdapter(Context context, List<JSONObject> data, View.OnClickListener onClickListener) {
        this.mInflater = LayoutInflater.from(context);
        this.dataList = data;
        this.mContext = context;
        this.onClickListener = onClickListener;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.places_view, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        JSONObject placeJSON =  dataList.get(position);
        try{
            // getString throws if a key is missing; the catch below then leaves the remaining
            // fields as they were from this holder's earlier binding.
            String placeType = placeJSON.getString("type");
            String fClass = placeJSON.getString("fclass");
            viewHolder.txtPlaceTitle.setText(placeJSON.getString("title"));
            viewHolder.txtPlaceAddress.setText(placeJSON.getString("address"));
            viewHolder.txtPlaceType.setText(placeType);
            viewHolder.txtfClass.setText(placeJSON.getString("fclass"));
            JSONObject geometry = placeJSON.getJSONObject("geom");
            // The coordinates array is read as longitude first and latitude second: [10.5, 20.25]
            // shows latitude 20.25 and longitude 10.5. If "coordinates" is not an array, the cast
            // fails and the catch below handles it.
            JSONArray coordinates =  (JSONArray) geometry.get("coordinates");
            viewHolder.txtPlacelat.setText(String.valueOf(coordinates.getDouble(1)));
            viewHolder.txtPlacelong.setText(String.valueOf(coordinates.getDouble(0)));
            // Class values are matched exactly and are case-sensitive, so each one must match the
            // case label as written; any other value, such as "bank", gets the default marker
            // icon.
            switch (fClass) {
                case "park" :
                    viewHolder.imgPlaceType.setImageResource(R.drawable.park);
                    break;
                case "hall" :
                    viewHolder.imgPlaceType.setImageResource(R.drawable.hall);
                    break;
                case "sports_centre" :
                    viewHolder.imgPlaceType.setImageResource(R.drawable.sport);
                    break;
                case "restaurant" :
                    viewHolder.imgPlaceType.setImageResource(R.drawable.resturant);
                    break;
                case "swimming_pool" :
                    viewHolder.imgPlaceType.setImageResource(R.drawable.pool);
                    break;
                case "parking" :
                    viewHolder.imgPlaceType.setImageResource(R.drawable.parking);
                    break;
                case "cinema" :
                    viewHolder.imgPlaceType.setImageResource(R.drawable.cinema);
                    break;
                case "hotel" :
                    viewHolder.imgPlaceType.setImageResource(R.drawable.hotel);
                    break;
                case "cofee" :
                    viewHolder.imgPlaceType.setImageResource(R.drawable.cofee);
                    break;
                case "square" :
                    viewHolder.imgPlaceType.setImageResource(R.drawable.street);
                    break;
                case "library" :
                    viewHolder.imgPlaceType.setImageResource(R.drawable.library);
                    break;
                case "museum" :
                    viewHolder.imgPlaceType.setImageResource(R.drawable.musuem);
                    break;
                case "department_store_and_mall" :
                    viewHolder.imgPlaceType.setImageResource(R.drawable.mall);
                    break;
                default :
                    viewHolder.imgPlaceType.setImageResource(R.drawable.mapbox_marker_icon_default);
                    break;
            }


        }catch (Exception exp){
            exp.printStackTrace();
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Counts the caller's list as it is now, so the caller must notify the adapter after
        // changing it.
        return dataList.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtPlacelong;
        TextView txtPlacelat;
        TextView txtPlaceType;
        TextView txtfClass;
        TextView txtPlaceAddress;
        TextView txtPlaceTitle;
        ImageView imgPlaceType;

        ViewHolder(View itemView) {
            super(itemView);

            txtPlacelong   = itemView.findViewById(R.id.txtPlaceLng);
            txtPlacelat    = itemView.findViewById(R.id.txtPlaceLat);
            txtPlaceType   = itemView.findViewById(R.id.txtPlaceType);
            txtfClass      = itemView.findViewById(R.id.txtfClass);
            txtPlaceAddress = itemView.findViewById(R.id.txtPlaceAddress);
            txtPlaceTitle      = itemView.findViewById(R.id.txtPlaceTitle);
            imgPlaceType    = itemView.findViewById(R.id.imgPlaceType);
            // Row taps are sent to the constructor's listener, and the listener can find which
            // place was tapped from the row's bound text views.
            itemView.setOnClickListener(onClickListener);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                // Forwards the tap with the holder's current adapter position, which can be passed
                // to getItem.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }


    }

    // convenience method for getting data at click position
    JSONObject getItem(int id) {
        // Returns the object stored at that index and throws if the index is outside the list.
        return dataList.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // Package-private, so only code in this package can register the listener.
        mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        /**
         * Gets the tapped view and its position in the adapter's list.
         */
        void onItemClick(View view, int position);
    }
}
