/*
 * Inflates the dashboard layout and keeps its text view in step with the text LiveData of a
 * DashboardViewModel.
 */
package dev.bradavio.brewersbook.ui.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.ui.dashboard.DashboardViewModel;

import dev.bradavio.brewersbook.R;

public class DashboardFragment extends Fragment {

    public DashboardViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the fragment as owner scopes the view model to this fragment, so the same
        // instance survives a configuration change.
        viewModel = new ViewModelProvider(this).get(DashboardViewModel.class);
        View root = inflater.inflate(R.layout.fragment_dashboard, container, false);
        final TextView textView = root.findViewById(R.id.text_dashboard);
        // Observing with the view's lifecycle owner stops updates when the view is destroyed, so
        // they never reach a TextView that is gone.
        viewModel.text.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });
        return root;
    }
}
