/*
 * Builds GET requests for the app's web API and starts them asynchronously on one shared OkHttp
 * client. Each public method fills a URL template with String.format, builds a Request, stores the
 * new Call in the call field and enqueues it. The result reaches the caller's Callback on an
 * OkHttp worker thread, not the main thread. Because every request overwrites the same field,
 * cancel stops only the most recently started one. The only instance comes from the lazy holder
 * behind getInstance.
 */
package com.dalterel.ha.obstetric.utils;

import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class NetWorkWorker {


    // The system property "api.url" when set (e.g. the stand-in in stubs/), read once by the singleton.
    private final String DOMAIN = System.getProperty("api.url", "https://maternity-service.example/api/");
    /**
     * Templates are filled in order by String.format, and a %s given a long or int prints its
     * decimal form. For example, category 12 in "en" gives "article/article.aspx?lang=en&cat=12"
     * after the base.
     */
    private final String GET_TOU_URL = DOMAIN + "/info/tou.aspx?lang=%s";
    private final String GET_ARTICLES_COUNT_URL = DOMAIN + "article/article_count.aspx";
    private final String GET_OTHER_HA_APP_URL = DOMAIN + "info/app.aspx?lang=%s";
    private final String GET_ABOUT_URL = DOMAIN + "info/info.aspx?lang=%s";
    private final String GET_USEFUL_LINKS_URL = DOMAIN + "useful_link/list.aspx?lang=%s";
    private final String GET_CATEGORIES_URL = DOMAIN + "article/cat.aspx?lang=%s";
    private final String GET_ARTICLES_BY_CATEGORY_URL = DOMAIN + "article/article.aspx?lang=%s&cat=%s";
    private final String GET_ARTICLES_BY_WEEK_URL = DOMAIN + "article/article_week.aspx?lang=%s&week=%s";
    private final String GET_ARTICLES_BY_KEYWORD = DOMAIN + "article/article_search.aspx?lang=%s&search=%s";
    private final String GET_MAIN_ARTICLES = DOMAIN + "article/article_main.aspx?lang=%s&week=%s&day=%s";
    private final String GET_RATE_URL = DOMAIN + "article/rate.aspx?id=%s&old_rate=%s&new_rate=%s";
    private final String GET_FEEDBACK_URL = DOMAIN + "/info/feedback.aspx?rate=%s&feedback=%s";
    private final String GET_HOSPITALS_URL = DOMAIN + "hospital/list.aspx?lang=%s";
    private final String GET_HOSPITAL_URL = DOMAIN + "hospital/hospital.aspx?lang=%s&id=%s";

    /**
     * The last Call started through this instance; each request method replaces it.
     */
    private Call call;
    private OkHttpClient okHttpClient;

    private NetWorkWorker() {
        okHttpClient = new OkHttpClient();
    }


    /**
     * The JVM initialises the holder class on the first call to getInstance, which gives lazy,
     * thread-safe creation of the single instance without locking.
     */
    private static class SingletonHolder {
        private static final NetWorkWorker sInstance = new NetWorkWorker();
    }


    public static NetWorkWorker getInstance() {
        return NetWorkWorker.SingletonHolder.sInstance;
    }

    /**
     * With no request started yet, call is null and nothing happens; a call that is already
     * cancelled is left alone.
     */
    public void cancel(){
    	if(call != null){
    		if(!call.isCanceled()) {
			    call.cancel();
		    }
	    }
    }

    /**
     * The language is inserted as given, without URL encoding, as in every method here except the
     * keyword and feedback texts.
     */
    public void getTou(Callback callback, String language) throws Exception {

        String url = String.format(GET_TOU_URL, language);

        Request request = new Request.Builder()
                .url(url)
                .build();

	    call = okHttpClient.newCall(request);
	    // enqueue returns at once; OkHttp runs the request on its dispatcher and calls onResponse
	    // or onFailure there.
	    call.enqueue(callback);
    }

    public void getArticlesCount(Callback callback) throws Exception {

        Request request = new Request.Builder()
                .url(GET_ARTICLES_COUNT_URL)
                .build();

	    call = okHttpClient.newCall(request);
	    call.enqueue(callback);
    }

    public void getOtherHAApp(Callback callback, String language) throws Exception {

        String url = String.format(GET_OTHER_HA_APP_URL, language);

        Request request = new Request.Builder()
                .url(url)
                .build();

	    call = okHttpClient.newCall(request);
	    call.enqueue(callback);
    }

	public void getAbout(Callback callback, String language) throws Exception {

		String url = String.format(GET_ABOUT_URL, language);

		Request request = new Request.Builder()
				.url(url)
				.build();

		call = okHttpClient.newCall(request);
		call.enqueue(callback);
	}

	public void getUsefulLinks(Callback callback, String language) throws Exception {

		String url = String.format(GET_USEFUL_LINKS_URL, language);

		Request request = new Request.Builder()
				.url(url)
				.build();

		call = okHttpClient.newCall(request);
		call.enqueue(callback);
	}

	public void getCategories(Callback callback, String language) throws Exception {

		String url = String.format(GET_CATEGORIES_URL, language);

		Request request = new Request.Builder()
				.url(url)
				.build();

		call = okHttpClient.newCall(request);
		call.enqueue(callback);
	}

	public void getArticlesByCategory(Callback callback, String language, long categoryId) throws Exception {

		String url = String.format(GET_ARTICLES_BY_CATEGORY_URL, language, categoryId);

		Request request = new Request.Builder()
				.url(url)
				.build();

		call = okHttpClient.newCall(request);
		call.enqueue(callback);
	}

	public void getArticlesByWeek(Callback callback, String language, long articlesByWeekId) throws Exception {

		String url = String.format(GET_ARTICLES_BY_WEEK_URL, language, articlesByWeekId);

		Request request = new Request.Builder()
				.url(url)
				.build();

		call = okHttpClient.newCall(request);
		call.enqueue(callback);
	}

	/**
	 * The keyword is URL-encoded as UTF-8 form data, so "morning sickness" becomes
	 * "morning+sickness". A null keyword skips encoding, and String.format writes the text "null".
	 */
	public void getArticlesByKeyword(Callback callback, String language, String keyword) throws Exception {

		String url = String.format(GET_ARTICLES_BY_KEYWORD, language,
				keyword == null ? null : URLEncoder.encode(keyword, "UTF-8"));

		Request request = new Request.Builder()
				.url(url)
				.build();

		call = okHttpClient.newCall(request);
		call.enqueue(callback);
	}

	/**
	 * week and day are placed as decimals, so week 12 and day 3 end the query with
	 * "&week=12&day=3".
	 */
	public void getMainArticles(Callback callback, String language, int week, int day) throws Exception {

		String url = String.format(GET_MAIN_ARTICLES, language, week, day);

		Request request = new Request.Builder()
				.url(url)
				.build();

		call = okHttpClient.newCall(request);
		call.enqueue(callback);
	}

	/**
	 * Sends both the previous and the new rating as query parameters of a GET request.
	 */
	public void getRateByArticle(Callback callback, long articleId, int oldRate, int newRate) throws Exception {

		String url = String.format(GET_RATE_URL, articleId, oldRate, newRate);

		Request request = new Request.Builder()
				.url(url)
				.build();

		call = okHttpClient.newCall(request);
		call.enqueue(callback);
	}

	/**
	 * Encoded the same way as the keyword: the feedback text is URL-encoded, and a null one
	 * becomes "null".
	 */
	public void getFeedback(Callback callback, long rate, String feedback) throws Exception {

		String url = String.format(GET_FEEDBACK_URL, rate,
				feedback == null ? null : URLEncoder.encode(feedback, "UTF-8"));

		Request request = new Request.Builder()
				.url(url)
				.build();

		call = okHttpClient.newCall(request);
		call.enqueue(callback);
	}

	public void getHospitals(Callback callback, String language) throws Exception {

		String url = String.format(GET_HOSPITALS_URL, language);

		Request request = new Request.Builder()
				.url(url)
				.build();

		call = okHttpClient.newCall(request);
		call.enqueue(callback);
	}

	public void getHospital(Callback callback, String language, long hospitalId) throws Exception {

		String url = String.format(GET_HOSPITAL_URL, language, hospitalId);

		Request request = new Request.Builder()
				.url(url)
				.build();

		call = okHttpClient.newCall(request);
		call.enqueue(callback);
	}

}
