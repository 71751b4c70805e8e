/*
 * Shows the current account's feedback threads as a list inside a tab. Pages are fetched from the
 * list endpoint on a background task, and tapping a thread sends it as a message to the handler
 * supplied through setHandler. Resume, tab selection and onLoadMore fetch the newest page with dir
 * 0, which replaces the buffered items when it is non-empty. onLoadPrevious fetches from the last
 * buffered id with dir 1 and appends. After each load, the buffer is copied into the questions
 * array that the adapter reads. setHandler must be called before any load, because fetch results
 * and toasts are posted through that handler.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.http.HttpAgent;
import com.qihoo.gamecenter.sdk.common.http.HttpImageAgentImpl;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtil;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil;
import com.qihoo.gamecenter.sdk.support.component.TabPage;
import com.qihoo.gamecenter.sdk.support.utils.SupportLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客服中心“我的问题”页面
 */
public class MyQuestionsLayout extends FrameLayout implements OnItemClickListener, TabPage, AutoLoadListView.LoadListener {
    private static final String TAG = MyQuestionsLayout.class.getSimpleName();
    private Activity activity;
    private AutoLoadListView listView;
    private TextView emptyView;
    private CustProgressBar progressBar;
    private Handler handler;

    /**
     * This is a snapshot of questionPager, copied on the UI thread after each load. The adapter
     * reads only this array, so the list changes only when onPostExecute runs.
     */
    private Reply[] questions;
    private QuestionAdapter adapter;
    /**
     * Buffer of loaded Reply items, constructed with 50. It is filled inside doInBackground, and
     * onLoadPrevious reads its last item to get the id to continue from.
     */
    private ReplyBuffer questionPager;

    /**
     * At most one load is tracked here, because starting a new load cancels the previous task
     * first.
     */
    private AsyncTask loadTask;

    /**
     * While this stays -1, onResume shows the spinner; fetchQuestions sets it to 0 only on a
     * newest-page fetch whose first thread is kept.
     */
    private int loadState = -1; // -1: 初始状态; 0: 加载“最新”成功

