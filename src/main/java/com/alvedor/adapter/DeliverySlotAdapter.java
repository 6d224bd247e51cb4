/*
 * Shows the delivery choices for an order as one list, either of time slots or of dates. The type
 * string given at construction, "time" or "date", picks which. Each row's text is the slot
 * reformatted by AppHelper.formatDate. A tap on the row's container reports the raw value back to
 * the hosting OrderPaymentActivity through onTimeSelected or onDateSelected.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.activities.OrderPaymentActivity;
import com.alvedor.model.Timeslot;
import com.alvedor.util.AppHelper;

public class DeliverySlotAdapter extends RecyclerView.Adapter<DeliverySlotAdapter.DeliverySlotViewHolder> {

    Context context;
    /**
     * Fixed at construction. Any value other than "time" or "date" gives an empty list, because
     * getItemCount then returns 0 and no row is bound.
     */
    String type;
    Timeslot.Slot[] times;
    Timeslot[] dates;

    public DeliverySlotAdapter(Context context, String type, Timeslot[] dates, Timeslot.Slot[] times) {
        this.context = context;
        this.type = type;
        this.dates = dates;
        this.times = times;
    }

    @Override
    public DeliverySlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater= LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.delivery_datetime_listview, parent, false);
        return new DeliverySlotViewHolder(view);
    }

    // Lists either delivery times or delivery dates, depending on the type.
    @Override
    public void onBindViewHolder(DeliverySlotViewHolder holder, int position) {

        if (type.equals("time")) {
            final Timeslot.Slot slot = times[position];
            // Only the displayed text goes through formatDate with the two patterns. The click
            // handler below sends the unformatted start time.
            holder.text.setText(AppHelper.formatDate(slot.getStart_time(), "HH:mm:ss", "hh:mm a"));

            // A fresh listener is set on each bind, so a recycled row reports the slot it now
            // shows. The cast means the context must be an OrderPaymentActivity.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((OrderPaymentActivity)context).onTimeSelected(slot.getStart_time());
                }
            });
        } else if (type.equals("date")) {
            final Timeslot slot = dates[position];
            // The date is shown in the dd-MMM-yyyy pattern, while a tap still sends the stored
            // yyyy-MM-dd value to onDateSelected.
            holder.text.setText(AppHelper.formatDate(slot.getDate(), "yyyy-MM-dd", "dd-MMM-yyyy"));

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((OrderPaymentActivity)context).onDateSelected(slot.getDate());
                }
            });
        }


    }

    public int getItemCount() {
        if (this.type.equals("time")) {
            return this.times.length;
        } else if (this.type.equals("date")) {
            return this.dates.length;
        }
        return 0;
    }

    public class DeliverySlotViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        LinearLayout container;

        public DeliverySlotViewHolder(View view) {
            super(view);
            this.text = (TextView)view.findViewById(R.id.txt_datetime);
            this.container = (LinearLayout) view.findViewById(R.id.linearLayout);
        }
    }
}
