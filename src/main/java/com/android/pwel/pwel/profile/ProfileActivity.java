/*
 * Shows the signed-in user's profile (avatar, nickname and phone), lets the user change the avatar
 * or nickname, and lets them sign out. On creation it posts a get_profile request, fills the views
 * and copies the result into the application's cached UserProfile. An avatar change goes from the
 * photo dialog to the camera or the gallery, then through CropImage, then a downsampled decode,
 * then a Base64 PNG upload. A nickname change comes back from ChangeNickActivity as a result and
 * is then posted. The distinct request codes route every result through onActivityResult, and
 * mImageUri carries the camera's output target from openCapture to that callback.
 */
package com.android.pwel.pwel.profile;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseLoginCheckActivity;
import com.android.pwel.pwel.crop.CropImage;
import com.android.pwel.pwel.crop.CropType;
import com.android.pwel.pwel.model.HomeBannerEntity;
import com.android.pwel.pwel.model.ProfileEntity;
import com.android.pwel.pwel.model.UserProfile;
import com.android.pwel.pwel.util.AndTools;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.android.pwel.pwel.widget.CircleImageView;
import com.android.pwel.pwel.widget.FetchPhotoDialog;
import com.android.pwel.pwel.widget.MessageDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProfileActivity extends BaseLoginCheckActivity {

	/**
	 * The request codes must stay distinct from each other, because onActivityResult uses them
	 * alone to tell the camera, gallery, crop and nickname results apart.
	 */
	public static final int REQUEST_IMAGE_CAPTURE = 10008;

	public static final int REQUEST_PHOTO_LIBRARY = 10009;

	/**
	 * Passed to the crop screen together with ASPECT_Y, so the crop is 1:1, which suits the
	 * circular avatar view.
	 */
	private static final int ASPECT_X = 100;

	private static final int ASPECT_Y = 100;

	public static final int REQUEST_CODE_IMAGE_CROP = 10020;

	private static final String PIC_FORMAT = ".jpg";

	/**
	 * Set by openCapture just before the camera starts. It is read back when REQUEST_IMAGE_CAPTURE
	 * returns, since the camera result carries no data of its own.
	 */
	private Uri mImageUri;

	private FetchPhotoDialog mFetchPhotoDialog;

	private CircleImageView mAvatar;

	private TextView mNick;

	private TextView mPhone;

	public static final int REQUEST_CHANGE_NICK = 10021;

	private ProgressDialog mProgressDialog;

	/**
	 * Limit on the longer side of a decoded avatar. getBitmap picks a power-of-two sample size so
	 * the image is brought down to roughly this size.
	 */
	final int IMAGE_MAX_SIZE = 1024;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_layout);
		setActionBarTitle(getString(R.string.profile));
		initViews();
		fetchProfileData();
	}

	private void initViews() {
		findViewById(R.id.avatar_layout).setOnClickListener(this);
		findViewById(R.id.nick_layout).setOnClickListener(this);
		findViewById(R.id.password_layout).setOnClickListener(this);
		findViewById(R.id.quit_account).setOnClickListener(this);

		mAvatar = (CircleImageView) findViewById(R.id.avatar);
		mNick = (TextView) findViewById(R.id.nick);
		mPhone = (TextView) findViewById(R.id.phone);
	}

	/**
	 * The error listener is empty, so on a failed fetch the views keep their layout defaults.
	 */
	private void fetchProfileData() {

		String url = "https://service.example/account/modify/";

		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "get_profile");

		NetworkRequest.post(url, params, ProfileEntity.class, new Response.Listener<ProfileEntity>() {

			@Override
			public void onResponse(ProfileEntity response) {
				updateViews(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});
	}

	/**
	 * The cached profile is updated only when one already exists. With no current profile the
	 * views are still filled, but nothing is saved.
	 */
	private void updateViews(ProfileEntity response) {

		displayImage(response.getImg(), mAvatar);
		mNick.setText(response.getUsername());
		mPhone.setText(response.getPhone());

		// save data
		UserProfile profile = PWApplication.getApplication().getCurrentUserProfile();
		if (profile != null) {
			profile.setPhone(response.getPhone());
			profile.setNick(response.getUsername());
			profile.setAvatar(response.getImg());
			profile.setId(response.getId());
			PWApplication.getApplication().saveUserProfile(profile);
		}
		
	}

	/**
	 * Switches to CENTER_CROP only after a successful load, so any placeholder keeps the scale
	 * type set in the layout.
	 */
	private void displayImage(String imgUrl, final ImageView imageView) {

		// 显示网络图片
		ImageLoader.getInstance().displayImage(imgUrl, imageView, null, new ImageLoadingListener() {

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

	/**
	 * Handles the four rows registered in initViews. Any other id falls to default after the base
	 * class has seen the click.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.avatar_layout:
			changeAvatar();
			break;
		case R.id.nick_layout:
			changeNick();
			break;
		case R.id.password_layout:
			changePassword();
			break;

		case R.id.quit_account:
			quitAccount();
			break;
		default:
			break;
		}
	}

	/**
	 * The camera path keeps the Uri returned by openCapture. The gallery path keeps nothing,
	 * because the picked Uri arrives in the result Intent.
	 */
	private final FetchPhotoDialog.FetchPhotoClickListener mFetchPhotoClickListener = new FetchPhotoDialog.FetchPhotoClickListener() {

		@Override
		public void fetchFromAlbumClick() {
			openPhotoLibrary(REQUEST_PHOTO_LIBRARY);
		}

		@Override
		public void fetchFromCameraClick() {
			mImageUri = openCapture(REQUEST_IMAGE_CAPTURE);
		}

		@Override
		public void cancelClick() {

		}
	};

	/**
	 * The dialog is created once and reused on later taps, so its listener is attached only once.
	 */
	private void changeAvatar() {

		if (mFetchPhotoDialog == null) {
			mFetchPhotoDialog = new FetchPhotoDialog(this);
			mFetchPhotoDialog.setFetchPhotoClickListener(mFetchPhotoClickListener);
		}
		mFetchPhotoDialog.show();

	}

	/**
	 * Returns null when external storage is not mounted. In that case no camera is launched, and
	 * the capture branch of onActivityResult skips cropping.
	 */
	private Uri openCapture(int request) {

		Uri imageUri = null;
		if (!isCanUseSDCard()) {
			Toast.makeText(this, R.string.sdcard_unavailable, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// The timestamp titles the MediaStore row, or names the fallback file as, for example,
			// 2024_01_31_09_05_07.jpg.
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			String time = timeFormat.format(new Date());

			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, time);
			// The MediaStore insert creates an empty image entry for the camera to write into. If
			// it throws, a file Uri in the app's private cache directory is used instead.
			try {
				imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			} catch (Throwable t) {
				File additional = getImageCacheDir(this);
				File output = new File(additional.getAbsolutePath(), time + PIC_FORMAT);
				imageUri = Uri.fromFile(output);
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			// This extra is a video-capture setting; the still-image capture intent is not
			// documented to read it.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, request);
		}
		return imageUri;
	}

	private boolean isCanUseSDCard() {
		boolean state = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			state = true;
		}
		return state;
	}

	private File getImageCacheDir(Context context) {
		return getCacheDirByType("uil-images");
	}

	/**
	 * Creates the sub-directory under the app's internal cache on first use, so later callers get
	 * an existing directory.
	 */
	private File getCacheDirByType(final String type) {

		File appCacheDir = getCacheDir();
		File individualCacheDir = new File(appCacheDir, type);
		if (individualCacheDir != null && !individualCacheDir.exists()) {
			individualCacheDir.mkdirs();
		}

		return individualCacheDir;
	}

	private void openPhotoLibrary(int requestCode) {
		try {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, requestCode);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Only the Uri, the crop type and the two aspect values are sent to CropImage. The restart
	 * flag and the prefix are not put into the Intent.
	 */
	private void startCropImageActivityForResult(Uri imageUri, boolean restart, int requestCode, String prefix,
			int proportionX, int proportionY) {

		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image_uri", imageUri);
		intent.putExtra("crop_type", CropType.CROP_SQUARE);
		intent.putExtra("aspect_x", proportionX);
		intent.putExtra("aspect_y", proportionY);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Results other than RESULT_OK, such as a cancelled camera, picker or crop, are ignored
	 * entirely. Both picture sources converge on REQUEST_CODE_IMAGE_CROP, whose result then drives
	 * the upload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case REQUEST_IMAGE_CAPTURE:
				if (mImageUri != null) {
					startCropImageActivityForResult(mImageUri, false, REQUEST_CODE_IMAGE_CROP, PIC_FORMAT, ASPECT_X,
							ASPECT_Y);
				}
				break;
			case REQUEST_PHOTO_LIBRARY:
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						startCropImageActivityForResult(uri, false, REQUEST_CODE_IMAGE_CROP, PIC_FORMAT, ASPECT_X,
								ASPECT_Y);
					}
				}
				break;
			case REQUEST_CODE_IMAGE_CROP:
				uploadAvatarFile(data);
				break;
			case REQUEST_CHANGE_NICK:
				updateNickName(data);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Expects CropImage to return the cropped image's Uri under "image_uri". The avatar view is
	 * updated locally before the upload, so it shows the new picture even if the server rejects
	 * it.
	 */
	private void uploadAvatarFile(Intent data) {

		Uri uri = data.getParcelableExtra("image_uri");
		if (uri != null) {
			Bitmap bitmap = getBitmap(uri);
			if (bitmap != null) {
				mAvatar.setImageBitmap(bitmap);
				doUpload(bitmap);
			}
		}
	}

	private void updateNickName(Intent data) {

		String nick = data.getStringExtra("nick_name");
		mNick.setText(nick);
		updateProfileUserName(nick);

		
	}

	/**
	 * A quality of 100 is passed, but PNG is lossless, so Bitmap.compress ignores the quality
	 * value for this format.
	 */
	private void doUpload(Bitmap bitmap) {

		String base64Content = bitmaptoString(bitmap, 100);
		updateProfileImg(base64Content);

	}

	/**
	 * Base64.DEFAULT inserts line breaks into the output. The encoded text is sent as-is in the
	 * img_content field.
	 */
	public String bitmaptoString(Bitmap bitmap, int bitmapQuality) {
		// 将Bitmap转换成字符串
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, bStream);
		byte[] bytes = bStream.toByteArray();
		string = Base64.encodeToString(bytes, Base64.DEFAULT);
		return string;
	}

	/**
	 * The shown success path treats a status of 0 as success. Only that status field of the parsed
	 * response is used.
	 */
	private void updateProfileUserName(final String userName) {

		mProgressDialog = AndTools.showProgress(this, null, getString(R.string.updatiing), true, true);

		String url = "https://service.example/account/modify/";

		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "set_username");
		params.put("username", userName);

		NetworkRequest.post(url, params, HomeBannerEntity.class, new Response.Listener<HomeBannerEntity>() {
			@Override
			public void onResponse(HomeBannerEntity response) {
				AndTools.dismissDialog(mProgressDialog);
				if (response.getStatus() == 0) {
					AndTools.showToast(getString(R.string.update_success));
					UserProfile profile = PWApplication.getApplication().getCurrentUserProfile();
					profile.setNick(userName);
					PWApplication.getApplication().saveUserProfile(profile);
					// Sets the application-wide "profile changed" flag after the local copy of the
					// nickname has been saved.
					PWApplication.getApplication().setProChanged(true);
				} else {
					AndTools.showToast(getString(R.string.update_fail));
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				AndTools.dismissDialog(mProgressDialog);
				AndTools.showToast(getString(R.string.update_fail));

			}
		});

	}

	/**
	 * Reuses mProgressDialog, so the most recently started update owns that field. On success the
	 * server's returned image URL, not the local bitmap, is saved as the avatar.
	 */
	private void updateProfileImg(final String base64Content) {

		mProgressDialog = AndTools.showProgress(this, null, getString(R.string.updatiing), true, true);

		String url = "https://service.example/account/modify/";

		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "set_img");
		params.put("img_type", "png");
		params.put("img_content", base64Content);

		NetworkRequest.post(url, params, ProfileEntity.class, new Response.Listener<ProfileEntity>() {
			@Override
			public void onResponse(ProfileEntity response) {
				AndTools.dismissDialog(mProgressDialog);
				if (response.getStatus() == 0) {
					AndTools.showToast(getString(R.string.update_success));

					UserProfile profile = PWApplication.getApplication().getCurrentUserProfile();
					profile.setAvatar(response.getImg());
					PWApplication.getApplication().saveUserProfile(profile);
					PWApplication.getApplication().setProChanged(true);

				} else {
					AndTools.showToast(getString(R.string.update_fail));
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				AndTools.dismissDialog(mProgressDialog);
				AndTools.showToast(getString(R.string.update_fail));

			}
		});
	}

	private String getFilePath(Uri uri) {
		String path = null;
		try {
			String scheme = uri.getScheme();
			if (scheme.equals(ContentResolver.SCHEME_FILE)) {
				path = uri.getPath();
			} else {
				path = getFilePathByUri(uri);
			}
		} catch (FileNotFoundException e) {
			path = null;
		}
		return path;
	}

	/**
	 * Reads column index 1 from the first row of the query result.
	 */
	private String getFilePathByUri(Uri uri) throws FileNotFoundException {
		String imagePath = null;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		imagePath = cursor.getString(1);
		cursor.close();
		return imagePath;
	}

	/**
	 * Decodes the image twice. The first pass sets only the bounds (inJustDecodeBounds) to read
	 * its size, and because that pass consumes the stream, a fresh one is opened for the real
	 * decode. Any exception, including a null stream, yields a null bitmap, so the caller simply
	 * skips the update.
	 */
	private Bitmap getBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getInputStream(uri);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			int scale = 1;
			// The sample size is 2 raised to round(log2(longer side / 1024)). For 3000 px that is
			// round(1.55) = 2, so a scale of 4 gives 750 px. For 1500 px it is round(0.55) = 1, so
			// a scale of 2 gives 750 px. Images up to 1024 px are decoded with a scale of 1.
			if (options.outHeight > IMAGE_MAX_SIZE || options.outWidth > IMAGE_MAX_SIZE) {
				scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE
						/ (double) Math.max(options.outHeight, options.outWidth))
						/ Math.log(0.5)));
			}

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			in = getContentResolver().openInputStream(uri);

			bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (FileNotFoundException e) {
			bitmap = null;
		} catch (IOException e) {
			bitmap = null;
		} catch (Exception e) {
			bitmap = null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Returns null instead of throwing when a file cannot be opened. getBitmap then ends in its
	 * catch blocks with a null result.
	 */
	private InputStream getInputStream(Uri uri) throws IOException {
		InputStream in = null;
		try {
			String scheme = uri.getScheme();
			if (scheme.equals(ContentResolver.SCHEME_FILE)) {
				final String path = uri.getPath();
				in = new FileInputStream(path);
			} else {
				in = getContentResolver().openInputStream(uri);
			}
		} catch (FileNotFoundException e) {
			in = null;
		}
		return in;
	}

	private void changeNick() {
		ChangeNickActivity.launchForResult(this, REQUEST_CHANGE_NICK);
	}

	private void changePassword() {
		ChangePasswordActivity.launch(this);
	}

	/**
	 * Signing out needs an explicit confirmation in a dialog; cancelling only closes it.
	 */
	private void quitAccount() {

		MessageDialog.Builder builder = new MessageDialog.Builder(this);
		builder.setMessage(R.string.quit_tips);
		builder.setTitle(R.string.tips);
		builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				quit();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * Posts to the sign-out endpoint with no parameters. On a status of 0 it clears the cached
	 * profile, opens HomeActivity, clears the tracked activities and then finishes this activity.
	 * On any failure the user stays signed in here.
	 */
	private void quit() {
		mProgressDialog = AndTools.showProgress(this, null, getString(R.string.updatiing), true, true);

		String url = "https://service.example/account/signout/";
		Map<String, String> params = new HashMap<String, String>();

		NetworkRequest.post(url, params, HomeBannerEntity.class, new Response.Listener<HomeBannerEntity>() {
			@Override
			public void onResponse(HomeBannerEntity response) {
				AndTools.dismissDialog(mProgressDialog);
				if (response.getStatus() == 0) {
					AndTools.showToast(getString(R.string.quit_success));
					PWApplication.getApplication().clearUserProfile();

					// 执行成功以后回到首页
					HomeActivity.launch(ProfileActivity.this);
					PWApplication.getApplication().clearActivity();
					ProfileActivity.this.finish();

				} else {
					AndTools.showToast(getString(R.string.quit_fail));
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				AndTools.dismissDialog(mProgressDialog);
				AndTools.showToast(getString(R.string.quit_fail));

			}
		});

	}

	/**
	 * Reports this activity's own runtime class name.
	 */
	@Override
	protected String getTargetClass() {
		return getClass().getName();
	}
}
