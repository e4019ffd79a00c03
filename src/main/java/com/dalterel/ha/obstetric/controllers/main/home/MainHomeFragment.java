package com.dalterel.ha.obstetric.controllers.main.home;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterel.ha.obstetric.R;
import com.dalterel.ha.obstetric.controllers.sidemenu.profile.ProfileActivity;
import com.dalterel.ha.obstetric.models.classes.Article;
import com.dalterel.ha.obstetric.models.classes.Event;
import com.dalterel.ha.obstetric.utils.MyApplication;
import com.dalterel.ha.obstetric.utils.NetWorkWorker;
import com.dalterel.ha.obstetric.utils.Utilities;
import com.dalterel.ha.obstetric.views.adapters.HomeArticleRecyclerViewAdapter;
import com.dalterel.ha.obstetric.views.adapters.HomeInfoAdapter;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The Home section: the week and day of the pregnancy, the next event with the tip to update the
 * status, and the day's articles from the web service. The week and day lead to My Journey; its
 * activity handles the taps on events and articles.
 */
public class MainHomeFragment extends Fragment {
    protected MyApplication myApplication;
    private OnMainHomeFragmentInteractionListener mListener;
    private TextView mWeekAndDayTextView;
    private ListView mInfoListView;
    private HomeInfoAdapter mHomeInfoAdapter;
    private HomeArticleRecyclerViewAdapter mHomeArticleAdapter;
    private Event mEvent;
    // The week and day whose articles are shown (0 before the first fetch).
    private int mArticlesWeek;
    private int mArticlesDay;

    /**
     * What the Home section asks of its activity.
     */
    public interface OnMainHomeFragmentInteractionListener {
        void selectArticleHeader();

        void selectArticle(Article article);

        void selectEvent(Event event);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMainHomeFragmentInteractionListener) {
            mListener = (OnMainHomeFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnMainHomeFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApplication = (MyApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_main_home, container, false);

        mWeekAndDayTextView = (TextView) v.findViewById(R.id.week_and_day);
        v.findViewById(R.id.my_journey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MyJourneyActivity.class));
            }
        });

        // The list adapter holds both rows: the next event (when there is one) and then the tip.
        mInfoListView = (ListView) v.findViewById(R.id.info_list_view);
        mHomeInfoAdapter = new HomeInfoAdapter(getContext(), null, false);
        mInfoListView.setAdapter(mHomeInfoAdapter);
        mInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the event when there is one; the other row is the tip.
                if (mEvent != null && position == 0) {
                    mListener.selectEvent(mEvent);
                } else {
                    // Profile opens with its status choice.
                    Intent intent = new Intent(getActivity(), ProfileActivity.class);
                    intent.putExtra("is_update_status", true);
                    startActivity(intent);
                }
            }
        });

        RecyclerView articleRecyclerView = (RecyclerView) v.findViewById(R.id.article_recycler_view);
        articleRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mHomeArticleAdapter = new HomeArticleRecyclerViewAdapter(getContext(), new ArrayList<Article>(), mListener);
        articleRecyclerView.setAdapter(mHomeArticleAdapter);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the schedule or the profile, the next event, the status and the due date may
        // have changed.
        int week = myApplication.getWeekOfPregnant();
        int day = myApplication.getDayOfWeek();
        mWeekAndDayTextView.setText(getString(R.string.home_week_and_day, week, day));

        mEvent = getNextEvent();
        mHomeInfoAdapter.setEvent(mEvent);
        mHomeInfoAdapter.setIsShow(isTipShown());

        if (week != mArticlesWeek || day != mArticlesDay) {
            getArticles(week, day);
        }
    }

    /**
     * The tip to update the status shows once the due date has come and the baby is not yet
     * recorded as born (status 1).
     */
    private boolean isTipShown() {
        return myApplication.getStatus() != 1 && !myApplication.getDueDate().after(Calendar.getInstance());
    }

    /**
     * The first event of the schedule from now on, or null.
     */
    private Event getNextEvent() {
        Event event = null;
        SQLiteDatabase db = getContext().openOrCreateDatabase(MyApplication.getDatabaseName(), Context.MODE_PRIVATE, null);
        Cursor cursor = db.rawQuery("SELECT * FROM events WHERE time >= ? ORDER BY time ASC LIMIT 1",
                new String[]{String.valueOf(System.currentTimeMillis())});
        if (cursor.moveToFirst()) {
            event = new Event(cursor);
        }
        cursor.close();
        db.close();
        return event;
    }

    /**
     * The day's articles from the web service, each with its read state from the articles table.
     */
    private void getArticles(int week, int day) {
        mArticlesWeek = week;
        mArticlesDay = day;
        try {
            NetWorkWorker.getInstance().getMainArticles(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final ArrayList<Article> articles = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Article article = new Article(jsonArray.getJSONObject(i));
                            Article stored = Utilities.getArticle(myApplication, article.getId());
                            if (stored != null) {
                                article.setIsRead(stored.getIsRead());
                                article.setStar(stored.getStar());
                            }
                            articles.add(article);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // OkHttp answers on its own thread; the section may have been left meanwhile.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mHomeArticleAdapter.updateArticles(articles);
                            }
                        });
                    }
                }
            }, myApplication.getLanguage(), week, day);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
