/*
 * Drives the compose screen end to end under Robolectric: each test signs in a seeded user, opens
 * the screen the way the community tab does, fills it through the real topic, people, album and
 * location flows, sends, and then reads the feed the test server stored. The helpers chain the
 * screens: next() builds whatever the compose screen started, the test clicks inside it, and
 * deliver() hands that screen's result back, so the order open, pick, deliver must hold for the
 * compose screen to see a pick. Media store contents and server overrides are set before compose()
 * so they apply from the first request. The last test covers the people picker's empty start,
 * refresh and paging.
 */
package com.android.pwel.pwel.community.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.community.picselect.activity.AlbumActivity;
import com.android.pwel.pwel.server.CommunityStore;
import com.android.pwel.pwel.server.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CompileActivityTest extends CommunityTestCase {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so photos written
     * by one test never reach another test's media store.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A new BufferedImage starts all black, and ImageIO writes it as a real, decodable JPEG; the
     * first test checks for the JPEG start bytes 0xFF 0xD8 in what the server received.
     */
    private File photo(String name) throws IOException {
        File f = folder.newFile(name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** The compose screen as the community tab opens it (CompileActivity.launch(context, 0)). */
    private CompileActivity compose() {
        // A bare Activity plays the community tab; next() asserts that the intent launch() started
        // targets CompileActivity before it builds and shows that screen.
        Activity tab = Robolectric.buildActivity(Activity.class).setup().get();
        CompileActivity.launch(tab, CompileActivity.PUBLISH_ARTICLE);
        return next(tab, CompileActivity.class);
    }

    /** Taps the people or topic button and picks the first row of the list the server gives. */
    private void pickFirst(CompileActivity compose, int button) {
        compose.findViewById(button).performClick();
        CompileOtherActivity picker = next(compose, CompileOtherActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.listview);
        // The picker's adapter counts one row beyond its entries (25 follows show as 26 in the
        // last test), so waiting for more than one means at least one real entry has loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Position 0 is the first entry; the picker has to finish itself on a pick, which is
        // asserted before its result is handed back.
        list.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        deliver(picker, compose);
    }

    /** Opens the album, ticks the given rows and taps done. */
    private void pickPhotos(CompileActivity compose, int... rows) {
        compose.findViewById(R.id.photo_img).performClick();
        AlbumActivity album = next(compose, AlbumActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.album_grid);
        // Position and id are both the row index, which indexes the photos TestMediaStore.install
        // was given, in that order.
        for (int row : rows) grid.performItemClick(null, row, row);
        album.findViewById(R.id.right_text).performClick();
        deliver(album, compose);
    }

    private static void send(CompileActivity compose) {
        compose.findViewById(R.id.send_tv).performClick();
        // Sending is asynchronous; the screen finishes only after the server answers, so the
        // stored feed can be read straight after this returns.
        waitFor(compose::isFinishing);
    }

    @Test
    public void postsTextTopicPersonPhotoAndPlace() throws Exception {
        // MOM follows LILY, so LILY is the first row the people picker offers.
        signInAs("13800000101");
        File jpg = photo("a.jpg");
        TestMediaStore.install(jpg);
        Context app = RuntimeEnvironment.getApplication();
        // A granted permission and a last-known GPS fix carrying city and district extras let the
        // location button resolve a place without a live provider; the label the test waits for is
        // the two extras joined.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        Bundle place = new Bundle();
        place.putString("city", "北京市");
        place.putString("district", "朝阳区");
        fix.setExtras(place);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        CompileActivity compose = compose();
        EditText edit = (EditText) compose.findViewById(R.id.compile_content);
        // With no text and no photo the send button starts disabled.
        assertFalse(compose.findViewById(R.id.send_tv).isEnabled());
        edit.setText("散步去 ");
        // The cursor is put at the end so both picks are inserted after the typed words.
        edit.setSelection(edit.length());
        pickFirst(compose, R.id.topic_img);
        pickFirst(compose, R.id.people_img);
        // The topic goes in as "#孕期饮食#" at the cursor, then the mention "@营养师Lily " after it; only
        // the mention gains a trailing space.
        assertEquals("散步去 #孕期饮食#@营养师Lily ", edit.getText().toString());
        ForegroundColorSpan[] spans = edit.getText().getSpans(0, edit.length(), ForegroundColorSpan.class);
        // Each inserted topic or mention carries one ForegroundColorSpan; only the first span's
        // colour is checked.
        assertEquals(2, spans.length);
        assertEquals(Color.parseColor("#fa6175"), spans[0].getForegroundColor());
        pickPhotos(compose, 0);
        compose.findViewById(R.id.compile_location).performClick();
        TextView placeTv = (TextView) compose.findViewById(R.id.compile_location);
        waitFor(() -> placeTv.getText().toString().equals("北京市朝阳区"));

        send(compose);
        CommunityStore.Feed f = newestFeed();
        assertEquals(MOM, f.creator);
        assertEquals("散步去 #孕期饮食#@营养师Lily ", f.content);
        assertEquals(Arrays.asList(DIET_TOPIC), f.topics);
        assertEquals(Arrays.asList(LILY), f.relatedUsers);
        assertEquals("北京市朝阳区", f.location);
        assertEquals(1, f.images.size());
        // The stored origin is a full URL, so only its path is kept and joined to this server's
        // base URL before the bytes are read back.
        byte[] uploaded = readAll(new URL(server.url() + new URL(f.images.get(0).origin).getFile()));
        assertArrayEquals(new byte[]{(byte) 0xff, (byte) 0xd8}, Arrays.copyOf(uploaded, 2));
    }

    private static byte[] readAll(URL url) throws IOException {
        try (java.io.InputStream in = url.openStream()) {
            // InputStream.readAllBytes needs Java 9 or later.
            return in.readAllBytes();
        }
    }

    @Test
    public void topicDeletesAsOneUnitAndABrokenMentionIsNotSent() {
        signInAs("13800000101");
        CompileActivity compose = compose();
        EditText edit = (EditText) compose.findViewById(R.id.compile_content);
        // Picking the person first and then the topic gives "@营养师Lily #孕期饮食#", with no trailing
        // space after the topic.
        pickFirst(compose, R.id.people_img);
        pickFirst(compose, R.id.topic_img);
        assertEquals("@营养师Lily #孕期饮食#", edit.getText().toString());

        // The emoji panel's delete key, with the cursor after the topic, takes the whole topic.
        compose.findViewById(R.id.emoji_img).performClick();
        HorizontalScrollView panel = (HorizontalScrollView) latestPopup().getContentView();
        // The popup's content is a horizontal scroller whose first LinearLayout child holds the
        // emoji pages; the grid of the first page is taken.
        GridView page = ((sj.keyboard.widget.b) ((LinearLayout) panel.getChildAt(0)).getChildAt(0)).getEmoticonsGridView();
        // The page's last cell is the key that gets tapped; its view comes straight from the
        // adapter and is clicked without being laid out.
        page.getAdapter().getView(page.getAdapter().getCount() - 1, null, page).performClick();
        assertEquals("@营养师Lily ", edit.getText().toString());

        // Cutting into the name leaves no whole @name.
        Editable text = edit.getText();
        // Deleting indexes 1 to 3 removes "营养师" from "@营养师Lily ", leaving "@Lily "; appending "好"
        // gives "@Lily 好", which no longer names a picked user.
        text.delete(1, 4);
        text.append("好");
        send(compose);
        CommunityStore.Feed f = newestFeed();
        // The broken text is sent as typed, but neither a topic nor a related user goes with it.
        assertEquals("@Lily 好", f.content);
        assertTrue(f.topics.isEmpty());
        assertTrue(f.relatedUsers.isEmpty());
    }

    @Test
    public void aPhotoThatCannotBeReadIsSkippedAndThePostStillGoes() throws Exception {
        signInAs("13800000101");
        File gone = photo("gone.jpg");
        // Two photos are installed; gone.jpg is deleted after it has been picked but before
        // sending, so it can't be read at upload time.
        TestMediaStore.install(gone, photo("b.jpg"));
        CompileActivity compose = compose();
        // The screen is shown (Robolectric leaves a window hidden), so its layout transition runs.
        compose.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        pickPhotos(compose, 0, 1);
        // Once the transition has run, the grid shows both thumbnails and the "+" cell in the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView grid = (RecyclerView) compose.findViewById(R.id.ImgList);
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        // A translation of zero means the transition has ended, and a bottom edge within the decor
        // view's height means the grid lies inside the window.
        assertEquals(0, grid.getTranslationY(), 0);
        assertTrue(grid.isShown() && at[1] + grid.getHeight() <= compose.getWindow().getDecorView().getHeight());
        // Two thumbnails plus the "+" cell.
        assertEquals(3, grid.getChildCount());
        // A photo-only post can be sent; nothing at all cannot.
        assertTrue(compose.findViewById(R.id.send_tv).isEnabled());
        assertTrue(gone.delete());
        // The count is taken before sending to show that exactly one post is added.
        int before = community().feeds.size();

        send(compose);
        assertEquals(before + 1, community().feeds.size());
        CommunityStore.Feed f = newestFeed();
        // Only the readable photo is uploaded, and the post goes with empty content.
        assertEquals("", f.content);
        assertEquals(1, f.images.size());
    }

    @Test
    public void aPhotoTheServerRefusesDoesNotHoldUpThePost() throws Exception {
        signInAs("13800000101");
        TestMediaStore.install(photo("a.jpg"));
        // From here on the test server answers /social with failure code 1; the post must still
        // arrive with its text and no images.
        server.override("/social", r -> StubServer.fail(1, "too large"));
        CompileActivity compose = compose();
        ((EditText) compose.findViewById(R.id.compile_content)).setText("今天的晚饭");
        pickPhotos(compose, 0);
        send(compose);
        assertEquals("今天的晚饭", newestFeed().content);
        assertTrue(newestFeed().images.isEmpty());
    }

    /** The people picker: empty at first, filled by a pull to refresh, and paged at the end. */
    @Test
    public void thePickerShowsPeopleAfterAnEmptyStartAndKeepsItsPlaceOnTheNextPage() {
        signInAs("13800000103");  // Lily follows nobody yet
        CompileActivity compose = compose();
        compose.findViewById(R.id.people_img).performClick();
        CompileOtherActivity picker = next(compose, CompileOtherActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.listview);
        View footer = picker.findViewById(R.id.load_more);
        // With no follows the picker hides the list entirely.
        waitFor(() -> list.getVisibility() == View.GONE);

        // The follows are added on the server directly, and onRefresh asks again: the first page
        // holds 20 of the 25 plus the extra row, 21 in all.
        for (int i = 1; i <= 25; i++) community().follow(LILY, "u" + i);
        picker.onRefresh();
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 21);
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Scrolling to row 15 and idling the main looper lets the layout settle, so the first
        // visible position is above zero.
        list.setSelection(15);
        shadowOf(Looper.getMainLooper()).idle();
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0);
        ((View) footer.getParent()).performClick();
        // All 25 follows plus the extra row; the first visible position must stay unchanged after
        // the page is added.
        waitFor(() -> list.getAdapter().getCount() == 26);
        assertEquals(first, list.getFirstVisiblePosition());
        // Row 24 holds u1, the first follow added, so the newest follow is listed first.
        assertEquals("u1", ((TextView) list.getAdapter().getView(24, null, list).findViewById(R.id.name)).getText().toString());
    }
}
