/*
 * Shows the bundled third-party libraries. It sets up the toolbar, parses the licenses.yml asset
 * as YAML into a Libraries object, and gives that object's data list to a LicenseAdapter.
 * onCreateView runs before onActivityCreated, so the binding exists by the time it is used there.
 * Link taps go to navigationManager, which comes from the base class.
 */
package app.speedtest.check;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.LicenseAdapter;
import app.ui.binding.RecyclerBinding;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import gr.selmetix.common.model.Libraries;
import gr.selmetix.mobilebroadband.R;
import gr.selmetix.mobilebroadband.util.helper.ListLayoutManager;

import java.io.IOException;

public class LicensesFragment extends LoadingFragment {

    public RecyclerBinding binding;

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        binding.setTitle(getString(R.string.libraries));
        binding.toolbarBinding.toolbar.setNavigationIcon(R.drawable.btn_back);
        // The toolbar's back arrow gets its own listener class, which holds this fragment.
        binding.toolbarBinding.toolbar.setNavigationOnClickListener(new LicensesBackClickListener(this));

        Libraries libraries = null;
        ObjectMapper yamlReader = new ObjectMapper(new YAMLFactory());
        // Keys in the YAML that Libraries does not declare are skipped instead of failing the
        // parse.
        yamlReader.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            // Jackson's parse errors extend IOException, so malformed YAML takes the same catch
            // path as a missing asset.
            libraries = yamlReader.readValue(getContext().getResources().getAssets().open("licenses.yml"), Libraries.class);
        } catch (IOException e) {
            // A missing or unreadable asset shows the error view instead of an empty list.
            showError(null);
            return;
        }

        // The adapter is created only after a successful parse, because the catch block returns
        // early.
        LicenseAdapter adapter = new LicenseAdapter(navigationManager, getContext(), libraries.data);
        binding.recyclerView.setLayoutManager(new ListLayoutManager(getContext()));
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Stored so that onActivityCreated can set the title, toolbar and list on it.
        binding = RecyclerBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }
}
