/*
 * Binds a list of MyRwandaData entries to a RecyclerView, one rwanda_row item per entry.
 * onCreateViewHolder inflates a row, the ViewHolder looks up its four text cells, and
 * onBindViewHolder fills them from the entry at that position. The first row shows its stored
 * strings as they are. Every later row shows each count minus the count of the entry before it, so
 * the list order decides what each row means.
 */
package rw.hhlinks.gumamurugo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RwandaAdapter extends RecyclerView.Adapter<RwandaAdapter.ViewHolder> {

    private Context context;
    private List<MyRwandaData> myRwandaData;

    public RwandaAdapter(Context context, List<MyRwandaData> myRwandaData) {
        this.context = context;
        this.myRwandaData = myRwandaData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext())
                                 .inflate(R.layout.rwanda_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Position 0 has no earlier entry to subtract, so its values are shown unchanged.
        if(position == 0) {

            holder.timelineDate.setText(myRwandaData.get(position).getTimelineDate());
            holder.cases.setText(myRwandaData.get(position).getCases());
            holder.deaths.setText(myRwandaData.get(position).getDeaths());
            holder.recovered.setText(myRwandaData.get(position).getRecovered());

            holder.deaths.setTextColor(Color.parseColor("#ff0000"));

        }else {

            // Later rows show the difference to the previous row
            int cases = Integer.parseInt(myRwandaData.get(position).getCases());
            // For example, 120 cases here and 100 in the previous entry show as 20. A falling
            // total gives a negative number. Integer.parseInt throws NumberFormatException when
            // the text is not an integer.
            int previousCases = Integer.parseInt(myRwandaData.get(position - 1).getCases());
            int newCasesActual = cases- previousCases;

            int deaths = Integer.parseInt(myRwandaData.get(position).getDeaths());
            int previousDeaths = Integer.parseInt(myRwandaData.get(position - 1).getDeaths());
            int newDeathsActual = deaths - previousDeaths;

            int recovered = Integer.parseInt(myRwandaData.get(position).getRecovered());
            int previousRecovered = Integer.parseInt(myRwandaData.get(position - 1).getRecovered());
            int newRecoveredActual = recovered - previousRecovered;

            holder.timelineDate.setText(myRwandaData.get(position).getTimelineDate());
            holder.cases.setText(String.valueOf(newCasesActual));
            holder.deaths.setText(String.valueOf(newDeathsActual));
            holder.recovered.setText(String.valueOf(newRecoveredActual));

            // The red colour is set on every bind in both branches, so a recycled holder always
            // ends up with red deaths text.
            holder.deaths.setTextColor(Color.parseColor("#ff0000"));
        }

    }

    @Override
    public int getItemCount() {
        return myRwandaData.size();
    }

    /**
     * The four TextViews are looked up once when a row is inflated, so binding does not search the
     * view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView timelineDate;
        public TextView cases;
        public TextView deaths;
        public TextView recovered;

        public ViewHolder(View itemView)
        {
            super(itemView);
            timelineDate = itemView.findViewById(R.id.row_italiki);
            cases = itemView.findViewById(R.id.row_abarwaye);
            deaths = itemView.findViewById(R.id.row_abapfuye);
            recovered = itemView.findViewById(R.id.row_abakize);

        }
    }
}
