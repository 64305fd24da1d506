/*
 * Binds the parsed feature list to pages of a RecyclerView using data binding. Each Feature is
 * wrapped in a FeatureItemViewModel once, at construction, and onBindViewHolder hands the model at
 * the page's position to the item binding.
 */
package com.dortedex.acc.whatsnew;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.AccApplication;
import com.dortedex.acc.R;
import com.dortedex.acc.databinding.FragmentWhatsNewItemBinding;

import java.util.ArrayList;
import java.util.List;

public class FeatureListAdapter extends RecyclerView.Adapter<FeatureListAdapter.ViewHolder> {
    private final List<FeatureItemViewModel> featureList;

    FeatureListAdapter(List<Feature> features) {
        // The list is built once and never changed, so getItemCount stays equal to the number of
        // features passed in.
        List<FeatureItemViewModel> viewModels = new ArrayList<>();
        for (Feature feature : features) {
            viewModels.add(new FeatureItemViewModel(feature));
        }
        this.featureList = viewModels;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView adds the item view itself.
        FragmentWhatsNewItemBinding itemBinding = DataBindingUtil.inflate(
                LayoutInflater.from(AccApplication.getContext()),
                R.layout.fragment_whats_new_item,
                parent,
                false);
        return new ViewHolder(itemBinding);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FeatureItemViewModel viewModel = featureList.get(position);
        holder.getBinding().setFeature(viewModel);
    }

    @Override
    public int getItemCount() {
        return featureList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private FragmentWhatsNewItemBinding binding;

        ViewHolder(FragmentWhatsNewItemBinding itemBinding) {
            super(itemBinding.getRoot());
            this.binding = itemBinding;
            // Flushes bindings right after inflation, before any feature has been set. Later
            // setFeature calls are applied by the binding framework.
            this.binding.executePendingBindings();
        }

        public FragmentWhatsNewItemBinding getBinding() {
            return binding;
        }
    }
}
