package com.dalterel.ha.obstetric.controllers.sidemenu.about;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;

/**
 * One about entry's note, which AboutThisAppFragment puts over its list with the arguments "title"
 * and "note".
 */
public class AboutThisAppNoteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_this_app_note, container, false);
        ((TextView) v.findViewById(R.id.note)).setText(getArguments().getString("note"));
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the list's onResume, which sets its own title even while hidden.
        getActivity().setTitle(getArguments().getString("title"));
    }
}
