/*
 * Robolectric tests for the profile screen, reached the way a user reaches it. Open signs in,
 * builds the home activity, switches to its fourth tab and follows the profile rows through
 * account management, then waits until the seeded phone is shown. Result-returning screens (nick
 * editor, album picker, crop) are built from the requested intent, and their results are delivered
 * back to the profile. Each test checks the server's store, the cached profile serialized with
 * Gson, and the home tab after a pause and resume. The home controller is kept in a field so later
 * steps can refresh it.
 */
package com.android.pwel.pwel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.pwel.pwel.HomeActivity;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.ServerTestCase;
import com.android.pwel.pwel.crop.CropImage;
import com.android.pwel.pwel.photoview.SimpleSampleActivity;
import com.android.pwel.pwel.server.Store;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileActivityTest extends ServerTestCase {

    /**
     * Set by open and reused by tabName and the refresh steps. It is null until open runs.
     */
    private ActivityController<HomeActivity> home;

    /** Signed in, the 我的 tab's profile row opens account management, and its profile row this screen. */
    private ProfileActivity open() {
        signIn();
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        ((TabHost) home.get().findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // The tab shows the name only after the signed-in profile has loaded, so the rows below
        // are clicked only after that.
        waitFor(() -> "pwel".equals(tabName()));
        home.get().findViewById(R.id.people_information_layout).performClick();
        AccountManagementActivity account = startedFrom(home.get(), AccountManagementActivity.class);
        account.findViewById(R.id.profile_layout).performClick();
        ProfileActivity profile = startedFrom(account, ProfileActivity.class);
        waitFor(() -> SEED_PHONE.equals(((TextView) profile.findViewById(R.id.phone)).getText().toString()));
        return profile;
    }

    private String tabName() {
        return ((TextView) home.get().findViewById(R.id.people_name_tv)).getText().toString();
    }

    /** Starts what `parent` asked for a result, and hands `data` back as the result. */
    private static Intent answer(Activity parent, Intent data) {
        // Takes the pending request off the queue, so each call answers the next request that is
        // still open.
        ShadowActivity.IntentForResult asked = shadowOf(parent).getNextStartedActivityForResult();
        shadowOf(parent).receiveResult(asked.intent, Activity.RESULT_OK, data);
        return asked.intent;
    }

    /**
     * The cached current-user profile as JSON, used to check which values were kept on the device.
     */
    private static String saved() {
        return new Gson().toJson(PWApplication.getApplication().getCurrentUserProfile());
    }

    @Test
    public void nickIsChangedOnTheServerAndKept() {
        ProfileActivity profile = open();
        assertEquals("pwel", ((TextView) profile.findViewById(R.id.nick)).getText().toString());
        profile.findViewById(R.id.nick_layout).performClick();
        // The editor is built from the very intent the profile asked to start, so it receives the
        // same extras.
        ChangeNickActivity nick = Robolectric.buildActivity(ChangeNickActivity.class,
                shadowOf(profile).peekNextStartedActivityForResult().intent).setup().get();
        ((EditText) nick.findViewById(R.id.nick)).setText("小雨");
        nick.findViewById(R.id.right_text).performClick();
        answer(profile, shadowOf(nick).getResultIntent());
        waitFor(() -> "小雨".equals(server.store().userById(1).nick));
        waitFor(() -> saved().contains("\"nick\":\"小雨\""));
        // Pausing and resuming home makes the tab read the profile again, which is how the new
        // nick reaches it.
        home.pause().resume();
        waitFor(() -> "小雨".equals(tabName()));
    }

    @Test
    public void albumPictureIsCroppedAndUploadedAsPng() throws Exception {
        ProfileActivity profile = open();
        profile.findViewById(R.id.avatar_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        File picture = new File(profile.getCacheDir(), "album.png");
        // Writes a 60 by 40 PNG to the cache directory so the answer to the picker points at a
        // real image.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first request must be a content picker. Answering it with the file's Uri leads the
        // profile to ask for a crop next.
        assertEquals(Intent.ACTION_GET_CONTENT, answer(profile, new Intent().setData(Uri.fromFile(picture))).getAction());
        Intent cropAsked = shadowOf(profile).peekNextStartedActivityForResult().intent;
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropAsked).setup().get();
        crop.findViewById(R.id.save).performClick();
        answer(profile, shadowOf(crop).getResultIntent());
        Store.User me = server.store().userById(1);
        waitFor(() -> me.avatar != null);
        // Takes the first image stored on the server, and the check that follows expects it to be
        // the crop just uploaded.
        byte[] uploaded = server.store().images.values().iterator().next();
        // The PNG signature starts with one non-ASCII byte and then 'P', so byte 1 shows the
        // upload was encoded as PNG.
        assertEquals('P', uploaded[1]);
        waitFor(() -> saved().contains(me.avatar.replace("=", "\\u003d")));
        home.pause().resume();
        // The click is repeated on each check until the viewer is opened with the new avatar URL,
        // since the tab updates asynchronously.
        waitFor(() -> {
            home.get().findViewById(R.id.people_img).performClick();
            Intent viewer = shadowOf(home.get()).getNextStartedActivity();
            return me.avatar.equals(viewer.getStringExtra(SimpleSampleActivity.IMAGE_URL_KEY));
        });
    }

    @Test
    public void signOutEndsTheSessionAndGoesHome() {
        ProfileActivity profile = open();
        profile.findViewById(R.id.password_layout).performClick();
        assertEquals(ChangePasswordActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        // Sign-out asks for confirmation first. Only the positive button ends the session.
        profile.findViewById(R.id.quit_account).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(profile::isFinishing);
        assertFalse(PWApplication.getApplication().isLogin());
        assertTrue(server.store().sessions.isEmpty());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }
}
