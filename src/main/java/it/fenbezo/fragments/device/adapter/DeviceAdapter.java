/*
 * Binds the device list to RecyclerView rows, each showing a fixed device image and the device's
 * name. The list starts empty and is replaced as a whole by updateData. Tapping a name calls back
 * into the owning DeviceFragment's loadFileFragment with that device's id and name.
 */
package it.fenbezo.fragments.device.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import it.fenbezo.R;
import it.fenbezo.fragments.device.DeviceFragment;
import it.fenbezo.model.http.response.getDeviceList.Devices;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.VH> {

    /**
     * Starts empty, so getItemCount returns 0 until the first updateData.
     */
    private List<Devices> data = new ArrayList<>();
    private DeviceFragment deviceFragment;

    /**
     * Set from the parent in onCreateViewHolder and used by every holder's Glide call in onBind.
     */
    private Context mContext;

    public DeviceAdapter(DeviceFragment deviceFragment) {
        this.deviceFragment = deviceFragment;
    }

    /**
     * Keeps the given list itself rather than a copy and redraws all rows. The list must not be
     * null, since getItemCount calls size on it.
     */
    public void updateData(List<Devices> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        return new VH(LayoutInflater.from(mContext).inflate(R.layout.device_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.onBind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class VH extends RecyclerView.ViewHolder {

        private TextView deviceName, creationDate;
        private ImageView iconImg;

        public VH(View itemView) {
            super(itemView);

            deviceName = itemView.findViewById(R.id.deviceNameText);
            creationDate = itemView.findViewById(R.id.deviceDateText);
            iconImg = itemView.findViewById(R.id.iconFileLogo);

        }


        public void onBind(Devices devices) {

            // Every row shows the same bundled drawable, whatever the device.
            Glide.with(mContext)
                    .load(R.drawable.device_image)
                    .into(iconImg);

            deviceName.setText(devices.name);
            // Only the name text is clickable, not the whole row.
            deviceName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deviceFragment.loadFileFragment(devices.id, devices.name);
                }
            });
        }

    }
}
