/*
 * Feeds PeopleListFragment the fans of one user, twenty per page. The user id comes from the
 * argument Bundle that newInstance fills under UID_KEY. fetchPage sets the shared page counter
 * before each GET: MODE_REFRESH resets it to 1 and MODE_LOAD_MORE adds one. The parsed
 * PeopleFriendModel or the error goes straight to the base class's listeners.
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
 * 关注我的人
 */
public class FansFragment extends PeopleListFragment {
	public static FansFragment newInstance(String uid) {
		FansFragment fragment = new FansFragment();
		Bundle args = new Bundle();
		// Storing the uid as an argument lets it survive fragment re-creation.
		args.putString(PeopleListFragment.UID_KEY, uid);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	protected int getListType() {
		return 0;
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
		// page is the base class's counter. A failed load-more there decrements it, so the next
		// call here asks for the same page again.
		if (mode == MODE_REFRESH) {
			page = 1;
		} else {
			page++;
		}
        String uToken = PWApplication.getApplication().getUmengToken();
        String param = "&page="+String.valueOf(page);
        // The uid is read from the arguments on every request, not cached in a field.
        String uid = "&uid="+getArguments().getString(PeopleListFragment.UID_KEY);
        String url = "https://rest.wsq.umeng.com/0/user/fans?ak=YOUR_UMENG_APP_KEY"
            + "&access_token=" + uToken + param + "&count=20" + uid;

		// The raw listener receives Object, which is cast to PeopleFriendModel and forwarded
		// unchanged.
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
