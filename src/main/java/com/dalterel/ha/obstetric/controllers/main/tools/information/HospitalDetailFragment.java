/*
 * Shows one hospital's details: a photo pager with page dots as a list header, a detail list
 * (my-hospital row, address, phones, website and one further row) and a second list of delivery
 * and introduction entries. The Hospital passed in the arguments is shown first. Each onResume
 * asks NetWorkWorker for the hospital by language and id, merges the JSON reply into that same
 * object on the main thread, then rebuilds the adapters, dots and list heights; it does the same
 * with the unmerged object when the request fails. Taps in the detail list map row positions back
 * to data by subtracting the header count and the phone count, and act through intents or dialogs
 * that write the chosen hospital id into MyApplication. Taps in the second list hide this
 * fragment, found by its tag, and push a delivery or web view fragment onto the back stack;
 * onHiddenChanged restores the title when this fragment is shown again.
 */
package com.dalterel.ha.obstetric.controllers.main.tools.information;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.models.classes.Hospital;
import com.dalterel.ha.obstetric.models.classes.Unit;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.NetWorkWorker;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.HospitalDetailAdapter;
import com.dalterel.ha.obstetric.views.adapters.HospitalOthersAdapter;
import com.dalterel.ha.obstetric.views.adapters.PhotoAdapter;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;

public class HospitalDetailFragment extends Fragment {
    /**
     * The hospital on screen. It comes from the arguments, gains fetched data through update in
     * onResponse, and is the object the adapters and click handlers read, so flag changes show
     * after notifyDataSetChanged.
     */
    private Hospital mHospital;
    private ViewPager mViewPager;
    private PhotoAdapter mPhotoAdapter;
    private LinearLayout mDotsLayout;
    private ListView mDetailListView;
    /**
     * Photo pager and dots, inflated on their own so they can be added to the detail list as a
     * header, and removed again when the hospital has no photos.
     */
    private View mHeaderView;
    private HospitalDetailAdapter mHospitalDetailAdapter;
    private ListView mOthersListView;
    private HospitalOthersAdapter mHospitalOthersAdapter;
    /**
     * Only holds the phone row last tapped, just before it is passed to makePhoneCall.
     */
    private Unit mPhone;
    private ProgressBar mProgressBar;

    /**
     * Shared application state: the saved my-hospital id, where 0 means none is saved, and the
     * language sent with the fetch.
     */
    protected MyApplication myApplication;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a "hospital" argument mHospital stays null, while onResume and the click
        // handlers read it without a check, so callers must always supply one.
        if (getArguments() != null) {
            mHospital = (Hospital) getArguments().getSerializable("hospital");
        }

        // The activity is already attached when onCreate runs, so getActivity() is set here.
        myApplication = (MyApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_hospital_detail, container, false);

        mDetailListView = (ListView) mainView.findViewById(R.id.detail_list_view);

        // The list is passed as parent only for layout parameters and the view is not attached
        // (false); onActivityCreated adds it as a header.
        mHeaderView = inflater.inflate(R.layout.viewpager, mDetailListView, false);

        mOthersListView = (ListView) mainView.findViewById(R.id.others_list_view);

        mViewPager = (ViewPager) mHeaderView.findViewById(R.id.view_pager);

        mDotsLayout = (LinearLayout) mHeaderView.findViewById(R.id.dots_layout);

        // Stays visible until one of the fetch callbacks hides it.
        mProgressBar = (ProgressBar) mainView.findViewById(R.id.progress_bar);

