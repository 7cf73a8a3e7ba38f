/*
 * Robolectric tests of the search screen against the test server and its local history database.
 * open() launches SearchActivity through its launch method and stores it in the activity field,
 * which box(), type(), shown(), results() and history() all read, so every screen test calls
 * open() first. shown() idles the main looper and returns the fragment in fragment_content;
 * results() waits until that fragment's expandable list has groups; shownGroups flattens each
 * group title and its row names into one list to compare. history() and the last two tests read
 * the SearchRecordDao table directly, with the name in column 1.
 */
package com.android.pwel.pwel.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.ServerTestCase;
import com.android.pwel.pwel.food.FoodDetailActivity;
import com.android.pwel.pwel.nutritional.JsWebviewActivity;
import com.android.pwel.pwel.nutritional.NutriltionalListActivity;
import com.android.pwel.pwel.server.StubServer;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends ServerTestCase {

    /**
     * Set by open(); the helpers below dereference it, so calling them before open() fails.
     */
    private SearchActivity activity;

    /** Opens the search screen through its launch method, as the home, discovery and cookbook screens do. */
    private SearchActivity open() {
        // A plain Activity serves as host because only the intent that launch() starts is wanted;
        // that intent is passed to the second controller so SearchActivity receives exactly the
        // extras its launch method sets.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SearchActivity.launch(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        activity = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        return activity;
    }

    private EditText box() {
        return (EditText) activity.findViewById(R.id.editext_content);
    }

    /**
     * Sets the text and clicks the search button; an empty key is sent this way too, to check its
     * toast.
     */
    private void type(String key) {
        box().setText(key);
        activity.findViewById(R.id.search).performClick();
    }

    private Fragment shown() {
        // Idling first lets pending fragment transactions commit, so the fragment returned is the
        // one the last action put there.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Waits for the answer and returns the result list. */
    private ExpandableListView results() {
        // The cast limits this helper to a showing SearchResultFragment, whose root view is the
        // list; an answer that yields no groups never satisfies this wait.
        final ExpandableListView list = (ExpandableListView) ((SearchResultFragment) shown()).getView();
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        return list;
    }

    private String s(int id) {
        return activity.getString(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Group title, then the names of its rows, for every group. */
    private static List<String> shownGroups(ExpandableListView list) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            // The group view is built fresh from the adapter with isExpanded true and no recycled
            // view, and only its name text is read.
            out.add(text(a.getGroupView(g, true, null, list), R.id.name));
            ListView rows = rows(list, g);
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                out.add(text(rows.getAdapter().getView(i, null, rows), R.id.name));
            }
        }
        return out;
    }

    private static ListView rows(ExpandableListView list, int group) {
        // A group's rows sit in a ListView inside its single child view, so only child 0 is built;
        // getChildView is called directly, without expanding the group on screen.
        View child = list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
        return (ListView) child.findViewById(R.id.listview);
    }

    private static void tap(ListView rows, int i) {
        // The row view comes from the adapter, not from the screen, and the id passed is 0, so the
        // item click handler must act on the position alone.
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, 0);
    }

    /** Names in the history, newest first, as the database gives them. */
    private List<String> history() {
        SearchRecordDao dao = new SearchRecordDao(activity.getApplicationContext());
        dao.open();
        List<String> names = new ArrayList<>();
        Cursor c = dao.getRecords();
        // A null cursor counts as empty history, since getRecords gives null after clearRecords;
        // the first row is read before any move, so the cursor must come back already on its first
        // row.
        for (boolean more = c != null; more; more = c.moveToNext()) {
            names.add(c.getString(1));
        }
        dao.close();
        return names;
    }

    @Test
    public void typedKeyShowsTheGroupsAndEachRowOpensItsScreen() {
        open();
        type("血");
        ExpandableListView list = results();
        // The order fixes symptoms as group 0 and effects as group 1, each as title then row
        // names; the taps below depend on that order.
        assertEquals(Arrays.asList(s(R.string.symptomatic), "贫血", s(R.string.related_effect), "补血"), shownGroups(list));
        tap(rows(list, 0), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JsWebviewActivity.class.getName(), next.getComponent().getClassName());
        // The expected URL is the row's link with a title query holding the row name; the effect
        // row instead passes the effect name under effect_key.
        assertEquals("http://api.example/page?title=贫血", next.getStringExtra("url_key"));
        tap(rows(list, 1), 0);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NutriltionalListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("补血", next.getStringExtra("effect_key"));

        // A second search replaces the result fragment, so results() is called again to get the
        // new list rather than reusing the old one.
        type("红枣");
        list = results();
        assertEquals(Arrays.asList(s(R.string.eat_proposal), "红枣", s(R.string.related_cookbook), "红枣小米粥"), shownGroups(list));
        tap(rows(list, 0), 0);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FoodDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("红枣", next.getStringExtra("food_key"));
        tap(rows(list, 1), 0);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(JsWebviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://api.example/page?title=红枣小米粥", next.getStringExtra("url_key"));
    }

    @Test
    public void enterWithNothingFoundToastsAndAnEmptyKeySendsNothing() {
        open();
        type("");
        // An empty key only toasts: no result fragment takes the place of what fragment_content
        // holds.
        assertEquals(s(R.string.please_input_search_key), ShadowToast.getTextOfLatestToast());
        assertFalse(shown() instanceof SearchResultFragment);

        box().setText("榴莲");
        // Enter searches like the button: the result fragment shows at once, the nothing-found
        // toast follows the answer, and the key is saved to history even though nothing was found.
        box().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(shown() instanceof SearchResultFragment);
        waitFor(() -> s(R.string.null_food).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("榴莲"), history());
    }

    @Test
    public void presetRecipeSearchesRecipesOnlyOnOpeningAndIsCleared() {
        // With a recipe name saved in the application, opening the screen searches recipes only
        // (just the related_cookbook group) and resets the saved name to an empty string; typing
        // the same word afterwards gives the full set of groups.
        PWApplication.getApplication().saveCaipu("菠菜");
        open();
        assertEquals(Arrays.asList(s(R.string.related_cookbook), "菠菜猪肝汤"), shownGroups(results()));
        assertEquals("", PWApplication.getApplication().getCaipu());

        type("菠菜");
        assertEquals(Arrays.asList(s(R.string.eat_proposal), "菠菜", s(R.string.related_cookbook), "菠菜猪肝汤"), shownGroups(results()));
    }

    @Test
    public void anAnswerWithoutSomeListsShowsTheOthersAndWithoutAnyToastsNothingFound() {
        PWApplication.getApplication().saveCaipu("菠菜");
        // override swaps the server's /search/ handler; an ok() answer carrying no lists makes
        // even the preset search toast nothing found.
        server.override("/search/", r -> StubServer.ok());
        open();
        waitFor(() -> s(R.string.null_food).equals(ShadowToast.getTextOfLatestToast()));

        // An answer holding only caipu_list must show just the cookbook group, with no empty
        // groups for the lists it lacks.
        server.override("/search/", r -> StubServer.ok("caipu_list",
                Arrays.asList(StubServer.obj("caipu", "菠菜猪肝汤", "link", "http://api.example/page"))));
        type("菠菜");
        assertEquals(Arrays.asList(s(R.string.related_cookbook), "菠菜猪肝汤"), shownGroups(results()));
    }

    @Test
    public void resultHeaderHoldsNoAdWhenTheAdServiceFails() {
        open();
        type("补钙");
        ExpandableListView list = results();
        // A failed ad must leave the result list with no header view at all.
        assertEquals(0, list.getHeaderViewsCount());
    }

    @Test
    public void historyRowsSearchAgainFillTheBoxAndClear() throws Exception {
        open();
        type("菠菜");
        type("孕吐");
        type("菠菜");
        activity.findViewById(R.id.image_delete).performClick();
        ListView list = (ListView) shown().getView();
        // The list has a footer after the names, so footers are subtracted; three searches of two
        // names give two rows, with the last searched, 菠菜, on top.
        assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("菠菜", text(list.getAdapter().getView(0, null, list), R.id.search_result_text));

        // Tapping a row's text puts its name in the box and searches it, which moves 孕吐 to the
        // head of the history.
        list.getAdapter().getView(1, null, list).findViewById(R.id.search_text_layout).performClick();
        assertEquals("孕吐", box().getText().toString());
        assertEquals(Arrays.asList(s(R.string.yunfuzhuanti), "孕吐吃什么"), shownGroups(results()));
        assertEquals(Arrays.asList("孕吐", "菠菜"), history());
        // The 700 ms sleep lets any delayed keyboard request run before checking that the soft
        // keyboard is hidden over the results.
        Thread.sleep(700);
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertFalse("keyboard shown over the results", shadowOf(keyboard).isSoftInputVisible());

        // Clicking the box brings the history back; a row's up-arrow layout copies its name into
        // the box without searching, so the local fragment stays shown.
        box().performClick();
        list = (ListView) shown().getView();
        list.getAdapter().getView(1, null, list).findViewById(R.id.up_image_layout).performClick();
        assertEquals("菠菜", box().getText().toString());
        assertTrue(shown() instanceof LocalSearchFragment);

        // Position 2 follows the two names, so it is the footer; clicking it empties both the
        // database and the adapter.
        list.getAdapter().getView(2, null, list).performClick();
        assertEquals(Arrays.asList(), history());
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Taps the mic; Android's recognizer, which the dictation dialog started, is handed back. */
    private ShadowSpeechRecognizer mic() {
        activity.findViewById(R.id.image_speech).performClick();
        // Robolectric's most recently created SpeechRecognizer, which the mic tap is expected to
        // have made.
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    @Test
    public void theMicsRecognizerFillsTheBoxAndSearchesAndItsErrorLeavesTheHistory() {
        open();
        type("菠菜");
        activity.findViewById(R.id.image_delete).performClick();
        // A no-match error must leave the box empty, the local history fragment showing and the
        // history unchanged.
        mic().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("", box().getText().toString());
        assertTrue(shown() instanceof LocalSearchFragment);
        assertEquals(Arrays.asList("菠菜"), history());

        Bundle heard = new Bundle();
        // Of two candidates only the first, 豆腐, is used: it fills the box, is searched and goes to
        // the head of the history.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("豆腐", "都付")));
        mic().triggerOnResults(heard);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("豆腐", box().getText().toString());
        assertEquals(Arrays.asList(s(R.string.eat_proposal), "豆腐"), shownGroups(results()));
        assertEquals(Arrays.asList("豆腐", "菠菜"), history());
    }

    private static RecognizerResult spoken(int sn, String word) {
        // Builds the dictation JSON the listener parses: sn numbers the part and ws, cw, w hold
        // the word; the word is pasted in unescaped, so it must not contain quotes or backslashes.
        return new RecognizerResult("{\"sn\":" + sn + ",\"ws\":[{\"cw\":[{\"w\":\"" + word + "\"}]}]}");
    }

    @Test
    public void aDictationInPartsSearchesOnceWithItsWholeText() throws Exception {
        open();
        // The private dialog listener is taken by reflection so parts can be fed as the dialog
        // would deliver them, without showing the dialog.
        Field f = SearchActivity.class.getDeclaredField("mRecognizerDialogListener");
        f.setAccessible(true);
        RecognizerDialogListener voice = (RecognizerDialogListener) f.get(activity);
        // The first part, not last, must only be collected; the last part joins 菠 and 菜, and a
        // single history entry shows no search ran on the partial text.
        voice.onResult(spoken(1, "菠"), false);
        voice.onResult(spoken(2, "菜"), true);
        assertEquals("菠菜", box().getText().toString());
        assertEquals(Arrays.asList(s(R.string.eat_proposal), "菠菜", s(R.string.related_cookbook), "菠菜猪肝汤"), shownGroups(results()));
        assertEquals(Arrays.asList("菠菜"), history());

        // Tapping the mic again starts a new dictation, so the earlier 菠菜 must not carry over into
        // the single-part result 补钙.
        activity.findViewById(R.id.image_speech).performClick();
        voice.onResult(spoken(1, "补钙"), true);
        assertEquals("补钙", box().getText().toString());
        assertEquals(Arrays.asList("补钙", "菠菜"), history());
    }

    @Test
    public void historyKeepsTheNewestRowPerNameNewestFirstUntilCleared() {
        // Exercises the DAO alone, with the application as context and no activity.
        SearchRecordDao dao = new SearchRecordDao(PWApplication.getApplication());
        dao.open();
        for (String name : new String[]{"a", "b", "a", "c"}) {
            SearchRecord r = new SearchRecord();
            r.setName(name);
            dao.insertRecord(r);
        }
        // With a limit of 2, repeated names count once at their newest insert, newest first: c,
        // then a, while b falls outside the limit.
        Cursor c = dao.getRecentRecordsLimited(2);
        assertEquals("c", c.getString(1));
        c.moveToNext();
        assertEquals("a", c.getString(1));
        assertFalse(c.moveToNext());
        // Four inserts give a count of 3, so one of the two a rows is no longer counted.
        assertEquals(3, dao.getRecords().getCount());

        dao.clearRecords();
        // After clearing, getRecords returns null rather than an empty cursor, which history()
        // depends on.
        assertNull(dao.getRecords());
        dao.close();
    }

    @Test
    public void theRecentRecordsAreTheFiveNewestNames() {
        SearchRecordDao dao = new SearchRecordDao(PWApplication.getApplication());
        dao.open();
        // Seven inserts with a repeated give six names; the second a moves it to just behind f, so
        // the five newest are f, a, e, d, c and b is dropped.
        for (String name : new String[]{"a", "b", "c", "d", "e", "a", "f"}) {
            SearchRecord r = new SearchRecord();
            r.setName(name);
            dao.insertRecord(r);
        }
        List<String> names = new ArrayList<>();
        Cursor c = dao.getRecentRecords();
        for (boolean more = c != null; more; more = c.moveToNext()) {
            names.add(c.getString(1));
        }
        assertEquals(Arrays.asList("f", "a", "e", "d", "c"), names);
        dao.close();
    }
}
