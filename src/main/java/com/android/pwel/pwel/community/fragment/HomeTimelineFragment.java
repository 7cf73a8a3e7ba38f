/*
 * Supplies a CommunityListFragment with pages of the home_timeline feed, ten posts per request,
 * and also sends days=30. Both reload hooks call fetchPage in mode 0, which sets the inherited
 * pageNumber to 1; requestMoreList uses mode 1, which advances it. The URL is built from the
 * application's access token and that page. The parsed MyCommunityModel or the error reaches the
 * superclass's listeners unchanged.
 */
package com.android.pwel.pwel.community.fragment;

import android.os.Bundle;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.community.CommunityListFragment;
import com.android.pwel.pwel.model.MyCommunityModel;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

public class HomeTimelineFragment extends CommunityListFragment {

	public static HomeTimelineFragment newInstance() {
		HomeTimelineFragment fragment = new HomeTimelineFragment();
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
		// Same request as requestCommunityList; both reload from page 1.
		fetchPage(listener, errorListener, 0);
	}

	@Override
	protected void requestMoreList(Response.Listener<MyCommunityModel> listener,
			Response.ErrorListener errorListener) {
		fetchPage(listener, errorListener, 1);
	}

	@Override
	protected int getListType() {
		return 2;
	}

	// mode 0 reloads the first page, any other mode loads the next page
	private void fetchPage(final Response.Listener<MyCommunityModel> listener,
			final Response.ErrorListener errorListener, int mode) {
		// A reload leaves pageNumber at 1; the following load-more calls request pages 2, 3 and so
		// on.
		if (mode == 0) {
			pageNumber = 1;
		} else {
			pageNumber++;
		}
        String uToken = PWApplication.getApplication().getUmengToken();
        String page = "&page="+String.valueOf(pageNumber);
        String url = "https://rest.wsq.umeng.com/0/feed/home_timeline?ak=YOUR_UMENG_APP_KEY"
            + "&access_token=" + uToken + page + "&count=10&days=30";
		// The raw listener receives Object, which is cast to MyCommunityModel and passed on
		// unchanged.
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
