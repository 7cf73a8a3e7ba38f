/*
 * Shows one community feed post passed in through the launching intent, pages in its comments from
 * a REST service, and lets a logged-in user like, collect, comment on, share or report the post
 * and like single comments. onCreate runs initIntentValue, initView and initEvent in that order,
 * because initEvent fills views that initView binds from the bean that initIntentValue reads. It
 * then shows a progress dialog and requests page 1 through getCriticList, which fills
 * mResultsBeanList for the inner CriticAdapter. The text of the list footer, mLoadMore, doubles as
 * the paging state: the scroll-edge listener and the footer tap call loadMore only while it reads
 * load_more. Each like, collect or comment change is written into the intent bean, and
 * setFeedResult hands that bean back to the caller when the user goes back.
 */
package com.android.pwel.pwel.community.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.community.utils.EmojiTextView;
import com.android.pwel.pwel.community.utils.RichTextHelper;
import com.android.pwel.pwel.community.utils.ScrollEdgeListener;
import com.android.pwel.pwel.community.utils.popup.CommentActionPopup;
import com.android.pwel.pwel.community.utils.popup.ShareReportPopWindow;
import com.android.pwel.pwel.community.view.HoveringScrollView;
import com.android.pwel.pwel.community.view.ImageGridAdapter;
import com.android.pwel.pwel.model.CommentLikeResultModel;
import com.android.pwel.pwel.model.CommunityLikeModel;
import com.android.pwel.pwel.model.FeedCollectModel;
import com.android.pwel.pwel.model.FeedDetailCriticModel;
import com.android.pwel.pwel.model.ResultsBean;
import com.android.pwel.pwel.profile.LoginActivity;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.CommonViewHolder;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.RoundCornerImageView;
import com.android.pwel.pwel.widget.SubGridView;
import com.android.pwel.pwel.widget.SubListView;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.AppActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Click handling for the header and the bottom bar is routed through onClick; each comment row
 * installs its own listeners in CriticAdapter.getView.
 */
