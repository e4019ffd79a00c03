package com.dalterel.ha.obstetric.controllers.main.tools.information;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Unit;

/**
 * One additional information entry of a hospital (argument "introduce"): its name as the screen's
 * title, its info, which the service may write in HTML, in a WebView.
 */
public class HospitalWebViewFragment extends Fragment {

    private Unit mIntroduce;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hospital_web_view, container, false);

        mIntroduce = (Unit) getArguments().getSerializable("introduce");

        WebView webView = (WebView) v.findViewById(R.id.web_view);
        webView.loadDataWithBaseURL(null, mIntroduce.getInfo(), "text/html", "utf-8", null);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(mIntroduce.getName());
    }
}
