package com.dalterel.ha.obstetric.controllers.main.tools.information;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Unit;
import com.dalterel.ha.obstetric.views.adapters.PhotoAdapter;

import java.util.ArrayList;

/**
 * A hospital's delivery ward: its photos (argument "delivery_photos") in a pager with the shown
 * photo's caption, under the ward's name (argument "title") as the screen's title.
 */
public class HospitalDeliveryFragment extends Fragment {

    private ArrayList<Unit> mDeliveryPhotos;
    private TextView mCaptionTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hospital_delivery, container, false);

        mDeliveryPhotos = (ArrayList<Unit>) getArguments().getSerializable("delivery_photos");
        mCaptionTextView = (TextView) v.findViewById(R.id.caption);

        ViewPager viewPager = (ViewPager) v.findViewById(R.id.view_pager);
        viewPager.setAdapter(new PhotoAdapter(getActivity(), mDeliveryPhotos));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCaptionTextView.setText(mDeliveryPhotos.get(position).getName());
            }
        });
        if (!mDeliveryPhotos.isEmpty()) {
            mCaptionTextView.setText(mDeliveryPhotos.get(0).getName());
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the detail's onResume, which sets its own title even while hidden.
        getActivity().setTitle(getArguments().getString("title"));
    }
}
