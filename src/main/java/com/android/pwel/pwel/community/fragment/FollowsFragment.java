/*
 * Feeds PeopleListFragment the users a given user follows, twenty per page. The uid comes from the
 * argument Bundle that newInstance fills under UID_KEY. fetchPage updates the base class's page
 * counter before each GET: MODE_REFRESH sets it to 1 and MODE_LOAD_MORE adds one. The parsed
 * PeopleFriendModel or the error is handed unchanged to the listeners the base class supplied.
 */
package com.android.pwel.pwel.community.fragment;

import android.os.Bundle;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.community.PeopleListFragment;
import com.android.pwel.pwel.model.PeopleFriendModel;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;

/**
 * 我关注的人
 */
public class FollowsFragment extends PeopleListFragment {
	public static FollowsFragment newInstance(String uid) {
		FollowsFragment fragment = new FollowsFragment();
		Bundle args = new Bundle();
		// Keeping the uid in the arguments lets it survive fragment re-creation.
		args.putString(PeopleListFragment.UID_KEY, uid);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	protected int getListType() {
		return TYPE_FOLLOWS;
	}

	@Override
	protected void requestRefresh(Response.Listener<PeopleFriendModel> listener,
			Response.ErrorListener errorListener) {
		fetchPage(listener, errorListener, MODE_REFRESH);
	}

	@Override
	protected void requestMore(Response.Listener<PeopleFriendModel> listener,
			Response.ErrorListener errorListener) {
		fetchPage(listener, errorListener, MODE_LOAD_MORE);

	}

	private void fetchPage(final Response.Listener<PeopleFriendModel> listener,
			final Response.ErrorListener errorListener, int mode) {
		// The base class decrements page when a load-more fails, so after a failure this increment
		// requests the same page again.
		if (mode == MODE_REFRESH) {
			page = 1;
		} else {
			page++;
		}
        String uToken = PWApplication.getApplication().getUmengToken();
        String param = "&page="+String.valueOf(page);
        // The uid is read from the arguments on each request, not stored in a field.
        String uid = "&uid="+getArguments().getString(PeopleListFragment.UID_KEY);
        String url = "https://rest.wsq.umeng.com/0/user/follows?ak=YOUR_UMENG_APP_KEY"
            + "&access_token=" + uToken + param + "&count=20" + uid;
        // The raw listener gets Object, which is cast to PeopleFriendModel and forwarded as is.
        NetworkRequest.get(url,
				PeopleFriendModel.class, new Response.Listener() {

					@Override
					public void onResponse(Object response) {
						deliverResponse((PeopleFriendModel) response);
					}

					public void deliverResponse(PeopleFriendModel response) {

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
