/*
 * Shows a list of cities as rows with a check icon and lets the user pick at most one of them.
 * onBindViewHolder copies each city's name, ids and status into the row and picks the icon and
 * text colour from the status. A tap on a row reads the status back from that row's status text,
 * updates the shared city list, records the pick in selectedCity and rebinds every row. Any
 * registered ItemClickListener is told about the tap before the list changes.
 */
package com.taldadex.hamro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldadex.hamro.CommonActivity;
import com.taldadex.hamro.R;
import com.taldadex.hamro.data.model.City;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    /**
     * Replaced by the constructor with the caller's own list object, so add() and the status
     * changes made on tap are visible to the caller too.
     */
    List<City> cities = new ArrayList<>();
    Context context;
    CommonActivity ca;
    FragmentManager fragmentManager;
    String callerFragment;
    private ItemClickListener mClickListener;
    /**
     * Holds the city whose status was last set to 1 by a tap, and is null when that city is tapped
     * again; callers read it to learn the current pick.
     */
    public City selectedCity = null;
    // data is passed into the constructor
    public CityAdapter(Context context, List<City> data, FragmentManager fragmentManager, String callerFragment) {
        this.mInflater = LayoutInflater.from(context);
        this.cities = data;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.callerFragment = callerFragment;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.city_view, parent, false);
        return new ViewHolder(view);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public long getItemId(int position){
        // Uses the city id as the row id, so each id should be unique if stable ids are turned on.
        return cities.get(position).getCity_id();
    }

    public void add(City city){
        cities.add(city);
        // Rebinds every row, not just the new one, so the new city shows at the end of the list.
        notifyDataSetChanged();
    }
    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        City city = cities.get(position);
        Boolean isPersian = Locale.getDefault().getLanguage().toLowerCase().contains("fa");
        Long userId = 0L;
        if(cities.size()<1)
            return;
        // A new CommonActivity helper is built from the adapter's context on each bind, and the
        // value from getUserId_2 is turned into a Long.
        ca = new CommonActivity(this.context);
        userId = Long.valueOf(ca.getUserId_2());
        if (city == null){
            return;
        }else{
            try {
                viewHolder.city_name.setText(city.getCity_name());
                // The status is written as text here because the tap handler reads it back from
                // this TextView to decide whether to check or uncheck the row.
                viewHolder.status.setText(String.valueOf(city.getStatus()));
                viewHolder.city_id.setText(city.getCity_id().toString());
                viewHolder.province_id.setText(city.getProvince_id().toString());
                // Any status other than "0" shows the checked icon and the primary colour; for
                // example status 1 is drawn as checked and status 0 as unchecked.
                if(String.valueOf(city.getStatus())!= null && !String.valueOf(city.getStatus()).equals("0")){
                    viewHolder.selectAvatar.setImageResource(R.drawable.ic_checked);
                    viewHolder.city_name.setTextColor(context.getResources().getColor(R.color.primaryColor));
                }
                else {
                    viewHolder.selectAvatar.setImageResource(R.drawable.ic_uncheck);
                    viewHolder.city_name.setTextColor(context.getResources().getColor(R.color.primaryTextColor));
                }

            }catch (Exception exp){
                // Any exception while filling the row, such as a null id, is printed, and the row
                // keeps whatever had been set before the failure.
                exp.printStackTrace();
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView selectAvatar;
        TextView city_name;
        TextView city_id;
        TextView province_id;
        TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            selectAvatar = itemView.findViewById(R.id.imgCityAvatar);
            city_name = itemView.findViewById(R.id.txtCityName);
            city_id = itemView.findViewById(R.id.txtCityId);
            province_id = itemView.findViewById(R.id.txtProvinceId);
            status = itemView.findViewById(R.id.txtCityStatus);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // This position indexes the adapter's list, and it is used both for the callback and
            // for picking the city to change.
            int cPosition = getAbsoluteAdapterPosition();
            if (mClickListener != null) {
                // The external listener runs before the status is changed, so it sees the
                // selection as it was before the tap.
                mClickListener.onItemClick(view, cPosition);
            }
            // Looked up from the tapped view, so the status checked below is the text bound by
            // onBindViewHolder and not read from the model.
            TextView txtCItyStatus = view.findViewById(R.id.txtCityStatus);
            TextView txtCName = view.findViewById(R.id.txtCityName);
            ImageView imgCheck = view.findViewById(R.id.imgCityAvatar);
            // only one city can be selected at a time
            if(txtCItyStatus.getText().toString().equals("0")){
                // Clears every city before marking the tapped one. For example, with A at 1 and B
                // at 0, tapping B sets both to 0, then B to 1, and after the rebind only B is
                // checked.
                for (City city: cities) {
                    city.setStatus(0);
                }
                cities.get(cPosition).setStatus(1);
                selectedCity = cities.get(cPosition);
                CityAdapter.this.notifyDataSetChanged();
            }
            else {
                // Tapping the checked row unchecks it, which leaves no city selected.
                cities.get(cPosition).setStatus(0);
                CityAdapter.this.notifyDataSetChanged();
                selectedCity = null;
            }
        }

    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // Package-private, so only code in this package can register the listener.
        mClickListener = itemClickListener;
    }
}
