/*
 * Supplies a CommunityListFragment with one user's posts from the user_timeline feed, ten per
 * request. It builds the same request and returns the same list type as UserFeedFragment. The uid
 * goes into the argument Bundle in newInstance and is copied into the field before the
 * superclass's view setup. fetchPage sets the inherited pageNumber to 1 for both reload hooks and
 * adds one for requestMoreList, then forwards the parsed MyCommunityModel or the error unchanged.
 */
package com.android.pwel.pwel.community.fragment;

import android.os.Bundle;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.community.CommunityListFragment;
import com.android.pwel.pwel.model.MyCommunityModel;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

public class UserTimelineFragment extends CommunityListFragment {

	public static final String PEOPLE_UID_KEY = "people_uid_key";

	/**
	 * Stays "" until initViews reads the argument, so a request made earlier would send an empty
	 * uid.
	 */
	private String uid = "";

	public static UserTimelineFragment newInstance(String uid) {
		UserTimelineFragment f = new UserTimelineFragment();
		Bundle args = new Bundle();
		args.putString(PEOPLE_UID_KEY, uid);
		f.setArguments(args);
		return f;
	}

	@Override
	protected void initViews() {
		// Called before the superclass's initViews so that uid is set before any of that setup
		// code runs.
		readUidArgument();
		super.initViews();
	}

	private void readUidArgument() {
		uid = getArguments().getString(PEOPLE_UID_KEY);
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
		return 4;
	}

	// mode 0 reloads the first page, any other mode loads the next page
	private void fetchPage(final Response.Listener<MyCommunityModel> listener, final Response.ErrorListener errorListener, int mode) {
		// A reload sets pageNumber to 1; the following load-more calls request pages 2, 3 and so
		// on.
		if (mode == 0) {
			pageNumber = 1;
		} else {
			pageNumber++;
		}
        String uToken = PWApplication.getApplication().getUmengToken();
        String page = "&page=" + String.valueOf(pageNumber);
        // The uid is concatenated as is, so a null argument is sent as the text null.
        String puid = "&uid="+uid;
        String url = "https://rest.wsq.umeng.com/0/feed/user_timeline?ak=YOUR_UMENG_APP_KEY"
            + "&access_token=" + uToken + page + "&count=10" + puid;

        // The raw listener gets Object, which is cast to MyCommunityModel and forwarded unchanged.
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
