/*
 * Lists loan offers as expandable cards in a RecyclerView, one card per string map. Each card
 * shows name, amount, tenure, flat rate and an image loaded by Glide. The positionsaved field
 * keeps at most one card's features panel open. A Features tap records the row and rebinds all
 * rows, and Apply Now passes the row's loan_id to UtilContant.confirmLoanPlan.
 */
package com.beltafen.updatedcodedudemoney.ProjectAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.beltafen.updatedcodedudemoney.Constants.UtilContant;
import com.beltafen.updatedcodedudemoney.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UserLoadAdapter extends RecyclerView.Adapter<UserLoadAdapter.MyViewHolder>{
    ArrayList<HashMap<String, String>> loanArrayList;
    private Context context;
    /**
     * Index of the row whose features panel is open; -1 means none is open.
     */
    int positionsaved =-1;
    public UserLoadAdapter(Context context, ArrayList<HashMap<String, String>> loanArrayList) {
this.context=context;
this.loanArrayList=loanArrayList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_title,tv_genre,tv_year,tv_applyNow,tv_txtFeatures,tv_txtLoanDescription,tv_rateOfInterest;
        LinearLayout ll_linear,ll_featureLinear;
        ImageView loanTypeImage;
        Button buttonHide;

        public MyViewHolder(View view) {
            super(view);
            tv_title = view.findViewById(R.id.title);
            tv_genre = view.findViewById(R.id.genre);
            tv_year = view.findViewById(R.id.year);
            tv_applyNow = view.findViewById(R.id.apply_now);
            tv_txtFeatures = view.findViewById(R.id.txtFeatures);
            ll_linear = view.findViewById(R.id.linear);
            loanTypeImage = view.findViewById(R.id.loanTypeImage);
            ll_featureLinear = view.findViewById(R.id.featureLinear);
            buttonHide = view.findViewById(R.id.btnHide);
            tv_txtLoanDescription = view.findViewById(R.id.txtLoanDescription);
            tv_rateOfInterest = view.findViewById(R.id.rateOfInterest);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loanlist_view, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tv_title.setText(loanArrayList.get(position).get("name"));
        holder.tv_genre.setText("Loan Amount : " + loanArrayList.get(position).get("invest"));
        // Example: years "1" and month "6" show "Tenure : 1 Yrs , 6 months".
        holder.tv_year.setText("Tenure : "+loanArrayList.get(position).get("years")+" Yrs , " + loanArrayList.get(position).get("month")+ " months");
        // The flat-rate label is fixed here; a rate of "12" shows "Rate Of Interest : 12% (Flat)".
        holder.tv_rateOfInterest.setText("Rate Of Interest : "+loanArrayList.get(position).get("rate_of_interest")+"% (Flat)");
        // Each map needs an image entry, because toString on a missing value throws.
        Glide.with(context).load(loanArrayList.get(position).get("image").toString()).into(holder.loanTypeImage);
        if (positionsaved ==-1) {
            holder.ll_featureLinear.setVisibility(View.GONE);
        }
        // Panel visibility is reset on every bind, because recycled views keep the state of the
        // row they last showed. For example, after a Features tap on row 3, only row 3 binds
        // VISIBLE and all others bind GONE.
        if (positionsaved ==position) {
            holder.ll_featureLinear.setVisibility(View.VISIBLE);
            // The description is filled only for the open row.
            holder.tv_txtLoanDescription.setText(loanArrayList.get(position).get("desc"));
        } else {
            holder.ll_featureLinear.setVisibility(View.GONE);
        }

        holder.tv_applyNow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The loan_id comes from the position captured when this row was bound.
                    UtilContant.confirmLoanPlan(context,loanArrayList.get(position).get("loan_id"));
                }
            });


        holder.tv_txtFeatures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row is rebound, not just this one, so the panel that was open before gets
                // closed.
                positionsaved =position;
                notifyDataSetChanged();
            }
        });
        holder.buttonHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this view is hidden and positionsaved keeps its value, so a later rebind of
                // the same row shows the panel again.
                holder.ll_featureLinear.setVisibility(View.GONE);
            }
        });
        // Setting a listener makes the layout clickable, even though the tap does nothing.
        holder.ll_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


    }

    @Override
    public int getItemCount() {
        // One card per map in the list.
        return loanArrayList.size();
    }
}
