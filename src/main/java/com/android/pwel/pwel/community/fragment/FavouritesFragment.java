/*
 * Supplies a CommunityListFragment with pages of the favourites feed, ten posts per request. Both
 * reload hooks call fetchPage in mode 0, which sets the inherited pageNumber to 1; requestMoreList
 * passes mode 1, which advances it by one. The GET URL carries the application's access token and
 * that page number. The parsed MyCommunityModel or the error is forwarded unchanged to the
 * superclass's listeners.
 */
package com.android.pwel.pwel.community.fragment;

import android.os.Bundle;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.community.CommunityListFragment;
import com.android.pwel.pwel.model.MyCommunityModel;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

/**
 * 我的收藏
 */
public class FavouritesFragment extends CommunityListFragment {

	public static FavouritesFragment newInstance() {
		FavouritesFragment fragment = new FavouritesFragment();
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
		// Same request as requestCommunityList; both restart from page 1.
		fetchPage(listener, errorListener, 0);
	}

	@Override
	protected void requestMoreList(Response.Listener<MyCommunityModel> listener,
			Response.ErrorListener errorListener) {
		fetchPage(listener, errorListener, 1);
	}

	@Override
	protected int getListType() {
		return 5;
	}

	// mode 0 reloads the first page, any other mode loads the next page
	private void fetchPage(final Response.Listener<MyCommunityModel> listener,
			final Response.ErrorListener errorListener, int mode) {
		// With pageNumber at 1 after a reload, the first load-more asks for page 2 and the next
		// for page 3.
		if (mode == 0) {
			pageNumber = 1;
		} else {
			pageNumber++;
		}
        String uToken = PWApplication.getApplication().getUmengToken();
        String page = "&page="+ String.valueOf(pageNumber);
        String url = "https://rest.wsq.umeng.com/0/feed/favourites?ak=YOUR_UMENG_APP_KEY"
            + "&access_token=" + uToken + page + "&count=10";
        // The raw listener receives Object, which is cast to MyCommunityModel before being passed
        // on.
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
