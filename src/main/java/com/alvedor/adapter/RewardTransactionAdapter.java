/*
 * Shows reward transactions as title, formatted date and signed amount. Positive amounts are
 * colored green; zero and negative amounts are colored red. setTransactions replaces the array and
 * redraws all rows, and a null array shows nothing.
 */
package com.alvedor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apps149.johnnypizza.R;
import com.alvedor.model.Reward;
import com.alvedor.util.AppHelper;

public class RewardTransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   Context context;

   /**
    * The array is null until setTransactions is called; getItemCount maps null to zero.
    */
   public Reward.RewardTransaction[] transactions;

   public RewardTransactionAdapter(Context context) {
      this.context = context;
   }

   public void setTransactions(Reward.RewardTransaction[] transactions) {
      this.transactions = transactions;
      notifyDataSetChanged();
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_credit_listview, parent, false);
      return new RewardTransactionHolder(view);
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      bindHolder((RewardTransactionHolder) holder, position);
   }

   @Override
   public int getItemCount() {
      return transactions == null ? 0 : transactions.length;
   }

   private void bindHolder(RewardTransactionHolder holder, int position) {
      Reward.RewardTransaction transaction = transactions[position];

      holder.titleText.setText(transaction.getTitle());
      // The "yyyy-MM-dd" date is reformatted to the "MMM dd, yyyy" pattern.
      holder.dateText.setText(AppHelper.formatDate(transaction.getDate(), "yyyy-MM-dd", "MMM dd, yyyy"));
      holder.amountText.setText("" + transaction.getAmount());

      if (transaction.getAmount() < 0) {
         // A negative amount is negated and prefixed with "-". For example, -25 becomes 25 and is
         // shown as "-25".
         holder.amountText.setText("-" + (transaction.getAmount() * -1));
      }

      // credits in green, debits in red
      if (transaction.getAmount() > 0) {
         // Only amounts above zero take this branch, so an amount of 0 is shown in red.
         holder.amountText.setTextColor(context.getResources().getColor(R.color.material_green_700));
      } else {
         holder.amountText.setTextColor(context.getResources().getColor(R.color.material_red_700));
      }
   }

   private class RewardTransactionHolder extends RecyclerView.ViewHolder {
      TextView titleText, dateText, amountText;

      public RewardTransactionHolder(View view) {
         super(view);

         titleText = view.findViewById(R.id.txt_title);
         dateText = view.findViewById(R.id.txt_date);
         amountText = view.findViewById(R.id.txt_amount);
      }
   }
}
