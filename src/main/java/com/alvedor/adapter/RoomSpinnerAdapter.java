/*
 * Spinner adapter for Room values. The closed spinner shows the selected room's name and
 * description, while the dropdown shows only names. Both views are inflated from their own layouts
 * on every call.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.apps149.johnnypizza.R;
import com.alvedor.model.Room;

public class RoomSpinnerAdapter extends ArrayAdapter<Room> {
   Room[] rooms;

   public RoomSpinnerAdapter(Context context, Room[] rooms) {
      // Resource id 0 is passed because both views are inflated here. The superclass keeps the
      // array for getItem and getCount.
      super(context, 0, rooms);
      this.rooms = rooms;
   }

   @NonNull
   @Override
   public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
      Room room = getItem(position);
      LayoutInflater inflater = (LayoutInflater)
         getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // A new view is inflated on every call, so convertView plays no part.
      View view = inflater.inflate(R.layout.room_selected_spinner, parent, false);

      TextView nameText = view.findViewById(R.id.txt_name);
      TextView descText = view.findViewById(R.id.txt_description);

      nameText.setText(room.getName());
      // With no description, the description view keeps whatever text its layout defines.
      if(room.getDescription() != null) descText.setText(room.getDescription());

      return view;
   }


   @Override
   public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
      Room room = getItem(position);
      LayoutInflater inflater = (LayoutInflater)
         getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View view = inflater.inflate(R.layout.room_spinner_list_item, parent, false);

      TextView nameText = view.findViewById(R.id.txt_name);
      nameText.setText(room.getName());

      return view;
   }
}
