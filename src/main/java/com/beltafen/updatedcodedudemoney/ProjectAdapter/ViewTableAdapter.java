/*
 * Adapts a list of string maps into table_list_item rows for a RecyclerView. Each row shows
 * number, monthly EMI, created_at date and monthly interest, plus a status text whose color
 * depends on the status value.
 */
package com.beltafen.updatedcodedudemoney.ProjectAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltafen.updatedcodedudemoney.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewTableAdapter extends RecyclerView.Adapter<ViewTableAdapter.MyViewHolder> {
    Context context;
    ArrayList<HashMap<String, String>> loanData;
    /**
     * Stores the caller's list itself, so later changes to it need a notify call to show.
     */
    public ViewTableAdapter(Context context, ArrayList<HashMap<String, String>> loanData) {
        this.loanData=loanData;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.tvNumber.setText(loanData.get(position).get("number"));
        holder.tvMonthlyEmi.setText(loanData.get(position).get("monthly_emi"));
        // The month column shows the map's created_at value.
        holder.tvMonth.setText(loanData.get(position).get("created_at"));
        holder.tvMonthlyInterest.setText(loanData.get(position).get("monthly_interest"));
        // The match is exact and case-sensitive: only "Pending" turns red, and "pending" or "Paid"
        // turns lime green. Every map needs a status entry, because equals on a missing value
        // throws.
        if (loanData.get(position).get("status").equals("Pending")) {
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.redColor));
            holder.tvStatus.setText(loanData.get(position).get("status"));
        }else{
            // Both branches set a color, so a recycled row never keeps the color of the row it
            // showed before.
            holder.tvStatus.setTextColor(context.getResources().getColor(R.color.limegreen));
            holder.tvStatus.setText(loanData.get(position).get("status"));
        }
    }

    @Override
    public int getItemCount() {
        // Row count follows the list size, and an empty list shows no rows.
        return loanData.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView  tvNumber,tvMonthlyEmi,tvMonth,tvMonthlyInterest,tvStatus;
        public MyViewHolder(View view) {
            super(view);
            tvNumber=view.findViewById(R.id.txtNumber);
            tvMonthlyEmi=view.findViewById(R.id.txtMonthlyEmi);
            tvMonth=view.findViewById(R.id.txtMonth);
            tvMonthlyInterest =view.findViewById(R.id.txtMonthlyInterest);
            tvStatus =view.findViewById(R.id.txtStatus);
        }
    }
}
