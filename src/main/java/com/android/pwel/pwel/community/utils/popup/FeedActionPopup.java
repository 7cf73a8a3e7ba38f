/*
 * Action popup for a feed item in the community list: the first option collects or uncollects the
 * feed, the second deletes it when the current user created it and reports it otherwise. The
 * collect flag is flipped on the item at tap time and the request is sent, and the reply only
 * decides whether a toast shows. Delete sends the request and removes the row from the adapter at
 * once, without waiting for the reply. Every tap dismisses the popup.
 */
package com.android.pwel.pwel.community.utils.popup;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.community.CommunityListFragment;
import com.android.pwel.pwel.community.activity.ReportActivity;
import com.android.pwel.pwel.model.FeedCollectModel;
import com.android.pwel.pwel.model.FeedStatusModel;
import com.android.pwel.pwel.model.ResultsBean;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class FeedActionPopup extends ItemActionPopup {

    private CommunityListFragment.FeedAdapter adapter;
    private int position;
    private Context context;

    /**
     * As in the base class, the bind hooks run inside super before context, adapter and position
     * are set; those fields are read only in click listeners.
     */
    public FeedActionPopup(Context context, ResultsBean item, CommunityListFragment.FeedAdapter adapter, int position) {
        super(context, item);
        this.context = context;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    protected void bindSecondOption(final ResultsBean resultsBean, TextView textView) {
        final String creatorId = resultsBean.creator.id;
        // Compares the current uid with the creator id; the same check runs again at click time to
        // pick the action.
        if (PWApplication.getApplication().getUmengUid().equals(creatorId)){
            textView.setText(R.string.delete);

        }else{
            textView.setText(R.string.report);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PWApplication.getApplication().getUmengUid().equals(creatorId)){
                    deleteFeed();
                    // The row at the constructor position is removed right after the request is
                    // queued, so it disappears even if the request later fails, in which case only
                    // the network error toast shows.
                    adapter.removeItem(position);
                    adapter.notifyDataSetChanged();
                }else {
                    ReportActivity.launch(context,resultsBean.id,resultsBean.creator.name,resultsBean.content,ReportActivity.FEED_TYPE);
                }
                dismiss();

            }
            private void deleteFeed() {
                // Sends a DELETE request with feed_id and the current token; the reply is mapped
                // to FeedStatusModel.
                String delete_url = "https://rest.wsq.umeng.com/0/feed/destroy?ak=YOUR_UMENG_APPKEY&access_token="+PWApplication.getApplication().getUmengToken();
                Map<String, String> params = new HashMap<>();
                params.put("feed_id", resultsBean.id);
                NetworkRequest.delete(delete_url, params, FeedStatusModel.class, new Response.Listener() {
                    @Override
                    public void onResponse(Object o) {
                        handleDestroyResponse((FeedStatusModel) o);
                    }

                    public void handleDestroyResponse(FeedStatusModel model) {
                        // Only status 3 shows the success toast; other statuses show nothing.
                        if (model.getStatus() ==3){
                            AndTools.showToast(R.string.delete_true);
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
    }


    @Override
    protected void bindFirstOption(final ResultsBean resultsBean, TextView textView) {
        // The label shows the has_collected value at build time.
        if (resultsBean.has_collected) {
            textView.setText(R.string.people_information_cancel_collect);
        }else {
            textView.setText(R.string.people_information_collect);
        }
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag flips before any reply arrives and is not reverted on error.
                if (resultsBean.has_collected) {
                    resultsBean.has_collected = false;
                    uncollectFeed();
                }else {
                    collectFeed();
                    resultsBean.has_collected = true;
                }
                dismiss();
            }
        });
    }

    /**
     * POST with feed_id taken from item, which the base constructor sets before the bind hooks
     * run; status 0 shows the collected toast.
     */
    private void collectFeed() {
        String token_string = "&access_token="+PWApplication.getApplication().getUmengToken();
        String postUrl = "https://rest.wsq.umeng.com/0/feed/favourites/create?ak=YOUR_UMENG_APPKEY"+token_string;
        Map<String, String> params = new HashMap<>();
        params.put("feed_id", item.id);
        NetworkRequest.post(postUrl, params, FeedCollectModel.class, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleCollectResponse((FeedCollectModel)o);
            }

            public void handleCollectResponse(FeedCollectModel model) {
                if (model.getStatus() == 0){
                    AndTools.showToast(R.string.collect_name_true);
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
     * Also a POST, to the destroy endpoint; status 0 shows the uncollected toast.
     */
    private void uncollectFeed() {
        String delete_url = "https://rest.wsq.umeng.com/0/feed/favourites/destroy?ak=YOUR_UMENG_APPKEY&access_token="+PWApplication.getApplication().getUmengToken();
        Map<String, String> params = new HashMap<>();
        params.put("feed_id", item.id);
        NetworkRequest.post(delete_url, params, FeedCollectModel.class, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleUncollectResponse((FeedCollectModel)o);
            }

            public void handleUncollectResponse(FeedCollectModel model) {
                if (model.getStatus() == 0){
                    AndTools.showToast(R.string.collect_name_false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AndTools.showToast(R.string.network_error);
            }
        });
    }
}