        return mainView;
    }

    /**
     * One dot is added per photo, once the fetch has brought them (a hospital from the list has
     * none yet). The first starts selected to match the pager's initial page 0.
     */
    private void addDots() {
        // addDots runs after every fetch result, and onResume fetches on each resume, so old dots
        // are cleared first or they would pile up.
        mDotsLayout.removeAllViews();
        for (int i = 0; i < mHospital.getPhotos().size(); i++) {
            View view = new View(getActivity());
            // Each dot is 10 by 10 with 4 on its left and right, all passed through
            // Utilities.dpToPx with the activity.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utilities.dpToPx(getActivity(), 10), Utilities.dpToPx(getActivity(), 10));
            lp.setMargins(Utilities.dpToPx(getActivity(), 4), 0, Utilities.dpToPx(getActivity(), 4), 0);
            view.setLayoutParams(lp);
            view.setBackgroundResource(i == 0 ? R.drawable.selected_circle : R.drawable.unselected_circle);
            mDotsLayout.addView(view);
        }
    }

    /**
     * Wires the listeners once the views exist; the adapters are set later by the fetch callbacks.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Added here, before onResume sets any adapter, which older ListView versions require of
        // headers; the null data and false make the header row not clickable.
        mDetailListView.addHeaderView(mHeaderView, null, false);

        mDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting the live header count keeps row 0 as the my-hospital row whether or
                // not the photo header was removed: with the header, position 1 is row 0; without
                // it, position 0 is.
                int detailListViewIndex = position - mDetailListView.getHeaderViewsCount();
                switch (detailListViewIndex) {
                    case 0:// Add / Remove My Hospital
                        // Three paths: a selected hospital is unsaved; an unselected one is saved
                        // when no hospital is saved yet (id 0); otherwise the user must confirm
                        // replacing the saved one.
                        if (mHospital.getIsSelected()) {
                            final Dialog removeDialog = new Dialog(getActivity(), R.style.MyAlertDialogTheme);
                            Utilities.popUpAlertDialog(removeDialog, getString(R.string.unbookmarked), getString(R.string.my_hospital_empty), getString(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    removeDialog.dismiss();

                                    // The change is applied only when OK is tapped; the adapter is
                                    // then notified so row 0 redraws from the flag.
                                    mHospital.setIsSelected(false);

                                    // Zero is the value the save branch tests for as no saved
                                    // hospital.
                                    myApplication.setMyHospitalId(0);

                                    mHospitalDetailAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            if (myApplication.getMyHospitalId() == 0) {
                                final Dialog saveDialog = new Dialog(getActivity(), R.style.MyAlertDialogTheme);
                                Utilities.popUpAlertDialog(saveDialog, getString(R.string.bookmarked), getString(R.string.my_hospital_updated), getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        saveDialog.dismiss();

                                        mHospital.setIsSelected(true);

                                        myApplication.setMyHospitalId(mHospital.getId());

                                        mHospitalDetailAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                final Dialog replaceDialog = new Dialog(getActivity(), R.style.MyAlertDialogTheme);
                                // Two-button variant: the first listener replaces, the second only
                                // closes.
                                Utilities.popUpAlertDialog(replaceDialog, getString(R.string.warning), getString(R.string.my_hospital_exists), getString(R.string.replace), getString(R.string.cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        replaceDialog.dismiss();

                                        // Replacing writes this id over the stored one, so
                                        // MyApplication keeps a single id.
                                        mHospital.setIsSelected(true);

                                        myApplication.setMyHospitalId(mHospital.getId());

                                        mHospitalDetailAdapter.notifyDataSetChanged();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        replaceDialog.dismiss();
                                    }
                                });
                            }
                        }
                        break;

                    case 1:// Address
                        // Encoded, so that an "&" or "#" in the address stays part of the query.
                        String url = "http://maps.google.co.in/maps?q=" + Uri.encode(mHospital.getAddress());
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        break;

                    default:
                        // Phone rows come first, followed by the website row and one more row
                        int phoneListViewIndex = position - mDetailListView.getHeaderViewsCount() - 2 - mHospital.getPhones().size();
                        // Without a website row, the row after the phones is the fax, as in
                        // HospitalDetailAdapter.
                        if (phoneListViewIndex >= 0 && mHospital.getWebsiteUrl().isEmpty()) {
                            // With two phones and no website, position 5 gives 0 and becomes 1, so
                            // the row after the phones does nothing instead of taking the website
                            // branch.
                            phoneListViewIndex++;
                        }
                        // Trace with the header and two phones: position 3 is row 2 and gives -2,
                        // phone 0; position 5 is row 4 and gives 0, the website; position 6 gives
                        // 1, no action. Negative values are phone rows.
                        switch (phoneListViewIndex) {
                            case 0:// Website
                                // A failure to start the viewer, such as no app for the URL, is
                                // only printed, so the tap has no effect.
                                try {
                                    String url_web = mHospital.getWebsiteUrl();
                                    Intent intent_web = new Intent(Intent.ACTION_VIEW, Uri.parse(url_web));
                                    startActivity(intent_web);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;

                            // Reached for the row after the website, or for the row after the
                            // phones when there is no website.
                            case 1:// No action

                                break;

                            default:// Phone
                                // Adding the phone count back turns -n..-1 into 0..n-1; with two
                                // phones, -2 gives phone 0 and -1 gives phone 1.
                                mPhone = mHospital.getPhones().get(phoneListViewIndex + mHospital.getPhones().size());

                                makePhoneCall(mPhone);
                                break;
                        }
                        break;
                }
            }
        });

        mOthersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the delivery entry. Row n (n ≥ 1) opens introduces[n - 1]. Without
                // delivery photos there is no delivery row, as in HospitalOthersAdapter, so the
                // rows count from 1.
                int othersListViewIndex = mHospital.getDeliveryPhotos().isEmpty() ? position + 1 : position;
                switch (othersListViewIndex) {
                    case 0:// Delivery
                        // The delivery fragment gets its title and photo list through its
                        // arguments.
                        Bundle bundle_delivery = new Bundle();
                        bundle_delivery.putString("title", mHospital.getDeliveryName());
                        bundle_delivery.putSerializable("delivery_photos", mHospital.getDeliveryPhotos());

                        HospitalDeliveryFragment hospitalDeliveryFragment = new HospitalDeliveryFragment();
                        hospitalDeliveryFragment.setArguments(bundle_delivery);

                        FragmentTransaction transaction_delivery = getActivity().getFragmentManager().beginTransaction();
                        transaction_delivery.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_out_left, R.animator.slide_in_right);
                        // This fragment is looked up by the tag it must have been added with;
                        // hiding rather than replacing keeps its views and state for the way back.
                        transaction_delivery.hide(getActivity().getFragmentManager().findFragmentByTag("hospital_detail_fragment"));
                        transaction_delivery.add(R.id.fragment_container, hospitalDeliveryFragment, "hospital_delivery_fragment");
                        // Back pops this transaction, showing this fragment again and calling
                        // onHiddenChanged(false), which resets the title.
                        transaction_delivery.addToBackStack(null);
                        transaction_delivery.commit();
                        // Runs the committed transaction at once rather than on a later pass of
                        // the main thread, so the new fragment is in place when the handler
                        // returns.
                        getFragmentManager().executePendingTransactions();
                        break;

                    default:// Web view
                        // Row n opens introduces[n - 1]: with delivery photos, position 1 opens
                        // introduces[0]; without them, position 0 becomes index 1 and also opens
                        // introduces[0].
                        Unit introduce = mHospital.getIntroduces().get(othersListViewIndex - 1);

                        Bundle bundle_web = new Bundle();
                        bundle_web.putSerializable("introduce", introduce);

                        HospitalWebViewFragment hospitalWebViewFragment = new HospitalWebViewFragment();
                        hospitalWebViewFragment.setArguments(bundle_web);

                        FragmentTransaction transaction_web = getActivity().getFragmentManager().beginTransaction();
                        transaction_web.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right, R.animator.slide_out_left, R.animator.slide_in_right);
                        transaction_web.hide(getActivity().getFragmentManager().findFragmentByTag("hospital_detail_fragment"));
                        transaction_web.add(R.id.fragment_container, hospitalWebViewFragment, "hospital_web_view_fragment");
                        transaction_web.addToBackStack(null);
                        transaction_web.commit();
                        getFragmentManager().executePendingTransactions();
                        break;
                }
            }
        });

        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            // downX must survive from the ACTION_DOWN call to the ACTION_UP call of one touch,
            // which is why it is a field of the listener.
            private float downX;
            private float upX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        break;

                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        // A move under 10 pixels counts as a tap: down at 100 and up at 105 opens
                        // the photo viewer at the current page, while up at 150 is a swipe and
                        // opens nothing.
                        if (Math.abs(downX - upX) < 10) {
                            Intent intent_touch = new Intent(getActivity(), HospitalPhotoActivity.class);
                            intent_touch.putExtra("photos", mHospital.getPhotos());
                            intent_touch.putExtra("position", mViewPager.getCurrentItem());
                            startActivity(intent_touch);
                        }
                        break;
                }
                // Returning false leaves the event to the ViewPager, so swiping still changes
                // pages.
                return false;
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dots in step with swipes; addDots only selects the first dot.
                setSelectedDot(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on each resume; when the fragment is only shown again after a hide, onHiddenChanged
        // does this instead.
        getActivity().setTitle(getString(R.string.hospital_detail));

        try {
            // Called with the language from MyApplication and the hospital's id. Replies arrive on
            // an OkHttp thread, so both callbacks move their view work to the main thread and skip
            // it when the fragment is no longer attached to an activity.
            NetWorkWorker.getInstance().getHospital(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the screen is built from the hospital as passed in;
                                // without photos the pager header is dropped so no empty header
                                // row shows.
                                if (mHospital.getPhotos().isEmpty()) {
                                    mDetailListView.removeHeaderView(mHeaderView);
                                }

                                mPhotoAdapter = new PhotoAdapter(getActivity(), mHospital.getPhotos());
                                mViewPager.setAdapter(mPhotoAdapter);
                                addDots();

                                mHospitalDetailAdapter = new HospitalDetailAdapter(getActivity(), mHospital);
                                mDetailListView.setAdapter(mHospitalDetailAdapter);

                                mHospitalOthersAdapter = new HospitalOthersAdapter(getActivity(), mHospital);
                                mOthersListView.setAdapter(mHospitalOthersAdapter);

                                // Runs once after the next layout, when rows exist to measure,
                                // then unregisters itself. The header count picks which Utilities
                                // height helper applies, since the header may have been removed
                                // above.
                                mDetailListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        if (mDetailListView.getHeaderViewsCount() == 0) {
                                            Utilities.setListViewHeight(mDetailListView, 0);
                                        } else {
                                            Utilities.setListViewHeightHasHeader(mDetailListView, 0);
                                        }
                                        // removeOnGlobalLayoutListener exists from API 16 (Jelly
                                        // Bean) on; older versions only have the deprecated
                                        // removeGlobalOnLayoutListener.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            mDetailListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        } else {
                                            mDetailListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        }
                                    }
                                });

                                // Same one-shot sizing for the second list, which never has a
                                // header.
                                mOthersListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        Utilities.setListViewHeight(mOthersListView, 0);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            mOthersListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        } else {
                                            mOthersListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        }
                                    }
                                });

                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only the body is read here, on OkHttp's thread: the adapters read mHospital on
                    // the main thread, so it is merged there.
                    final String body = response.body().string();

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Each array element is merged into the same hospital. An
                                    // empty array leaves it unchanged; a parse error stops merging
                                    // at that element, and the screen is still built below from
                                    // what was merged.
                                    JSONArray data = new JSONArray(body);
                                    for (int i = 0; i < data.length(); i++) {
                                        mHospital.update(data.getJSONObject(i));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Same rebuild as the failure path, now with the merged data, so
                                // adapters, dots and list heights reflect the fetched photos,
                                // phones and rows.
                                if (mHospital.getPhotos().isEmpty()) {
                                    mDetailListView.removeHeaderView(mHeaderView);
                                }

                                mPhotoAdapter = new PhotoAdapter(getActivity(), mHospital.getPhotos());
                                mViewPager.setAdapter(mPhotoAdapter);
                                addDots();

                                mHospitalDetailAdapter = new HospitalDetailAdapter(getActivity(), mHospital);
                                mDetailListView.setAdapter(mHospitalDetailAdapter);

                                mHospitalOthersAdapter = new HospitalOthersAdapter(getActivity(), mHospital);
                                mOthersListView.setAdapter(mHospitalOthersAdapter);

                                mDetailListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        if (mDetailListView.getHeaderViewsCount() == 0) {
                                            Utilities.setListViewHeight(mDetailListView, 0);
                                        } else {
                                            Utilities.setListViewHeightHasHeader(mDetailListView, 0);
                                        }
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            mDetailListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        } else {
                                            mDetailListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        }
                                    }
                                });

                                mOthersListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        Utilities.setListViewHeight(mOthersListView, 0);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                            mOthersListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        } else {
                                            mOthersListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        }
                                    }
                                });

                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                }
            }, myApplication.getLanguage(), mHospital.getId());
        } catch (Exception e) {
            // An exception thrown while starting the request is only printed.
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A hidden fragment is not resumed when it is shown again, so the title set in onResume is
        // restored here after the delivery or web view fragment is popped.
        if (!hidden) {
            getActivity().setTitle(getString(R.string.hospital_detail));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Called on the shared NetWorkWorker instance; a reply that still arrives after the
        // fragment has left its activity is dropped by the getActivity() checks in the callbacks.
        NetWorkWorker.getInstance().cancel();
    }

    /**
     * Marks only the dot at page as selected; a page with no matching dot leaves all dots
     * unselected.
     */
    private void setSelectedDot(int page) {
        for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
            View dot = mDotsLayout.getChildAt(i);
            if (i == page) {
                dot.setBackgroundResource(R.drawable.selected_circle);
            } else {
                dot.setBackgroundResource(R.drawable.unselected_circle);
            }
        }
    }

    private void makePhoneCall(Unit phone) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent_call = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.getInfo()));
        startActivity(intent_call);
    }
}
