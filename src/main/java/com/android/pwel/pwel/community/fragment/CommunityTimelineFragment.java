/*
 * Supplies a CommunityListFragment with pages of the community_timeline feed, ten posts per
 * request. Both reload hooks call fetchPage in mode 0, which resets the inherited pageNumber to 1;
 * requestMoreList uses mode 1, which advances it by one. fetchPage builds the GET URL from the
 * application's access token and that page. It passes the parsed MyCommunityModel or the error
 * unchanged to the listeners the superclass supplied.
 */
package com.android.pwel.pwel.community.fragment;

import android.os.Bundle;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.community.CommunityListFragment;
import com.android.pwel.pwel.model.MyCommunityModel;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

public class CommunityTimelineFragment extends CommunityListFragment {

	public static CommunityTimelineFragment newInstance() {
		CommunityTimelineFragment fragment = new CommunityTimelineFragment();
		// The arguments are an empty Bundle, since this list takes no parameters.
		fragment.setArguments(new Bundle());
		return fragment;
	}


	@Override
	protected void requestCommunityList(
			final Response.Listener<MyCommunityModel> listener,
			final Response.ErrorListener errorListener) {
		fetchPage(listener, errorListener, 0);

	}

	@Override
	protected void requestCollectList(
			final Response.Listener<MyCommunityModel> listener,
			final Response.ErrorListener errorListener) {
		// Sends the same request as requestCommunityList; both restart at page 1.
		fetchPage(listener, errorListener, 0);
	}

	@Override
	protected void requestMoreList(Response.Listener<MyCommunityModel> listener,
			Response.ErrorListener errorListener) {
		fetchPage(listener, errorListener, 1);
	}

	@Override
	protected int getListType() {
		return 0;
	}

	// mode 0 reloads the first page, any other mode loads the next page
	private void fetchPage(final Response.Listener<MyCommunityModel> listener,
			final Response.ErrorListener errorListener, int mode) {
		// After a reload pageNumber is 1, so two load-more calls then request pages 2 and 3.
		if (mode == 0) {
			pageNumber = 1;
		} else {
			pageNumber++;
		}
        String uToken = PWApplication.getApplication().getUmengToken();
		String page = "&page=" + String.valueOf(pageNumber);
		String url = "https://rest.wsq.umeng.com/0/feed/community_timeline?ak=YOUR_UMENG_APP_KEY"
				+ "&access_token=" + uToken + page
                + "&count=10";

        // The anonymous listener is raw, so the response arrives as Object and is cast to
        // MyCommunityModel before it is forwarded.
        NetworkRequest.get(url,
                MyCommunityModel.class, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        deliverResponse((MyCommunityModel) response);

                    }

                    public void deliverResponse(MyCommunityModel response) {

                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        errorListener.onErrorResponse(error);
                    }
                });

	}

}
