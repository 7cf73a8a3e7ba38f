/*
 * Shows one category of lecture videos as a paged grid that the user can pull to refresh and
 * scroll to the end to extend. The category tag comes from the fragment arguments set by
 * newInstance and is sent with every request. fechData posts a request for the next page, tracked
 * in mPage, and its response handler either replaces the shared list (page 1) or appends to it
 * before notifying the adapter built over that same list. Scrolling to the last item asks for
 * another page and, through mHandler, fades a status label in and out from a short background
 * thread.
 */
package com.android.pwel.pwel.nutritional;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.adapter.CommonAdapter;
import com.android.pwel.pwel.adapter.ViewHolder;
import com.android.pwel.pwel.base.BaseFragment;
import com.android.pwel.pwel.model.LectureVideoItemModel;
import com.android.pwel.pwel.model.LectureVideoModel;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.SubGridView;
import android.support.v4.widget.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseLectureVideoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SubGridView mGridView;
    private CommonAdapter<LectureVideoItemModel> mAdapter;
    /**
     * Backing list shared with mAdapter; it is only changed in place (clear and addAll), so the
     * adapter keeps seeing the same instance, and item clicks index into it by grid position.
     */
    private List<LectureVideoItemModel> mLectureVideoItemModels = new ArrayList<>();
    /**
     * Last page requested. fechData increments it before sending and a failure takes it back, so 0
     * means no page loaded yet and the next request asks for page 1.
     */
    private int mPage = 0;
    /**
     * Created in initViews; carries SHOW_MSG and HIDDEN_MSG from the short-lived thread started on
     * scroll.
     */
    private Handler mHandler;

    /**
     * Argument key under which newInstance stores the category tag that initIntentValue reads back
     * into mTag.
     */
    public static final String TAG_KEY= "tag_key";
    private String mTag;
    /**
     * Message codes for mHandler: SHOW_MSG fades mLoadTv in, HIDDEN_MSG fades it out and sets it
     * to GONE so it takes no layout space.
     */
    public static final int SHOW_MSG = 10001;
    public static final int HIDDEN_MSG = 10002;

    private TextView mLoadTv;

    /**
     * Puts the tag in the arguments bundle, which Android keeps when it recreates the fragment,
     * unlike a constructor parameter.
     */
    public static BaseLectureVideoFragment newInstance(String tag) {
        Bundle args = new Bundle();
        BaseLectureVideoFragment fragment = new BaseLectureVideoFragment();
        args.putString(TAG_KEY, tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_lecture_tab_layout;
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Must run before fechData below, since each request sends mTag as the category.
        initIntentValue();

        mSwipeRefreshLayout = (SwipeRefreshLayout) mFragmentView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.white, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        mGridView = (SubGridView)mFragmentView.findViewById(R.id.symptom_gridview);

        // The adapter holds mLectureVideoItemModels itself, so later changes to that list appear
        // after notifyDataSetChanged; convert fills one grid cell with the item's image and title.
        mAdapter = new CommonAdapter<LectureVideoItemModel>(getActivity(), mLectureVideoItemModels, R.layout.activity_lecture_video_tab_layout) {
            @Override
            public void convert(ViewHolder holder, LectureVideoItemModel lectureVideoItemModel) {
                displayImage(lectureVideoItemModel.getImg(), (ImageView)holder.getView(R.id.lecture_img));
                holder.setText(R.id.lecture_title, lectureVideoItemModel.getTitle());
            }
        };
        mGridView.setAdapter(mAdapter);

        mLoadTv = (TextView)mFragmentView.findViewById(R.id.load_tv);

        // The no-argument Handler binds to the looper of the thread running initViews, so the
        // loading thread's messages change mLoadTv on that thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case SHOW_MSG:
                        Animation animationIn = AnimationUtils.loadAnimation(mLoadTv.getContext(), R.anim.alpha_in);
                        mLoadTv.setAnimation(animationIn);
                        mLoadTv.setVisibility(View.VISIBLE);
                        break;
                    case HIDDEN_MSG:
                        Animation animationOut = AnimationUtils.loadAnimation(mLoadTv.getContext(), R.anim.alpha_out);
                        mLoadTv.setAnimation(animationOut);
                        mLoadTv.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        };

        // The listeners registered here use mGridView, mAdapter, mLoadTv and mHandler, so those are
        // assigned first.
        initEvents();

        // Shows the spinner for the first load, and the response or error callback turns it off;
        // mPage is 0 here, so this asks for page 1.
        mSwipeRefreshLayout.setRefreshing(true);
        fechData();
    }

    private void initIntentValue() {
        // getArguments returns null when no arguments were set, so this line needs the fragment to
        // come from newInstance.
        mTag = getArguments().getString(TAG_KEY);
    }

    private void initEvents() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight to the backing list because the adapter shows that list
                // in order.
                LectureVideoItemModel model = mLectureVideoItemModels.get(position);

                JsWebviewActivity.launch(getActivity(), model.getUrl(), model.getImg());
            }
        });

        /**
         * 滚动加载更多
         */
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch(scrollState){
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Fires when scrolling stops with the last adapter item visible; with an
                        // empty adapter the right side is -1, so the check passes.
                        if(mGridView.getLastVisiblePosition() >= (mAdapter.getCount()-1)) {
                            mLoadTv.setText(getString(R.string.load_more));
                            fechData();
                            // The thread only times the label: it posts SHOW_MSG, sleeps 500 ms,
                            // then posts HIDDEN_MSG, so the label shows for about half a second
                            // whenever the request finishes.
                            new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    mHandler.sendEmptyMessage(SHOW_MSG);
                                    try{
                                        sleep(500);
                                    }catch(InterruptedException e){
                                        e.printStackTrace();
                                    }
                                    mHandler.sendEmptyMessage(HIDDEN_MSG);
                                }
                            }.start();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void fechData() {
        // Advances the page before building the body; for example after onRefresh sets 0 this
        // sends page 1, and the next scroll to the end sends 2.
        mPage++;
        Map<String, String> body = new HashMap<>();
        body.put("action", "get_lecture_list");
        body.put("category", mTag);
        body.put("page", String.valueOf(mPage));
        NetworkRequest.post("http://api.example/lecture", body, LectureVideoModel.class, new Response.Listener<LectureVideoModel>() {
            @Override
            public void onResponse(LectureVideoModel response) {
                // The spinner stops whatever the status; a nonzero status leaves the list
                // unchanged.
                mSwipeRefreshLayout.setRefreshing(false);
                if (response.getStatus() == 0) {
                    // Page 1 replaces the list (first load or refresh) and later pages append to
                    // it; mPage is read when the response arrives, not when the request was sent.
                    if (mPage <= 1) {
                        mLectureVideoItemModels.clear();
                    }
                    List<LectureVideoItemModel> lectureVideoItemModels = response.getLecture_list();

                    if (lectureVideoItemModels != null && lectureVideoItemModels.size() > 0) {
                        mLectureVideoItemModels.addAll(lectureVideoItemModels);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // An empty or missing page only changes the label's text; its visibility
                        // is driven by mHandler.
                        mLoadTv.setText(R.string.no_data);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the spinner stops, the list is left as it was and the failed page is
                // asked again next time.
                mPage--;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes fechData request page 1, which the response handler treats as a
        // replacement of the whole list.
        mPage = 0;
        mSwipeRefreshLayout.setRefreshing(true);
        fechData();
    }

    /**
     * Loads url into imageView through the shared ImageLoader with default display options (null);
     * only on success is the scale type switched to CENTER_CROP, so a failed or cancelled load
     * keeps whatever scale type the view already had.
     */
    private void displayImage(String url, final ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }
}
