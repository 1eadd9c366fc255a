/*
 * Shows the activities tab as a paged XListView filled by a network request. getMovements queues a
 * request for the current page. On success the reply replaces the list for page 1 and is added to
 * it for later pages. On failure or a bad result, page is stepped back so the next load-more asks
 * for the same page again. Pull-to-refresh resets page to 1 and load-more increments it, each
 * before fetching. A loading view shown for the first fetch is hidden through the handler once any
 * reply arrives.
 */
package com.dalmerex.zongliao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aswife.listener.OnHttpRequestTextListener;
import com.aswife.net.HttpInvokeItem;
import com.aswife.net.HttpRequestAsyncTaskQueue;
import com.aswife.net.HttpTextAsyncTask;
import com.dalmerex.zongliao.R;
import com.dalmerex.zongliao.ZongLiaoApplication;
import com.dalmerex.zongliao.activity.movement.MovementAdapter;
import com.dalmerex.zongliao.activity.movement.MovementDetailActivity;
import com.dalmerex.zongliao.activity.movement.PublishMovementActivity;
import com.dalmerex.zongliao.entities.Movement;
import com.dalmerex.zongliao.invokeitems.movement.GetMovementsInvokItem;
import com.dalmerex.zongliao.widget.XListView;

public class MovementFragment extends Fragment implements XListView.IXListViewListener {

    private View view;
    private XListView mListView;
    private MovementAdapter adapter;

    /**
     * The 1-based page number shared by onRefresh, onLoadMore and the response listener. The
     * listener reads it when the reply arrives, not when the request was sent.
     */
    private int page = 1;

    private View loading;

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        if (view == null) {
            view = paramLayoutInflater.inflate(R.layout.fragment_movement_layout, null);
            initView();
            initLisenter();

            // Only the first creation starts a fetch. A later onCreateView reuses the cached view
            // and the list it already holds.
            if (adapter == null) {
                loading.setVisibility(View.VISIBLE);
                getMovements();
            }
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initView() {
        TextView title = (TextView) view.findViewById(R.id.title_textview);
        title.setText("活动");

        view.findViewById(R.id.back_layout).setVisibility(View.INVISIBLE);

        mListView = (XListView) view.findViewById(R.id.movement_list);
        loading = view.findViewById(R.id.loading);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int location, long arg3) {
                Movement movement = (Movement) ((Adapter) arg0.getAdapter()).getItem(location);
                Intent intent = new Intent(getActivity(), MovementDetailActivity.class);
                // The ids are sent as String extras by joining each one with an empty string.
                intent.putExtra("movement_id", "" + movement.activity_id);
                intent.putExtra("chat_id", "" + movement.chat_id);
                startActivity(intent);
            }

        });
    }

    private void initLisenter() {

        // Turning on pull-to-load lets the footer call onLoadMore on this fragment.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        // 发布活动按钮
        view.findViewById(R.id.publish_movement_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), PublishMovementActivity.class);
                startActivity(intent);
            }
        });
    }

    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            // The null check guards a reply that arrives when loading is not set.
            if (msg.what == 1 && loading != null) {
                loading.setVisibility(View.GONE);
            }
        }
    };

    private void getMovements() {
        // Asks for the current page; the second argument is always 3.
        GetMovementsInvokItem getMovementsInvokItem = new GetMovementsInvokItem(page, 3);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(getMovementsInvokItem).SetRequestType(4),
                new OnHttpRequestTextListener() {

                    @Override
                    public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
                        // The loading view and both spinners are reset before the result is
                        // checked, so they stop even when the result is not usable.
                        myHandler.sendEmptyMessage(1);
                        onLoad();
                        GetMovementsInvokItem.GetMovementsInvokItemResult result = ((GetMovementsInvokItem) item).getOutput();
                        // Only a non-null result with code 2000 changes the list. Otherwise the
                        // spinners and the loading view are reset and a later page is stepped back.
                        if (result != null && result.code == 2000) {
                            if (page == 1) {
                                if (adapter == null) {
                                    adapter = new MovementAdapter(getActivity(), result.arrayList, false);
                                    mListView.setAdapter(adapter);
                                } else {
                                    adapter.setData(result.arrayList);
                                }
                                // The footer is shown again on page 1 because an earlier empty
                                // later page may have removed it.
                                mListView.showFooterView();
                            } else {
                                // A null or empty later page is taken as the end of the list. The
                                // footer is removed, a toast is shown, and page is left unchanged.
                                if (result.arrayList != null && result.arrayList.size() >= 1) {
                                    if (adapter == null) {
                                        adapter = new MovementAdapter(getActivity(), result.arrayList, false);
                                        mListView.setAdapter(adapter);
                                    } else if (result.arrayList != null) {
                                        adapter.addData(result.arrayList);
                                    }
                                } else {
                                    mListView.removeFooterView();
                                    ZongLiaoApplication.showToast("已显示全部");
                                }
                            }
                        } else if (page > 1) {
                            // Example: if page 3 fails, page drops to 2, so the next onLoadMore
                            // asks for 3 again. Page 1 is never decremented.
                            page--;
                        }
                    }

                    @Override
                    public void OnProgress(long total_bytes, long downloaded_bytes) {

                    }

                    @Override
                    public void OnFail(boolean isCache, String reason) {
                        onLoad();
                        myHandler.sendEmptyMessage(1);
                        // Same step back as for a bad result, so a failed load-more can be
                        // retried.
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    /**
     * Both the header refresh and the footer load-more are stopped because either one may have
     * started the request.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the success path replace the adapter's data instead of adding to
        // it.
        page = 1;
        getMovements();
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request. The listener undoes this if the request
        // fails.
        page++;
        getMovements();
    }
}
