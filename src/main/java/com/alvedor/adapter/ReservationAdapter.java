/*
 * Lists table reservations under section headers taken from each item's list status. A status
 * badge is colored by the reservation status. setReservations swaps in a new list and redraws
 * every row. Tapping a pending row opens the reservation screen for editing. The cancel icon
 * appears only on confirmed rows and passes the reservation to a ReservationListener. Click
 * handlers read the adapter's current list by adapter position, so they always act on the list
 * most recently set.
 */
package com.alvedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.activities.TableReservationActivity;
import com.alvedor.model.Reservation;
import com.alvedor.model.Store;
import com.alvedor.util.AppHelper;

import java.util.ArrayList;

public class ReservationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   /**
    * The list is null until setReservations is called; getItemCount treats null as zero rows.
    */
   public ArrayList<Reservation> reservations;
   Context context;
   ReservationListener listener;
   Store store;

   public ReservationAdapter(Context context, ReservationListener listener) {
      this.context = context;
      this.listener = listener;
      // The store is read once, at construction, from the given context.
      this.store = AppHelper.getSelectedStore(context);
   }

   public void setReservations(ArrayList<Reservation> reservations) {
      this.reservations = reservations;
      notifyDataSetChanged();
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reservation_list_view, parent, false);
      return new ReservationHolder(view);
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      bindHolder((ReservationHolder) holder, position);
   }

   @Override
   public int getItemCount() {
      return reservations == null ? 0 : reservations.size();
   }

   private void bindHolder(ReservationHolder holder, int position) {
      Reservation reservation = reservations.get(position);

      // section header only where the list status changes
      if ((position > 0 && reservations.get(position - 1).getList_status().equals(reservation.getList_status())) || reservation.getList_status().equalsIgnoreCase("new")) {
         // A header shows only at the first row of each status run, and never for "new". For
         // example, statuses new, new, upcoming, upcoming, past put headers at positions 2 and 4.
         // If the first item is not "new", it gets a header at position 0. The list should arrive
         // grouped by status, or the same header repeats. A null list status throws here.
         holder.headerName.setVisibility(View.GONE);
      } else {
         holder.headerName.setText(AppHelper.capitalize(reservation.getList_status()));
         holder.headerName.setVisibility(View.VISIBLE);
      }


      holder.idText.setText("#" + reservation.getId());
      // Both parts read the same "yyyy-MM-dd" string. The "MMM" month and the "dd" day are joined
      // with a space and uppercased on the next line.
      String date = AppHelper.formatDate(reservation.getReservation_date(), "yyyy-MM-dd", "MMM")
         + " " + AppHelper.formatDate(reservation.getReservation_date(), "yyyy-MM-dd", "dd");
      holder.dateText.setText(date.toUpperCase());
      holder.dayText.setText(AppHelper.formatDate(reservation.getReservation_date(), "yyyy-MM-dd", "EEE"));
      // Converts a 24-hour "HH:mm:ss" time to 12-hour "hh:mm a", for example 18:30:00 to 06:30 PM.
      holder.timeText.setText(AppHelper.formatDate(reservation.getFrom_time(), "HH:mm:ss", "hh:mm a"));
      // Each bind hides the cancel icon first, because holders are recycled. Without this, a
      // confirmed row's icon would stay visible on a pending row.
      holder.cancelButton.setVisibility(View.GONE);
      holder.statusText.setText(AppHelper.capitalize(reservation.getStatus()));


      // The status is compared ignoring case, so "Confirmed" and "confirmed" match. A null status
      // throws. Any status other than cancelled or confirmed gets the grey border.
      if (reservation.getStatus().equalsIgnoreCase("cancelled")) {
         holder.statusText.setBackgroundResource(R.drawable.dash_red_border);
      } else if (reservation.getStatus().equalsIgnoreCase("confirmed")) {
         holder.cancelButton.setVisibility(View.VISIBLE);
         holder.statusText.setBackgroundResource(R.drawable.dash_green_border);
      } else {
         holder.statusText.setBackgroundResource(R.drawable.dash_grey_border);
      }

      holder.guestText.setText(reservation.getGuest_count() + " People ");
      holder.detailText.setText(reservation.getName() + " - " + reservation.getMobile_no());
   }

   public interface ReservationListener {
      void onCancelRequested(Reservation reservation);
   }

   /**
    * Being an inner class, the holder reads the adapter's reservations and listener when clicked,
    * not when bound.
    */
   private class ReservationHolder extends RecyclerView.ViewHolder {
      TextView idText, headerName, dateText, dayText, timeText, statusText, detailText, guestText;
      ImageView cancelButton;

      public ReservationHolder(View view) {
         super(view);

         idText = view.findViewById(R.id.txt_id);
         headerName = view.findViewById(R.id.txt_header_name);
         dateText = view.findViewById(R.id.txt_date);
         dayText = view.findViewById(R.id.txt_day);
         timeText = view.findViewById(R.id.txt_time);
         statusText = view.findViewById(R.id.txt_status);
         detailText = view.findViewById(R.id.txt_detail);
         guestText = view.findViewById(R.id.txt_guest);

         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // only pending reservations can be edited; until the rows are laid out again after
               // a reload the position is NO_POSITION, and the tap is dropped
               if (getAdapterPosition() != RecyclerView.NO_POSITION
                     && reservations.get(getAdapterPosition()).getStatus().equalsIgnoreCase("pending")) {
                  // The Reservation is put in the Intent as an extra, and the context is cast to
                  // Activity on the next line. A non-Activity context therefore throws on tap.
                  Intent intent = new Intent(context, TableReservationActivity.class);
                  intent.putExtra("reservation", reservations.get(getAdapterPosition()));
                  ((Activity) context).startActivity(intent);
               }

            }
         });

         cancelButton = view.findViewById(R.id.img_cancel);

         cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Only reachable for confirmed rows, since the button is hidden otherwise; the
               // listener decides what cancelling does. A tap before the rows are laid out again
               // after a reload (NO_POSITION) is dropped.
               if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                  listener.onCancelRequested(reservations.get(getAdapterPosition()));
               }
            }
         });
      }
   }
}