    public MyQuestionsLayout(Activity activity, Intent extras) {
        super(activity);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        questionPager = new ReplyBuffer(50);
        listView = new AutoLoadListView(activity);
        listView.setDivider(null);
        listView.setIsInversion(false);
        listView.setOnLoadListener(this);
        listView.setOnItemClickListener(this);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(0);
        listView.setBackgroundColor(Color.TRANSPARENT);
        listView.setDividerHeight(DisplayUtil.dp(activity, 15));
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        listView.setPadding(DisplayUtil.dp(activity, 20), 0, DisplayUtil.dp(activity, 20), 0);

        emptyView = new TextView(activity);
        emptyView.setText("您还没有提过意见，如有问题Acme游戏客服随时为您服务~");
        emptyView.setPadding(DisplayUtil.dp(activity, 20), 0, DisplayUtil.dp(activity, 20), 0);
        emptyView.setGravity(Gravity.CENTER);
        // The list shows emptyView whenever the adapter reports no items.
        listView.setEmptyView(emptyView);
        // The view starts disabled and only a non-zero error_code enables it, so tapping the empty
        // text reloads only after a failed fetch.
        emptyView.setEnabled(false);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                // The retry loads the newest page without toasts and removes the spinner once the
                // task completes.
                loadQuestions(true, 0, false, new LoadCallback() {
                    @Override
                    public void onResult(int status, String message) {
                        hideLoading();
                    }
                });
            }
        });
        addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(emptyView, layoutParams);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void loadQuestions(final boolean forwarding, final int fromId, final boolean showToast, final LoadCallback callback) {
        // A cancelled AsyncTask never reaches onPostExecute, so its callback does not fire and
        // only the latest load updates questions and the adapter.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                // forwarding maps to dir 0 and an older-page load to dir 1; the newest fetch is
                // always requested with fromId 0.
                List list = fetchQuestions(fromId, forwarding ? 0 : 1, forwarding, showToast);
                if (forwarding) {
                    // The buffer is cleared only when the newest page returned at least one item,
                    // so a failed or empty refresh keeps the items already shown.
                    if (list != null && !list.isEmpty()) {
                        questionPager.clear();
                    }
                    questionPager.addLast(list);
                } else {
                    questionPager.addLast(list);
                }
                // getAll returns the whole buffer, which onPostExecute then copies into questions.
                return questionPager.getAll();
            }

            @Override
            protected void onPostExecute(Object[] objects) {
                // The array is copied element by element so that questions is typed Reply[]; each
                // element is cast, so the buffer must hold only Reply objects.
                questions = new Reply[objects.length];
                for (int i = 0; i < objects.length; i++) {
                    questions[i] = (Reply) objects[i];
                }
                // The adapter is created on the first completed load. Later loads only call
                // notifyDataSetChanged, because the adapter reads questions directly.
                if (adapter == null) {
                    adapter = new QuestionAdapter();
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                listView.updateLoadState(!forwarding, false);
                // Cleared here so the next loadQuestions call has no finished task to cancel.
                loadTask = null;
                if (callback != null) {
                    // Always reports status 0 with an empty message, whatever the fetch returned.
                    callback.onResult(0, "");
                }
            }
        }.execute();
    }

    /**
     * Runs inside doInBackground. It performs the HTTP GET, checks error_code, reads
     * content.threads and turns each non-blank thread into a Reply. It returns null when
     * error_code is non-zero or the array is empty. A parse error part-way through returns
     * whatever was collected before it.
     */
    private List fetchQuestions(int lastId, int dir, boolean forwarding, boolean showToast) {
        HttpAgent httpAgent = HttpImageAgentImpl.getInstance(activity);
        String url = FeedbackHelper.buildListUrl(activity, lastId, dir);
        String result = httpAgent.getDefaultResponse(url);

        List items = null;
        SupportLogger.info(TAG, "\njson: ", result);
        try {
            JSONObject jo = new JSONObject(result);
            int status = jo.getInt("error_code");
            if (status == 0) {
                jo = jo.getJSONObject("content");
                JSONArray ja = jo.getJSONArray("threads");
                int len = ja.length();
                // An empty page shows a toast only when showToast is true, which is the case for
                // onLoadMore and onLoadPrevious; resume and retry loads stay silent.
                if (len <= 0 && showToast) {
                    showToast(forwarding ? "没有新的问题了" : "没有更早的问题了");
                } else {
                    for (int i = 0; i < len; i++) {
                        // The list is created on the first pass of the loop, so a page made only
                        // of blank threads returns an empty list rather than null; the isEmpty
                        // check then still keeps the buffer from being cleared.
                        if (items == null) {
                            items = new ArrayList();
                        }
                        jo = ja.getJSONObject(i);
                        String content = jo.getString("content");
                        // Threads whose content is empty or only whitespace are dropped.
                        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                            continue;
                        }
                        Reply question = new Reply();
                        question.id = jo.getInt("id");
                        question.time = jo.getString("time");
                        question.content = content;
                        question.status = jo.getInt("status");
                        items.add(question);
                        // Reached only when index 0 was kept, so a blank first thread on the
                        // newest page leaves loadState at -1.
                        if (i == 0 && forwarding) {
                            loadState = 0;
                        }
                    }
                }
                // UI changes are posted through the handler because this method runs inside
                // doInBackground. On success the default empty text comes back and tap-to-retry is
                // turned off.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setText("您还没有提过意见，如有问题Acme游戏客服随时为您服务~");
                        emptyView.setEnabled(false);
                    }
                });
            } else {
                // A non-zero error_code always shows a toast, even when showToast is false, and
                // enables the empty view as a tap-to-refresh control.
                showToast("获取失败，请稍后重试！");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setText("网络异常，请重试！点击刷新~");
                        emptyView.setEnabled(true);
                    }
                });
            }
        } catch (JSONException e) {
            // A parse failure is only logged, and the empty view keeps its previous text and
            // enabled state.
            SupportLogger.info(TAG, "json parse exception!\njson: ", result, e.toString());
        } finally {
            SupportLogger.info(TAG, "URL: ", url, "\nResult:\n", result);
        }
        return items;
    }

    /**
     * The toast is posted through the handler because fetchQuestions calls this from the
     * background task.
     */
    private void showToast(final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(activity, message);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is looked up through the adapter. Only a Reply is forwarded, as message 4097
        // with the Reply in obj, and nothing is sent while no handler is set.
        Object obj = parent.getAdapter().getItem(position);
        if (obj != null && obj instanceof Reply && handler != null) {
            Message msg = Message.obtain();
            msg.what = 4097;
            msg.obj = obj;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onLoadPrevious() {
        // Continues from the id of the last buffered item; with an empty buffer, or a non-Reply
        // last item, fromId stays 0.
        Object obj = questionPager.getLast();
        int fromId = 0;
        if (obj != null && obj instanceof Reply) {
            fromId = ((Reply) obj).id;
        }
        loadQuestions(false, fromId, true, null);
    }

    @Override
    public void onLoadMore() {
        // Reloads the newest page from id 0 and shows a toast if that page is empty.
        loadQuestions(true, 0, true, null);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * A reused spinner is detached from its parent first, because addView rejects a child that
     * already has a parent.
     */
    private void showLoading() {
        if (progressBar == null) {
            progressBar = new CustProgressBar(activity, "qihoo_loadingmotion.png");
        } else {
            ViewParent parent = progressBar.getParent();
            progressBar.hide();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(progressBar);
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progressBar.show();
        addView(progressBar, params);
    }

    /**
     * Removes the spinner from its parent but keeps the instance for showLoading to reuse.
     */
    private void hideLoading() {
        if (progressBar != null) {
            ViewParent parent = progressBar.getParent();
            progressBar.show();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(progressBar);
            }
        }
    }

    /**
     * Showing the tab loads the newest questions, as a resume does.
     */
    @Override
    public void onSelected() {
        onResume();
    }

    @Override
    public void onPause() {
        hideLoading();
    }

    @Override
    public void onResume() {
        // The spinner appears only until a newest-page load has set loadState to 0; later resumes
        // refresh behind the current list.
        if (loadState < 0) {
            showLoading();
        }
        // Refreshes the newest page without toasts and clears the spinner when done.
        loadQuestions(true, 0, false, new LoadCallback() {
            @Override
            public void onResult(int status, String message) {
                hideLoading();
            }
        });
    }

    /**
     * Completion hook run from onPostExecute on a load that was not cancelled.
     */
    private interface LoadCallback {
        void onResult(int status, String message);
    }

    private class QuestionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (questions != null) {
                return questions.length;
            }
            return 0;
        }

        public Reply getQuestion(int i) {
            return questions[i];
        }

        @Override
        public Object getItem(int i) {
            return getQuestion(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the Reply's hashCode rather than its thread id.
            return questions[i].hashCode();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // A recycled row is rebound in place; the cast holds because this adapter creates only
            // QuestionListItemView rows.
            if (convertView != null) {
                ((QuestionListItemView) convertView).bind(questions[i]);
            } else {
                convertView = new QuestionListItemView(activity).bind(questions[i]);
            }
            return convertView;
        }

        /**
         * Returns true before the first load, while questions is still null, and after a load that
         * produced no items.
         */
        public boolean isEmpty() {
            return (questions == null || questions.length == 0);
        }
    }
}
