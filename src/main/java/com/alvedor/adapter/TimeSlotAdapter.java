/*
 * Displays booking time slots as buttons and highlights the one that matches the selected time.
 * The caller supplies both the slots and the selection through updateSlots, which redraws every
 * row. That redraw moves the highlight when the selection changes.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.util.AppHelper;

/**
 * The adapter is raw, so onBindViewHolder receives the base holder type and casts it to
 * TimeSlotHolder.
 */
public class TimeSlotAdapter extends RecyclerView.Adapter {
   private Context context;
   private String[] timeSlots;
   private String selectedTime;

   public TimeSlotAdapter(Context context) {
      this.context = context;
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      bindHolder((TimeSlotHolder) holder, position);
   }

   /**
    * Both values are replaced together and every row is rebound, which clears the old highlight.
    */
   public void updateSlots(String[] timeSlots, String selectedTime) {
      this.timeSlots = timeSlots;
      this.selectedTime = selectedTime;
      notifyDataSetChanged();
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_slot_item, parent, false);
      return new TimeSlotHolder(view);
   }

   public void bindHolder(TimeSlotHolder holder, int position) {
      String time = this.timeSlots[position];

      // Slots are stored as "HH:mm" and shown as "hh:mm a", for example "14:00" as 02:00 PM.
      holder.slotButton.setText(AppHelper.formatDate(time, "HH:mm", "hh:mm a"));

      // highlight the currently selected slot
      if (time.equalsIgnoreCase(selectedTime)) {
         Log.i("Adapter","InTheTimeslotChecked");
         // Both branches set the background and text color, because recycled holders keep the
         // style from their last bind.
         holder.slotButton.setBackground(context.getResources().getDrawable(R.drawable.button_bg_orange));
         holder.slotButton.setTextColor(context.getResources().getColor(android.R.color.white));
      } else {
         Log.i("Adapter","InTheTimeslotNotCheck");
         holder.slotButton.setBackground(context.getResources().getDrawable(R.drawable.borderbutton_orange));
         holder.slotButton.setTextColor(context.getResources().getColor(R.color.material_blue_500));
      }
   }

   @Override
   public int getItemCount() {
      // No rows are shown until updateSlots has supplied an array.
      return timeSlots == null ? 0 : timeSlots.length;
   }

   public class TimeSlotHolder extends RecyclerView.ViewHolder {
      TextView slotButton;
      public TimeSlotHolder(@NonNull View itemView) {
         super(itemView);

         slotButton = (TextView) itemView.findViewById(R.id.time_slot_item_button);
      }
   }
}
