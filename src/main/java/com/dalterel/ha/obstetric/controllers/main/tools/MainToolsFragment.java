/*
 * Shows the eight pregnancy tools as a grid and opens the matching screen when a tile is tapped.
 * onCreate fills two parallel arrays, drawable ids and labels, where index i of each describes the
 * same tile. onCreateView hands both arrays to ToolsAdapter for the GridView. onActivityCreated
 * attaches the click listener that maps the tapped position to an activity class, so the grid
 * already exists when the listener is set.
 */
package com.dalterel.ha.obstetric.controllers.main.tools;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.controllers.main.tools.checklist.ChecklistActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.glucose.BloodGlucoseActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.information.HospitalInformationActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.links.UsefulLinksActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.pressure.BloodPressureActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.reminder.ReminderActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.schedule.ScheduleActivity;
import com.dalterel.ha.obstetric.controllers.main.tools.timer.TimerActivity;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.views.adapters.ToolsAdapter;

public class MainToolsFragment extends Fragment {
    protected MyApplication myApplication;
    private GridView mGridView;
    /**
     * Tile icons, in the same order as mTexts and as the cases in the click switch; reordering one
     * without the others makes a tile open the wrong screen.
     */
    private int[] mImages;
    /**
     * Labels are resolved with getString in onCreate, so they come from the resources current when
     * the fragment is created.
     */
    private String[] mTexts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null in onCreate because the fragment is already attached to its
        // activity at that point.
        myApplication = (MyApplication) getActivity().getApplication();

        mImages = new int[]{
                R.drawable.tool_hospital,
                R.drawable.tool_event,
                R.drawable.tool_reminder,
                R.drawable.tool_link,
                R.drawable.tool_checklist,
                R.drawable.tool_timer,
                R.drawable.tool_bg,
                R.drawable.tool_bp
        };

        mTexts = new String[]{
                getString(R.string.ha_obstetric_information),
                getString(R.string.antenatal_checkup_schedule),
                getString(R.string.reminder),
                getString(R.string.useful_links),
                getString(R.string.hospital_bag_checklist),
                getString(R.string.contraction_timer),
                getString(R.string.blood_glucose_monitoring),
                getString(R.string.blood_pressure_monitoring)
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_main_tools, container, false);

        mGridView = (GridView) v.findViewById(R.id.grid_view);
        ToolsAdapter toolsAdapter = new ToolsAdapter(getContext(), mImages, mTexts);
        mGridView.setAdapter(toolsAdapter);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mGridView was assigned in onCreateView, which runs before onActivityCreated, so it is
        // set by the time the listener is attached.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position is the tile index from the adapter; for example, tapping the sixth tile
                // gives 5 and opens TimerActivity. A position outside 0 to 7 matches no case, so
                // the intent is built but nothing is started.
                switch (position) {
                    case 0:
                        intent.setClass(getActivity(), HospitalInformationActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        intent.setClass(getActivity(), ScheduleActivity.class);
                        startActivity(intent);
                        break;
                    case 2:
                        intent.setClass(getActivity(), ReminderActivity.class);
                        startActivity(intent);
                        break;
                    case 3:
                        intent.setClass(getActivity(), UsefulLinksActivity.class);
                        startActivity(intent);
                        break;
                    case 4:
                        intent.setClass(getActivity(), ChecklistActivity.class);
                        startActivity(intent);
                        break;
                    case 5:
                        intent.setClass(getActivity(), TimerActivity.class);
                        startActivity(intent);
                        break;
                    case 6:
                        intent.setClass(getActivity(), BloodGlucoseActivity.class);
                        startActivity(intent);
                        break;
                    case 7:
                        intent.setClass(getActivity(), BloodPressureActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }
}
