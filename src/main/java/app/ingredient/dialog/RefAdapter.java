/*
 * Serves five fixed pages, one per reference list: position 0 grain, 1 hop, 2 yeast, 3 other, 4
 * water. Each page's view type equals its position, and onCreateViewHolder does all the work. It
 * has purchaseHelper load that list into the RefActivity's adapter, inflates the page layout,
 * wraps it in a RefViewHolder subclass and stores the holder's RecyclerView back on the activity.
 */
package app.ingredient.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.grain.edit.GrainColorUnitHolder;
import app.hop.ui.HopRefTab;
import ui.ref.other.OtherCardPresenter;
import ui.ref.water.WaterCardPresenter;
import app.ui.yeast.YeastPanel;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.R;
import dev.bradavio.brewersbook.ref.RefActivity;

public class RefAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public final LayoutInflater inflater;


    @Override
    public int getItemCount() {
        // Fixed at five pages, matching the five view types below.
        return 5;
    }

    @Override
    public int getItemViewType(int i) {
        if (i == 0) {
            return 0;
        }
        if (i == 1) {
            return 1;
        }
        if (i == 2) {
            return 2;
        }
        if (i == 3) {
            return 3;
        }
        return i == 4 ? 4 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        RefViewHolder holder;
        // Type 2 builds the yeast page, 3 other ingredients, 1 hops and 4 water; anything else
        // builds grains.
        if (i == 2) {
            // The cast holds because the only constructor takes a RefActivity.
            RefActivity refActivity = (RefActivity) this.context;
            // The list is loaded into the activity's yeast adapter before the holder attaches that
            // adapter to its RecyclerView.
            MyApp.purchaseHelper.loadYeasts(refActivity.yeastAdapter, false);
            view = this.inflater.inflate(R.layout.ref_yeast_list_form, viewGroup, false);
            holder = new YeastPanel(this.context, view, ((RefActivity) this.context).yeastAdapter);
            ((RefActivity) this.context).yeastList = holder.recyclerView;
        } else if (i == 3) {
            RefActivity refActivity2 = (RefActivity) this.context;
            MyApp.purchaseHelper.loadOthers(refActivity2.otherAdapter, false);
            view = this.inflater.inflate(R.layout.ref_other_list_form, viewGroup, false);
            holder = new OtherCardPresenter(this.context, view, ((RefActivity) this.context).otherAdapter);
            ((RefActivity) this.context).otherList = holder.recyclerView;
        } else if (i == 1) {
            RefActivity refActivity3 = (RefActivity) this.context;
            MyApp.purchaseHelper.loadHops(refActivity3.hopAdapter, false);
            view = this.inflater.inflate(R.layout.ref_hop_list_form, viewGroup, false);
            holder = new HopRefTab(this.context, view, ((RefActivity) this.context).hopAdapter);
            ((RefActivity) this.context).hopList = holder.recyclerView;
        } else if (i == 4) {
            RefActivity refActivity4 = (RefActivity) this.context;
            MyApp.purchaseHelper.loadWaters(refActivity4.waterAdapter, false);
            view = this.inflater.inflate(R.layout.ref_water_list_form, viewGroup, false);
            holder = new WaterCardPresenter(this.context, view, ((RefActivity) this.context).waterAdapter);
            ((RefActivity) this.context).waterList = holder.recyclerView;
        } else {
            RefActivity refActivity5 = (RefActivity) this.context;
            MyApp.purchaseHelper.loadGrains(refActivity5.grainAdapter, false);
            view = this.inflater.inflate(R.layout.ref_grain_list_form, viewGroup, false);
            holder = new GrainColorUnitHolder(this.context, view, ((RefActivity) this.context).grainAdapter);
            ((RefActivity) this.context).grainList = holder.recyclerView;
        }
        // holder is typed RefViewHolder, so each page class extends it and exposes recyclerView.
        return holder;
    }

    public RefAdapter(RefActivity refActivity) {
        this.context = refActivity;
        this.inflater = LayoutInflater.from(refActivity);
    }
}
