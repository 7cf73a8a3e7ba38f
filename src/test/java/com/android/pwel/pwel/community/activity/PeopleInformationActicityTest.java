/*
 * Opens the user page from a bare Activity through launch() and checks it for another user, for
 * the signed-in user's own page, and with nobody signed in. Following, the fans tab and the report
 * popup are driven by clicks, and the follow state is also checked in CommunityStore.
 */
package com.android.pwel.pwel.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.community.fragment.FansFragment;
import com.android.pwel.pwel.community.fragment.UserTimelineFragment;
import com.android.pwel.pwel.profile.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeopleInformationActicityTest extends CommunityTestCase {

    /**
     * launch() starts the page for uid; next() asserts the target class and builds it.
     */
    private static PeopleInformationActicity open(String uid) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PeopleInformationActicity.launch(from, uid);
        return next(from, PeopleInformationActicity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAUserFollowsAndUnfollowsAndOffersReport() {
        signInAs("13800000101");
        // MOM views DOUDOU, whom she does not follow, so the button starts as the follow label.
        PeopleInformationActicity page = open(DOUDOU);
        waitFor(() -> text(page, R.id.name).equals("豆豆"));
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof UserTimelineFragment);
        assertEquals(page.getString(R.string.attention), text(page, R.id.attention));

        page.findViewById(R.id.attention).performClick();
        waitFor(() -> text(page, R.id.attention).equals(page.getString(R.string.yes_attention)));
        // The follow is stored on the server, and the second tap removes it again.
        assertTrue(community().follows(MOM, DOUDOU));
        page.findViewById(R.id.attention).performClick();
        waitFor(() -> text(page, R.id.attention).equals(page.getString(R.string.attention)));
        assertTrue(!community().follows(MOM, DOUDOU));

        page.findViewById(R.id.fans_layout).performClick();
        // Idling the looper lets the fragment swap commit before the content fragment is checked.
        shadowOf(page.getMainLooper()).idle();
        assertTrue(page.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof FansFragment);

        page.findViewById(R.id.more_button).performClick();
        latestPopup().getContentView().findViewById(R.id.report_tv).performClick();
        ReportActivity report = next(page, ReportActivity.class);
        // The report screen's title is built from the user's name.
        assertEquals("举报@豆豆 孕食用户", text(report, R.id.report_title));
    }

    @Test
    public void ownPageOffersFavouritesInsteadOfFollowing() {
        signInAs("13800000101");
        PeopleInformationActicity page = open(MOM);
        waitFor(() -> text(page, R.id.name).equals("小米妈妈"));
        // On her own page the follow button is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.attention).getVisibility());
        page.findViewById(R.id.collect_tv).performClick();
        assertEquals(MineCollectActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedOutTheFansTabAsksToSignInAndKeepsTheCurrentTab() {
        // Nobody is signed in, so the fans tab opens the sign-in screen instead of switching tabs.
        PeopleInformationActicity page = open(DOUDOU);
        page.findViewById(R.id.fans_layout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The first tab stays selected and the fans tab does not.
        assertTrue(((ViewGroup) page.findViewById(R.id.main_layout)).getChildAt(0).isSelected());
        assertTrue(!((ViewGroup) page.findViewById(R.id.fans_layout)).getChildAt(0).isSelected());
    }
}