public class DetailsCommunityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which the feed bean arrives in the launching intent and is sent back in the
     * result intent.
     */
    public static final String FEED_RESULT_BEAN = "feed_result_bean";
    /**
     * Extra key for the feed's position in the caller's list; it defaults to 0 when absent and is
     * sent back unchanged so the caller can update the matching row.
     */
    public static final String FEED_POSITION = "feed_position";
    /**
     * Request code for the compose screen; onActivityResult does not check it and switches on the
     * comment_result_key extra instead.
     */
    public static final int COMMENT_RESULT = 2002;
    public static final int COMMENT_DETAL_RESULT = 2003;
    public static final int FEED_RESULT = 2001;
    public static final String FEED_CHANGE = "feed_change";

    private RoundCornerImageView mFeedAvatar;
    private TextView mFeedName;
    private TextView mFeedTime;
    private EmojiTextView mFeedContent;
    private SubGridView mFeedImgs;
    private TextView mFeedCriticTv;
    private TextView mFeedLikeTv;
    private SubListView mCriticListView;
    private CriticAdapter mCriticAdapter;
    /**
     * Read from the intent, changed in place by the like, collect and comment callbacks, and
     * returned to the caller by setFeedResult.
     */
    private ResultsBean mFeedIntentBean;
    private int mFeedPosition;
    private String mFeedId;
    /**
     * Comment total taken from the server on each non-empty page, then lowered by one for each
     * removeCritic call.
     */
    private int mCriticNum;
    private ProgressDialog mProgressDialog;
    private AdView mAdView;
    private RelativeLayout mAdlayout;
    private LinearLayout mMainLayout;
    private ImageView mBackButton;
    private TextView mCollectButton;
    private TextView mCommentButton;
    private TextView mLikeButton;
    private ImageView mMoreButton;
    private HoveringScrollView mHoverView;
    private TextView mEmptyView;
    /**
     * Footer text that also holds the paging state: load_more means idle with more pages, loading
     * means a request is in flight, and no_data means the last page came back empty.
     */
    private TextView mLoadMore;
    /**
     * Shared scratch drawable that loadIcon overwrites on each call.
     */
    private Drawable mIcon;
    private String mPeopleId;
    /**
     * Page size sent as the count parameter of the comment request.
     */
    private final int CRITICCOUNT = 10;
    /**
     * Sent verbatim as the order parameter of the comment request.
     */
    private final String ORDER = "-seq";
    /**
     * One-based number of the comment page most recently requested; loadMore raises it, the error
     * callback lowers it, and a new comment resets it to 1.
     */
    private int mPage = 1;

    /**
     * Backing list for CriticAdapter; pages are appended in order, and the list is cleared when a
     * non-empty page 1 arrives.
     */
    private List<FeedDetailCriticModel.ResultsBean> mResultsBeanList = new ArrayList<>();
    /**
     * Avatar options: null_bg is shown while loading and for an empty URI, and images are cached
     * in memory and on disk.
     */
    private final DisplayImageOptions mPosterImageOption = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.null_bg)
            .showImageForEmptyUri(R.drawable.null_bg).cacheInMemory().cacheOnDisc().build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_community_layout);
        initIntentValue();
        initView();
        initEvent();
        // The dialog is shown before the first request, and both request callbacks dismiss it.
        mProgressDialog = AndTools.showProgress(this, "", getString(R.string.loading), true, true);
        getCriticList();
    }

    /**
     * Builds the comment GET URL from the token, feed id, page size, page number and order, so
     * mPage must already hold the wanted page; for mPage 2 it asks for count=10 and page=2, which
     * is comments 11 to 20. It reads mLoadMore, so the footer from initEvent must exist before the
     * first call.
     */
    private void getCriticList() {
        // Setting the footer to loading first means neither the scroll edge nor the footer tap can
        // start another page until a callback changes the text.
        mLoadMore.setVisibility(View.VISIBLE);
        mLoadMore.setText(getString(R.string.loading));
        String accessToken = "&access_token=" + PWApplication.getApplication().getUmengToken();
        String feedId = "&feed_id=" + mFeedId;
        String page = "&page=" + mPage;
        String url = "https://rest.wsq.umeng.com/0/feed/comments?ak=UMENG_APP_KEY" + accessToken + "&count=" + CRITICCOUNT + feedId + page + "&order=" + ORDER;
        // The response is parsed into FeedDetailCriticModel before it reaches onResponse.
        NetworkRequest.get(url, FeedDetailCriticModel.class, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                renderCritics((FeedDetailCriticModel) response);
            }

            // Handles one page: a non-empty page refreshes the counter and appends rows, and an
            // empty page ends paging.
            private void renderCritics(FeedDetailCriticModel feedDetailCriticModel) {
                List<FeedDetailCriticModel.ResultsBean> criticResultsBeen = feedDetailCriticModel.getResults();
                if (criticResultsBeen != null && criticResultsBeen.size() > 0) {
                    // A refresh after a new comment resets mPage to 1, so clearing here replaces
                    // the old rows rather than appending duplicates; if page 1 comes back empty
                    // the old rows stay in the list but the list is hidden.
                    if (mPage == 1) {
                        mResultsBeanList.clear();
                    }
                    // The server total, not the size of the local list, drives the counter. It is
                    // copied into the feed bean so the caller gets it back through setFeedResult.
                    mCriticNum = feedDetailCriticModel.getTotal();
                    mFeedCriticTv.setText(getString(R.string.community_detaile_comment, mCriticNum));
                    mFeedIntentBean.stats.comments = mCriticNum;
                    mResultsBeanList.addAll(criticResultsBeen);
                    mCriticAdapter.notifyDataSetChanged();
                    mLoadMore.setText(R.string.load_more);
                    mCriticListView.setVisibility(View.VISIBLE);
                    // An empty view shown by an earlier empty page 1 is hidden once comments
                    // arrive.
                    if (mEmptyView.getVisibility() == View.VISIBLE) {
                        mEmptyView.setVisibility(View.GONE);
                    }
                } else {
                    // An empty page ends paging by scroll or tap, because the footer text no longer
                    // matches load_more. For example, with 25 comments and 10 per page, pages 1 to 3
                    // return 10, 10 and 5, and page 4 returns none.
                    mLoadMore.setText(getString(R.string.no_data));
                    // An empty first page means the feed has no comments, so the footer and list
                    // are hidden in favor of the empty view.
                    if (mPage == 1) {
                        mLoadMore.setVisibility(View.GONE);
                        mCriticListView.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                }
                // Dismissal sits inside try because the callback can arrive when the dialog can no
                // longer be dismissed; a failure is only logged.
                try {
                    AndTools.dismissDialog(mProgressDialog);
                } catch (Exception e) {
                    Log.e("ghj", "dialogerror");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The page is stepped back and the footer reads load_more again, so the next tap
                // or scroll to the edge asks for the failed page again.
                mPage -= 1;
                mLoadMore.setText(R.string.load_more);
                AndTools.showToast(R.string.network_error);
                try {
                    AndTools.dismissDialog(mProgressDialog);
                } catch (Exception e) {
                    Log.e("ghj", "dialogerror");
                }
            }
        });
    }

    /**
     * Fills the header from the intent bean and wires every listener; when the bean is null
     * nothing here runs, including the footer and adapter setup.
     */
    private void initEvent() {
        if (mFeedIntentBean != null) {
            displayImage(mFeedIntentBean.creator.icon_url.value240, mFeedAvatar);
            mFeedName.setText(mFeedIntentBean.creator.name);
            mFeedTime.setText(mFeedIntentBean.readable_create_time);
            mFeedLikeTv.setText(getString(R.string.community_detaile_like, mFeedIntentBean.stats.liked));
            // The collect and like icons mirror has_collected and liked, the flags that onClick
            // later reads to choose between the two requests of each toggle.
            if (mFeedIntentBean.has_collected) {
                loadIcon(R.drawable.community_star_pre);
                mCollectButton.setCompoundDrawables(mIcon, null, null, null);
            } else {
                loadIcon(R.drawable.community_star);
                mCollectButton.setCompoundDrawables(mIcon, null, null, null);
            }
            if (mFeedIntentBean.liked) {
                loadIcon(R.drawable.community_praise_pre);
                mLikeButton.setCompoundDrawables(mIcon, null, null, null);
            } else {
                loadIcon(R.drawable.community_praise);
                mLikeButton.setCompoundDrawables(mIcon, null, null, null);
            }
            // The footer is added before setAdapter because older Android versions reject
            // addFooterView on a list that already has an adapter; it also creates mLoadMore,
            // which getCriticList needs.
            mCriticListView.addFooterView(initListFooterView());
            mCriticListView.setAdapter(mCriticAdapter);
            // A row tap opens the action popup for the comment at that index, handing it the
            // adapter and feed id so it can act on that comment.
            mCriticListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CommentActionPopup popup = new CommentActionPopup(DetailsCommunityActivity.this, mResultsBeanList.get(position), mCriticAdapter, position, mFeedId);
                    popup.showAtLocation(mHoverView, Gravity.CENTER, 0, 0);
                }
            });
            // Topics and related users from the bean are passed so the rich text can mark them in
            // the post body.
            SpannableStringBuilder builder = RichTextHelper.buildRichText(mFeedIntentBean.content, DetailsCommunityActivity.this, mFeedContent, mFeedIntentBean.topics, mFeedIntentBean.related_users);
            mFeedContent.setText(builder);
            // Two parallel lists: the 360 size thumbnails to show and the originals at the same
            // index, both handed to the grid adapter.
            List<String> feedImgs = new ArrayList<>();
            List<String> originFeedImgs = new ArrayList<>();
            if (mFeedIntentBean.image_urls != null && mFeedIntentBean.image_urls.size() > 0) {
                for (int i = 0; i < mFeedIntentBean.image_urls.size(); i++) {
                    feedImgs.add(mFeedIntentBean.image_urls.get(i).value360);
                    originFeedImgs.add(mFeedIntentBean.image_urls.get(i).origin);
                }
                // A single image gets a two-column grid and anything more gets three; four images
                // give three columns over two rows.
                if (feedImgs.size() == 1) {
                    mFeedImgs.setNumColumns(2);
                } else {
                    mFeedImgs.setNumColumns(3);
                }
                mFeedImgs.setVisibility(View.VISIBLE);
                mFeedImgs.setAdapter(new ImageGridAdapter(this, feedImgs, originFeedImgs));
            } else {
                mFeedImgs.setVisibility(View.GONE);
            }
            mFeedAvatar.setOnClickListener(this);
            mFeedName.setOnClickListener(this);
            mBackButton.setOnClickListener(this);
            mCollectButton.setOnClickListener(this);
            mCommentButton.setOnClickListener(this);
            mMoreButton.setOnClickListener(this);
            mLikeButton.setOnClickListener(this);
            // Reaching the bottom of the scroll view loads the next page only while the footer
            // reads load_more, the same rule the footer tap applies.
            mHoverView.setScrollEdgeListener(new ScrollEdgeListener() {
                @Override
                public void onScrolledToBottom() {
                    if (mLoadMore.getText().equals(getString(R.string.load_more))) {
                        loadMore();
                    }
                }

                @Override
                public void onScrolledToTop() {
                }
            });
        }
    }

    /**
     * Dispatches on view id; the share, like, comment and collect actions require both application
     * logins and open LoginActivity otherwise.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // The name and the avatar both open the profile of the feed creator, whose id
            // initIntentValue copied from the bean.
            case R.id.tv_name:
                PeopleInformationActicity.launch(DetailsCommunityActivity.this, mPeopleId);
                break;
            case R.id.avatar:
                PeopleInformationActicity.launch(DetailsCommunityActivity.this, mPeopleId);
                break;
            // The share and report popup gets the first image's 360 thumbnail, or an empty string
            // when the post has no images.
            case R.id.detail_more:
                if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()) {
                    String imgUrl = "";
                    if (mFeedIntentBean.image_urls.size() > 0) {
                        imgUrl = mFeedIntentBean.image_urls.get(0).value360;
                    }
                    ShareReportPopWindow sharePopWindow = new ShareReportPopWindow(DetailsCommunityActivity.this, mFeedIntentBean.share_link, imgUrl, mFeedIntentBean.id, mFeedIntentBean.creator.name, mFeedIntentBean.content);
                    sharePopWindow.showAtLocation(mMainLayout, Gravity.BOTTOM, 0, 0);
                } else {
                    LoginActivity.launch(DetailsCommunityActivity.this, "DetailsCommunityActivity.class");
                }
                break;
            // Toggles on the current liked flag; the flag flips only inside the success callback,
            // so a failed request leaves it as it was.
            case R.id.detail_like:
                if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()) {
                    if (mFeedIntentBean.liked) {
                        unlikeFeed();
                    } else {
                        likeFeed();
                    }
                } else {
                    LoginActivity.launch(DetailsCommunityActivity.this, "DetailsCommunityActivity.class");
                }
                break;
            // Opens the compose screen in comment mode for this feed; the outcome comes back
            // through onActivityResult.
            case R.id.detail_comment:
                if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()) {
                    Intent intent = new Intent();
                    intent.setClass(DetailsCommunityActivity.this, CompileActivity.class);
                    intent.putExtra("publish__type_key", CompileActivity.PUBLISH_COMMENT);
                    intent.putExtra("pulish_feed_id_key", mFeedId);
                    startActivityForResult(intent, COMMENT_RESULT);
                } else {
                    LoginActivity.launch(DetailsCommunityActivity.this, "DetailsCommunityActivity.class");
                }
                break;
            // Same toggle pattern as like, keyed on has_collected.
            case R.id.detail_collect:
                if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()) {
                    if (mFeedIntentBean.has_collected) {
                        uncollectFeed();
                    } else {
                        collectFeed();
                    }
                } else {
                    LoginActivity.launch(DetailsCommunityActivity.this, "DetailsCommunityActivity.class");
                }
                break;
            default:
                break;
        }
    }

    /**
     * POSTs the feed id to the like endpoint; a response with a non-null id counts as success, and
     * the local count is raised by one instead of being fetched again, so 7 likes become 8.
     */
    private void likeFeed() {
        String accessToken = PWApplication.getApplication().getUmengToken();
        String url = "https://rest.wsq.umeng.com/0/like/feed?ak=UMENG_APP_KEY" + "&access_token=" + accessToken;
        final Map<String, String> body = new HashMap<>();
        body.put("feed_id", mFeedId);
        NetworkRequest.post(url, body, CommunityLikeModel.class, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                onLikeResult((CommunityLikeModel) response);
            }

            private void onLikeResult(CommunityLikeModel response) {
                if (response.getId() != null) {
                    AndTools.showToast(R.string.feed_like);
                    mFeedIntentBean.liked = true;
                    loadIcon(R.drawable.community_praise_pre);
                    mLikeButton.setCompoundDrawables(mIcon, null, null, null);
                    int likeNum = mFeedIntentBean.stats.liked + 1;
                    mFeedIntentBean.stats.liked = likeNum;
                    mFeedLikeTv.setText(getString(R.string.community_detaile_like, likeNum));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AndTools.showToast(R.string.network_error);
            }
        });
    }

    /**
     * Sends a DELETE with the feed id to the same endpoint; any response that reaches onResponse
     * counts as success and the local count drops by one, so 8 becomes 7.
     */
    private void unlikeFeed() {
        String accessToken = PWApplication.getApplication().getUmengToken();
        String url = "https://rest.wsq.umeng.com/0/like/feed?ak=UMENG_APP_KEY" + "&access_token=" + accessToken;
        final Map<String, String> body = new HashMap<>();
        body.put("feed_id", mFeedId);
        NetworkRequest.delete(url, body, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                onUnlikeResult((String) response);
            }

            private void onUnlikeResult(String response) {
                AndTools.showToast(R.string.feed_ublike);
                mFeedIntentBean.liked = false;
                loadIcon(R.drawable.community_praise);
                mLikeButton.setCompoundDrawables(mIcon, null, null, null);
                int likeNum = mFeedIntentBean.stats.liked - 1;
                mFeedIntentBean.stats.liked = likeNum;
                mFeedLikeTv.setText(getString(R.string.community_detaile_like, likeNum));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AndTools.showToast(R.string.network_error);
            }
        });
    }

    /**
     * Acts only on RESULT_OK and switches on the comment_result_key extra; any other value is
     * ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (data.getIntExtra("comment_result_key", 0)) {

                // Both publish kinds restart from page 1 with the dialog shown, so the new comment
                // and the new total come from the server.
                case CompileActivity.PUBLISH_COMMENT:
                    AndTools.showToast("评论成功");
                    mPage = 1;
                    mProgressDialog.show();
                    getCriticList();
                    break;
                case CompileActivity.PUBLISH_COMMENT_DETAI:
                    AndTools.showToast("评论成功");
                    mPage = 1;
                    mProgressDialog.show();
                    getCriticList();
                    break;
            }
        }
    }

    /**
     * Inflates the load-more footer and keeps its text view in mLoadMore, the field that holds the
     * paging state.
     */
    private View initListFooterView() {
        View view = View.inflate(this, R.layout.loadmore_layout, null);
        mLoadMore = (TextView) view.findViewById(R.id.load_more);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the scroll edge: no tap while a page loads or after no_data.
                if (mLoadMore.getText().equals(getString(R.string.load_more))) {
                    loadMore();
                }
            }
        });
        return view;
    }

    /**
     * The scroll edge and the footer tap both check for load_more before calling this, so paging
     * does not start a second request while one is loading.
     */
    private void loadMore() {
        // The page number is advanced before the request, so getCriticList always asks for the
        // page after the last one loaded.
        mPage += 1;
        getCriticList();
    }

    /**
     * POSTs the feed id to the favourites destroy endpoint; status 0 counts as success, and any
     * other status leaves the flag and icon unchanged without a message.
     */
    private void uncollectFeed() {
        String accessToken = PWApplication.getApplication().getUmengToken();
        String uncollectUrl = "https://rest.wsq.umeng.com/0/feed/favourites/destroy?ak=UMENG_APP_KEY" + "&access_token=" + accessToken;
        final Map<String, String> body = new HashMap<>();
        body.put("feed_id", mFeedId);
        NetworkRequest.post(uncollectUrl, body, FeedCollectModel.class, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                onUncollectResult((FeedCollectModel) response);
            }

            private void onUncollectResult(FeedCollectModel response) {
                if (response.getStatus() == 0) {
                    mFeedIntentBean.has_collected = false;
                    AndTools.showToast(R.string.collect_name_false);
                    loadIcon(R.drawable.community_star);
                    mCollectButton.setCompoundDrawables(mIcon, null, null, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AndTools.showToast(R.string.network_error);
            }
        });
    }

    /**
     * POSTs the feed id to the favourites create endpoint; status 0 sets has_collected and the
     * filled star, and any other status changes nothing.
     */
    private void collectFeed() {
        String accessToken = PWApplication.getApplication().getUmengToken();
        String collectUrl = "https://rest.wsq.umeng.com/0/feed/favourites/create?ak=UMENG_APP_KEY" + "&access_token=" + accessToken;
        final Map<String, String> body = new HashMap<>();
        body.put("feed_id", mFeedId);
        NetworkRequest.post(collectUrl, body, FeedCollectModel.class, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                onCollectResult((FeedCollectModel) response);
            }

            private void onCollectResult(FeedCollectModel response) {
                if (response.getStatus() == 0) {
                    mFeedIntentBean.has_collected = true;
                    AndTools.showToast(R.string.collect_name_true);
                    loadIcon(R.drawable.community_star_pre);
                    mCollectButton.setCompoundDrawables(mIcon, null, null, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AndTools.showToast(R.string.network_error);
            }
        });
    }

    /**
     * Reads the bean and position from the intent and copies the feed id and creator id out of the
     * bean, so later requests and profile links use those fields.
     */
    private void initIntentValue() {
        mFeedIntentBean = getIntent().getParcelableExtra(FEED_RESULT_BEAN);
        mFeedPosition = getIntent().getIntExtra(FEED_POSITION, 0);
        mFeedId = mFeedIntentBean.id;
        mPeopleId = mFeedIntentBean.creator.id;
    }

    /**
     * Binds the views by id; the adapter is created here but attached in initEvent after the
     * footer is added.
     */
    private void initView() {
        mHoverView = (HoveringScrollView) findViewById(R.id.view_hover);
        mHoverView.setTopView(R.id.top);
        mFeedAvatar = (RoundCornerImageView) findViewById(R.id.avatar);
        mFeedName = (TextView) findViewById(R.id.tv_name);
        mFeedTime = (TextView) findViewById(R.id.tv_time);
        mFeedContent = (EmojiTextView) findViewById(R.id.content);
        mFeedImgs = (SubGridView) findViewById(R.id.img);
        mFeedCriticTv = (TextView) findViewById(R.id.community_comment);
        mFeedLikeTv = (TextView) findViewById(R.id.community_like);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
        mCriticListView = (SubListView) findViewById(R.id.critic_listview);
        mCriticAdapter = new CriticAdapter();
        mBackButton = (ImageView) findViewById(R.id.back);
        mCollectButton = (TextView) findViewById(R.id.detail_collect);
        mCommentButton = (TextView) findViewById(R.id.detail_comment);
        mMoreButton = (ImageView) findViewById(R.id.detail_more);
        mLikeButton = (TextView) findViewById(R.id.detail_like);
        mMainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mAdlayout = (RelativeLayout) findViewById(R.id.ad_layout);
    }

    /**
     * Sets up the ad SDK's action bar theme, creates the ad view and adds it full width to
     * mAdlayout; a failed ad hides the whole layout.
     */
    private void setAd() {
        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_WHITE_THEME);
        mAdView = new AdView(this, "BAIDU_AD_PLACE_ID");
        mAdView.setListener(new AdViewListener() {
            @Override
            public void onAdClick(JSONObject info) {

            }

            @Override
            public void onAdClose(JSONObject info) {
            }

            @Override
            public void onAdFailed(String reason) {
                mAdlayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdReady(AdView adView) {
            }

            @Override
            public void onAdShow(JSONObject info) {
            }

            @Override
            public void onAdSwitch() {

            }
        });
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mAdlayout.addView(mAdView, rl);
    }

    /**
     * The result is set before super finishes the activity, so the caller receives the changed
     * bean.
     */
    @Override
    public void onBackPressed() {
        setFeedResult();
        super.onBackPressed();
    }

    /**
     * The result carries the bean as changed here, together with the position the caller sent.
     */
    private void setFeedResult() {
        final Intent intent = new Intent();
        intent.putExtra(FEED_RESULT_BEAN, mFeedIntentBean);
        intent.putExtra(FEED_POSITION, mFeedPosition);
        setResult(RESULT_OK, intent);
    }

    /**
     * The ad view is detached and destroyed only when it was created and attached to a parent.
     */
    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            ViewGroup parent = (ViewGroup) mAdView.getParent();
            if (parent != null) {
                parent.removeView(mAdView);
                mAdView.destroy();
            }
        }
        super.onDestroy();
    }

    /**
     * This replaces the shared mIcon on every call, so each caller must apply mIcon right after
     * calling it. Bounds are set explicitly because setCompoundDrawables draws nothing for a
     * drawable without bounds.
     */
    private void loadIcon(int drawableId) {
        mIcon = getResources().getDrawable(drawableId);
        mIcon.setBounds(0, 0, mIcon.getMinimumWidth(), mIcon.getMinimumHeight());
    }

    /**
     * Loads a remote image into the view with the shared placeholder and cache options; the
     * listener callbacks do nothing.
     */
    private void displayImage(String path, ImageView view) {
        ImageLoader.getInstance().displayImage(path, view, mPosterImageOption,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    /**
     * List adapter over mResultsBeanList that also updates the activity's comment counter; the
     * item id is the position.
     */
    public class CriticAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mResultsBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return mResultsBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Removes the row and lowers the counter on screen and in the bean, so the caller gets the
         * new total back; it does not call notifyDataSetChanged, so the list shows the removal
         * once that is called.
         */
        public void removeCritic(int position) {
            mResultsBeanList.remove(position);
            mCriticNum = mCriticNum - 1;
            mFeedCriticTv.setText(getString(R.string.community_detaile_comment, mCriticNum));
            mFeedIntentBean.stats.comments = mCriticNum;
        }

        /**
         * Recycles convertView when given one and looks up each child by id through
         * CommonViewHolder, then rebinds every field and listener for the comment at this
         * position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(DetailsCommunityActivity.this, R.layout.feed_critic_item_layout, null);
            }
            RoundCornerImageView criticImg = CommonViewHolder.get(convertView, R.id.img);
            TextView name = CommonViewHolder.get(convertView, R.id.tv_name);
            TextView time = CommonViewHolder.get(convertView, R.id.tv_time);
            EmojiTextView content = CommonViewHolder.get(convertView, R.id.content);
            final TextView likeTv = CommonViewHolder.get(convertView, R.id.like_tv);
            final FeedDetailCriticModel.ResultsBean bean = mResultsBeanList.get(position);
            displayImage(bean.getCreator().getIcon_url().getOrigin(), criticImg);
            name.setText(bean.getCreator().getName());
            time.setText(bean.getReadable_create_time());
            String criticContent = bean.getContent();
            // For a reply, the formatted reply_people text with the replied user's name goes
            // before the comment text, and the combined string is rendered as one rich text.
            if (bean.getReply_user() != null) {
                String replyName = bean.getReply_user().getName();
                String reply = getString(R.string.reply_people, replyName);
                String replyText = reply + criticContent;
                CharSequence spannableStringBuilder = RichTextHelper.buildRichText(replyText, DetailsCommunityActivity.this, content, null, null);
                content.setText(spannableStringBuilder);
            } else {
                CharSequence spannableStringBuilder = RichTextHelper.buildRichText(criticContent, DetailsCommunityActivity.this, content, null, null);
                content.setText(spannableStringBuilder);
            }
            // The avatar and the name both open the profile of this comment's creator.
            criticImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PeopleInformationActicity.launch(DetailsCommunityActivity.this, bean.getCreator().getId());
                }
            });
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PeopleInformationActicity.launch(DetailsCommunityActivity.this, bean.getCreator().getId());
                }
            });
            // The row icon follows the comment's liked flag; loadIcon replaces mIcon, so it is
            // applied right away.
            if (bean.isLiked()) {
                loadIcon(R.drawable.community_praise_pre);
                likeTv.setCompoundDrawables(mIcon, null, null, null);
            } else {
                loadIcon(R.drawable.community_praise);
                likeTv.setCompoundDrawables(mIcon, null, null, null);
            }
            // A like count is shown only when it is positive; zero leaves the label blank.
            if (bean.getStats().getLiked() > 0) {
                likeTv.setText("" + bean.getStats().getLiked());
            } else {
                likeTv.setText("");
            }
            // Reads the liked flag from the list item at click time, which the like callbacks
            // update, so repeated taps alternate between like and unlike.
            likeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PWApplication.getApplication().isLogin() && PWApplication.getApplication().getIsUmengLogin()) {
                        if (mResultsBeanList.get(position).isLiked()) {
                            unlikeComment(bean.getId());
                        } else {
                            likeComment(bean.getId());
                        }
                    } else {
                        LoginActivity.launch(DetailsCommunityActivity.this, "DetailsCommunityActivity.class");
                    }
                }

                // Sends a DELETE with the comment id; on any response the flag is cleared and the
                // count drops by one, with 1 becoming a blank label, and errors are dropped
                // without a message.
                private void unlikeComment(String id) {
                    String accessToken = PWApplication.getApplication().getUmengToken();
                    String url = "https://rest.wsq.umeng.com/0/like/comment?ak=UMENG_APP_KEY" + "&access_token=" + accessToken;
                    final Map<String, String> body = new HashMap<>();
                    body.put("comment_id", id);
                    NetworkRequest.delete(url, body, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            onUnlikeResponse((String) response);
                        }

                        private void onUnlikeResponse(String response) {
                            mResultsBeanList.get(position).setLiked(false);
                            loadIcon(R.drawable.community_praise);
                            likeTv.setCompoundDrawables(mIcon, null, null, null);
                            int likedNum = mResultsBeanList.get(position).getStats().getLiked();
                            likedNum--;
                            mResultsBeanList.get(position).getStats().setLiked(likedNum);
                            if (likedNum == 0) {
                                likeTv.setText("");
                            } else {
                                likeTv.setText("" + likedNum);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                }

                // POSTs the comment id; success requires the response's comment_id to equal the id
                // sent, and then the flag is set and the count rises by one, so 3 becomes 4.
                private void likeComment(final String id) {
                    String accessToken = PWApplication.getApplication().getUmengToken();
                    String url = "https://rest.wsq.umeng.com/0/like/comment?ak=UMENG_APP_KEY" + "&access_token=" + accessToken;
                    final Map<String, String> body = new HashMap<>();
                    body.put("comment_id", id);
                    NetworkRequest.post(url, body, CommentLikeResultModel.class, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            onLikeResponse((CommentLikeResultModel) response);
                        }

                        private void onLikeResponse(CommentLikeResultModel response) {
                            if (response.getComment_id() != null) {
                                if (response.getComment_id().equals(id)) {
                                    mResultsBeanList.get(position).setLiked(true);
                                    loadIcon(R.drawable.community_praise_pre);
                                    likeTv.setCompoundDrawables(mIcon, null, null, null);
                                    int likeNum = mResultsBeanList.get(position).getStats().getLiked();
                                    likeNum++;
                                    mResultsBeanList.get(position).getStats().setLiked(likeNum);
                                    likeTv.setText("" + likeNum);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AndTools.showToast(R.string.network_error);
                        }
                    });
                }
            });
            return convertView;
        }
    }
}
