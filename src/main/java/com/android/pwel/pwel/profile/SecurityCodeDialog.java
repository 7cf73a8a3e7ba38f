/*
 * Shows a full-screen popup with a server-generated image code for one phone number, and the user
 * types what the image shows. Commit posts the typed text, the phone and action get_sms. Status 0
 * calls the listener's afterSendVerification and closes the popup; any other status toasts the
 * server message and fetches a new image. Tapping the image also fetches a new one, and Cancel
 * only dismisses. setListener must be called before a commit can succeed, because the success path
 * calls the listener without a null check.
 */
package com.android.pwel.pwel.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.BasePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class SecurityCodeDialog extends BasePopupWindow {
	private ImageView security_code;
	private EditText editText;
	private TextView mCommit, mCancel;
	private Context mcontext;
	private LayoutInflater mLayoutInflater;
	private View mView;
	private String mphone;
	private SecurityCodeInterface listener;

	public void setListener(SecurityCodeInterface listener) {
		this.listener = listener;
	}

	/**
	 * initView must run first: loadSecurityCode writes into the ImageView that initView creates,
	 * and setContentView needs the mView it inflates.
	 */
	public SecurityCodeDialog(Context context, String phone) {
		super(context);
		mLayoutInflater = LayoutInflater.from(context);
		mcontext = context;
		mphone = phone;
		initView();
		loadSecurityCode();
		setOutsideTouchable(false);
		// The popup fills the screen. Focusable plus INPUT_METHOD_NEEDED lets the EditText bring
		// up the keyboard, and ADJUST_RESIZE shrinks the layout to make room for it.
		setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(mView);

	}

	public void initView() {
		mView = mLayoutInflater.inflate(R.layout.security_code_dialog_layout, null);
		security_code = (ImageView) mView.findViewById(R.id.security_code);
		editText = (EditText) mView.findViewById(R.id.editText);
		mCancel = (TextView) mView.findViewById(R.id.cancel);
		mCommit = (TextView) mView.findViewById(R.id.commit);

		// tapping the image loads a new code
		security_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadSecurityCode();
			}
		});
		mCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkSecurityCode();
			}
		});
		mCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void loadSecurityCode() {
		// Clears the previous code at once so it is not left on screen while the new image loads.
		security_code.setImageResource(0);
		Random random = new Random();
		// the random parameter makes every request a new URL
		String url = "https://api.example/account/modify/?action=get_security_code&phone=" + mphone + "&rand=" + random.nextDouble();
		// Memory and disk caching are both off, so a reload is never served from this loader's
		// caches; null_bg fills the view until the image arrives.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.null_bg)
				.showImageForEmptyUri(R.drawable.null_bg)
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.build();
		ImageLoader.getInstance().displayImage(url, security_code, options);
	}

	public void checkSecurityCode() {
		String securityCode = editText.getText().toString();
		final Map<String, String> params = new HashMap<>();
		params.put("action", "get_sms");
		params.put("security_code", securityCode);
		params.put("phone", mphone);
		NetworkRequest.post("https://api.example/account/modify/", params,
				SmsModel.class, new Response.Listener<SmsModel>() {
					@Override
					public void onResponse(SmsModel model) {
						// Only status 0 counts as success, and the callback runs before the popup
						// is dismissed.
						if (model.getStatus() == 0) {
							listener.afterSendVerification();
							dismiss();
						} else {
							Toast.makeText(mcontext, model.getMessage(), Toast.LENGTH_SHORT).show();
							// After any rejection a fresh image is shown, so the next attempt is
							// typed against a new code.
							loadSecurityCode();
						}
					}
				}, new Response.ErrorListener() {


			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	/**
	 * Shape of the commit reply; NetworkRequest is given this class to build the object passed to
	 * onResponse.
	 */
	public class SmsModel {
		private int status;
		private String message;

		public void setStatus(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getMessage() {
			return message;
		}


	}

	public interface SecurityCodeInterface {
		void afterSendVerification();
	}


}
