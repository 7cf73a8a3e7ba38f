/*
 * Exercises finding food for a meal: adding and removing a history item with its checkbox, the
 * mine tab, name search with paging and a search history, and user-defined foods that are created,
 * edited in place, reloaded by key or by name, and deleted. Further tests cover the unit picker's
 * result, retrying failed pages, paging that requests each page once, receiver counts across
 * repeated recommend pages, and dictation into the search box. Tests seed the server's store
 * before signing in and read it back to check what the screens saved.
 */
package com.android.pwel.pwel.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.pwel.pwel.DietTestCase;
import com.android.pwel.pwel.PWApplication;
import com.android.pwel.pwel.R;
import com.android.pwel.pwel.food.list.CollectionFoodFragment;
import com.android.pwel.pwel.food.list.HistoryFoodFragment;
import com.android.pwel.pwel.food.list.SearchFoodFragment;
import com.android.pwel.pwel.profile.EatHistoryActivity;
import com.android.pwel.pwel.search.SearchRecordDao;
import com.android.pwel.pwel.server.DietRecordArea;
import com.android.pwel.pwel.server.DietStore;
import com.android.pwel.pwel.server.StubServer;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FoodFindTest extends DietTestCase {

    /**
     * Depth-first search for the first view of the type that is itself visible, or null if there
     * is none. Only the match's own visibility is checked, so a visible view inside a hidden group
     * can still be returned.
     */
    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sets the text of the EditText with that id inside row, which can be a whole form or one
     * ingredient row.
     */
    private static void type(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    @Test
    public void findFoodReaddsFromHistoryShowsFavouritesAndSearchesByName() {
        // A record from yesterday and one favourite on the server give the history and mine tabs
        // one food each.
        eat(today().minusDays(1), 1, "niunai", "杯", 1);
        server.store().collections.put(1, new LinkedHashSet<>(List.of("doufu")));
        signIn();
        Activity s = screen();
        EatHistoryActivity.launch(s, 0);
        EatHistoryActivity calendar = startedFrom(s, EatHistoryActivity.class);
        waitFor(() -> shows(root(calendar), "早餐"));
        ((View) find(root(calendar), "早餐").getParent()).findViewById(R.id.plus_icon).performClick();
        FoodFindActivity a = startedFrom(calendar, FoodFindActivity.class);

        waitFor(() -> shows(root(a), "1.0杯"));
        // The first visible CheckBox belongs to the history row. Checking it saves a record for
        // today and unchecking deletes it, and left_text counts the records, going to 1 and then
        // 0.
        CheckBox add = first(root(a), CheckBox.class);
        add.performClick();
        waitFor(() -> "1".equals(((TextView) a.findViewById(R.id.left_text)).getText().toString()));
        DietStore.Record rec = server.store().diet.records(user(), today()).get(0);
        assertEquals("niunai 1", rec.foodKey + " " + rec.mid);
        add.performClick();
        waitFor(() -> "0".equals(((TextView) a.findViewById(R.id.left_text)).getText().toString()));
        assertTrue(server.store().diet.records(user(), today()).isEmpty());

        a.findViewById(R.id.mine).performClick();
        // The mine tab is page 1 of the pager.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        waitFor(() -> shows(root(a), "豆腐"));

        EditText box = (EditText) a.findViewById(R.id.editext_content);
        box.performClick();
        box.setText("牛");
        // The Enter key runs the search on the typed text.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> shows(root(a), "牛肉"));
        assertTrue(shows(root(a), "牛奶"));
        // both fit on page 1: page 2 is empty and ends the paging
        ListView results = (ListView) a.findViewById(R.id.category_detail_listview);
        View footer = results.getAdapter().getView(results.getAdapter().getCount() - 1, null, results);
        footer.performClick();
        waitFor(() -> footer.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        // Clicking the box again swaps the content area for the search history, which holds the
        // single term 牛.
        box.performClick();
        waitFor(() -> shows(a.findViewById(R.id.fragment_content), "牛"));
        SearchRecordDao dao = new SearchRecordDao(PWApplication.getApplication());
        dao.open();
        assertEquals(1, dao.getFindFoodRecords().getCount());
        ListView history = first(a.findViewById(R.id.fragment_content), ListView.class);
        // The last history row clears the history; afterwards the dao returns null rather than an
        // empty cursor.
        history.getAdapter().getView(history.getAdapter().getCount() - 1, null, history).performClick();
        assertNull(dao.getFindFoodRecords());

        // the speech stand-in reports its error: the box keeps its text
        box.setText("");
        a.findViewById(R.id.image_speech).performClick();
        assertEquals("", box.getText().toString());
    }

    @Test
    public void userDefinedFoodIsSavedEditedOverItselfAndDeleted() {
        signIn();
        Activity s = screen();
        userdefFoodActivity.launch(s, "", "");
        userdefFoodActivity empty = startedFrom(s, userdefFoodActivity.class);
        empty.findViewById(R.id.right_text).performClick();
        assertEquals("您有未输入的选项", ShadowToast.getTextOfLatestToast());

        // a new screen: the first tap on a screen always submits, a second within 2 s is refused
        userdefFoodActivity.launch(s, "", "");
        userdefFoodActivity a = startedFrom(s, userdefFoodActivity.class);

        type(root(a), R.id.food_name, "菠菜炒蛋");
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.add_layout);
        // The form starts with one ingredient row, and add_button makes it two.
        a.findViewById(R.id.add_button).performClick();
        String[][] ingredients = {{"鸡蛋", "2", "个"}, {"菠菜", "1", "把"}};
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            Spinner units = (Spinner) row.findViewById(R.id.spinner);
            type(row, R.id.food_used, ingredients[i][0]);
            // A row's unit spinner fills only after its ingredient name is typed, here with two
            // units. Index 1 is 个 for 鸡蛋 and 把 for 菠菜.
            waitFor(() -> units.getAdapter() != null && units.getAdapter().getCount() == 2);
            type(row, R.id.food_num, ingredients[i][1]);
            units.setSelection(1);
            assertEquals(ingredients[i][2], units.getSelectedItem());
        }
        a.findViewById(R.id.right_text).performClick();
        waitFor(a::isFinishing);
        DietRecordArea.Diy diy = server.store().diyFoods.values().iterator().next();
        // The count 2.0 shows that the typed "2" is stored as a double.
        assertEquals("菠菜炒蛋 2 鸡蛋 2.0 个", diy.food.name + " " + diy.shicai.size() + " "
                + diy.shicai.get(0).name + " " + diy.shicai.get(0).count + " " + diy.shicai.get(0).unit_name);
        // 100 g of egg and 200 g of spinach make one portion of 300 g
        assertEquals(300, diy.food.units.get(1).perg);

        // Launched with the saved key, the form reloads the name, both rows and each row's chosen
        // unit.
        userdefFoodActivity.launch(s, diy.food.key, "");
        userdefFoodActivity edit = startedFrom(s, userdefFoodActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.food_name);
        waitFor(() -> "菠菜炒蛋".equals(name.getText().toString()));
        LinearLayout loaded = (LinearLayout) edit.findViewById(R.id.add_layout);
        assertEquals(2, loaded.getChildCount());
        assertEquals("把", ((Spinner) loaded.getChildAt(1).findViewById(R.id.spinner)).getSelectedItem());
        name.setText("菠菜鸡蛋");
        edit.findViewById(R.id.right_text).performClick();
        waitFor(edit::isFinishing);
        // There is still one stored food, and the object fetched earlier now carries the new name,
        // so saving an edit updates that entry instead of adding another.
        assertEquals(1, server.store().diyFoods.size());
        assertEquals("菠菜鸡蛋", diy.food.name);

        // from a search: loaded by name
        userdefFoodActivity.launch(s, "", "菠菜鸡蛋");
        userdefFoodActivity byName = startedFrom(s, userdefFoodActivity.class);
        waitFor(() -> ((LinearLayout) byName.findViewById(R.id.add_layout)).getChildCount() == 2);

        FoodFindActivity.launch(s, now(), 1);
        FoodFindActivity find = startedFrom(s, FoodFindActivity.class);
        find.findViewById(R.id.user_defined).performClick();
        waitFor(() -> shows(root(find), "菠菜鸡蛋"));
        View row = find(root(find), "菠菜鸡蛋");
        // Climbs from the matched text view to the list row so that the long press lands on the
        // row itself.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Here the negative button is the one that deletes, and the store empties once the request
        // is done.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> server.store().diyFoods.isEmpty());
    }

    @Test
    public void unitPickerHandsTheUnitBack() {
        Activity s = screen();
        FoodNumActivity.launch(s);
        FoodNumActivity picker = startedFrom(s, FoodNumActivity.class);
        ListView units = (ListView) picker.findViewById(R.id.food_used_unit);
        shows(root(picker), "根");
        // Position 2 is 根. The picker finishes with RESULT_OK and hands the unit back in the unit
        // extra.
        units.performItemClick(units.getChildAt(2), 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("根", shadowOf(picker).getResultIntent().getStringExtra("unit"));
    }

    /** The list of the page of that type shown in fragment_content, or among its pager's pages. */
    private static ListView page(FoodFindActivity a, Class<?> type) {
        // The content area holds either a single list page or a fragment whose children are the
        // pages. The shown fragment is added last, so its children are searched first.
        Fragment shown = a.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Copied into a new list before shown is added, which leaves the manager's own list
        // untouched.
        List<Fragment> pages = new ArrayList<>(shown.getChildFragmentManager().getFragments());
        pages.add(shown);
        for (Fragment f : pages) {
            if (type.isInstance(f) && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.category_detail_listview);
            }
        }
        // Null when no page of that type has a view yet; offersMore treats that as false, so
        // callers keep polling.
        return null;
    }

    private static View footer(ListView list) {
        // The footer is the adapter's last position.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** The footer is done loading and offers the next page. */
    private static boolean offersMore(ListView list) {
        // Handles null so it can run inside waitFor before the page exists. It requires both the
        // hidden progress bar and the 加载更多 label.
        return list != null && footer(list).findViewById(R.id.progressbar).getVisibility() == View.GONE
                && "加载更多".equals(((TextView) footer(list).findViewById(R.id.load_more)).getText().toString());
    }

    @Test
    public void aFailedPageIsAskedForAgainATapAsksForOnePageAndEachRecommendPageHasItsOwnHistory() {
        eat(today().minusDays(1), 1, "niunai", "杯", 1);
        server.store().collections.put(1, new LinkedHashSet<>(List.of("doufu")));
        signIn();
        Activity s = screen();
        // Both tabs load while offline, so each must fail and come back offering more, neither
        // still loading nor showing the end.
        offline();
        FoodFindActivity.launch(s, now(), 1);
        FoodFindActivity a = startedFrom(s, FoodFindActivity.class);
        waitFor(() -> offersMore(page(a, HistoryFoodFragment.class)) && offersMore(page(a, CollectionFoodFragment.class)));
        online();
        // Back online, one footer tap per tab fetches the first page. The history item shows, and
        // mine holds its favourite plus the footer.
        footer(page(a, HistoryFoodFragment.class)).performClick();
        ListView mine = page(a, CollectionFoodFragment.class);
        footer(mine).performClick();
        waitFor(() -> shows(root(a), "1.0杯") && mine.getAdapter().getCount() == 2);

        // two taps ask for page 2 once; after the empty page 3 a tap asks for nothing
        List<String> asked = Collections.synchronizedList(new ArrayList<>());
        // From here on, every /dietRecord request records its page number. Page 2 returns one food
        // and every other page returns an empty list.
        server.override("/dietRecord", r -> {
            asked.add(r.param("page"));
            return StubServer.ok("resultList", "2".equals(r.param("page"))
                    ? List.of(StubServer.obj("foodKey", "niurou", "name", "牛肉", "isEat", 0)) : List.of());
        });
        // Two quick taps must still request page 2 only once; the third row then appears and the
        // footer offers more again.
        footer(mine).performClick();
        footer(mine).performClick();
        waitFor(() -> mine.getAdapter().getCount() == 3 && offersMore(mine));
        // Page 3 comes back empty, so the footer switches to no_data, and a further tap sends no
        // request, which leaves asked at 2 and 3.
        footer(mine).performClick();
        waitFor(() -> footer(mine).findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        footer(mine).performClick();
        shows(root(a), "");
        assertEquals(List.of("2", "3"), asked);
        server.override("/dietRecord", null);

        // after Cancel a new recommend page has its own history, with the food eaten since
        eat(today(), 1, "doufu", "克", 100);
        // The broadcast manager's private map from action to receivers, read by reflection, gives
        // the number of receivers registered for history_addfood_action.
        Map<String, List<?>> actions = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(a), "mActions");
        int listeners = actions.get("history_addfood_action").size();
        EditText box = (EditText) a.findViewById(R.id.editext_content);
        // Two rounds of tapping the box and then search each show a new recommend page whose
        // history has three adapter rows, including the food eaten today.
        for (int i = 0; i < 2; i++) {
            box.performClick();
            shows(root(a), "");
            a.findViewById(R.id.search).performClick();
            waitFor(() -> page(a, HistoryFoodFragment.class) != null && page(a, HistoryFoodFragment.class).getAdapter().getCount() == 3);
        }
        // The count is unchanged after two rounds, so replacing the page leaves no extra receiver
        // registered.
        assertEquals(listeners, actions.get("history_addfood_action").size());

        box.performClick();
        box.setText("牛");
        offline();
        // The first search page fails while offline, and its footer must offer to load it again.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> offersMore(page(a, SearchFoodFragment.class)));
        online();
        footer(page(a, SearchFoodFragment.class)).performClick();
        waitFor(() -> shows(root(a), "牛肉"));
    }

    /**
     * Builds one ingredient line for a food stored directly on the server.
     */
    private static DietRecordArea.Shicai shicai(String name, double count, String unit) {
        DietRecordArea.Shicai s = new DietRecordArea.Shicai();
        s.name = name;
        s.count = count;
        s.unit_name = unit;
        return s;
    }

    @Test
    public void aFoodLoadedByIdAndNameKeepsEachRowsUnitAndConfirmWaitsForUnits() {
        signIn();
        DietRecordArea.Diy diy = new DietRecordArea.Diy();
        diy.owner = user().id;
        diy.food = new DietStore.Food();
        diy.food.key = "diy9";
        diy.food.name = "蛋菜奶";
        diy.shicai = List.of(shicai("鸡蛋", 2, "个"), shicai("菠菜", 1, "把"), shicai("牛奶", 1, "杯"));
        // Put straight into the server's map under its key, owned by the signed-in user.
        server.store().diyFoods.put(diy.food.key, diy);
        Activity s = screen();
        // Both a key and a name are given, so the form could load the food twice.
        userdefFoodActivity.launch(s, "diy9", "蛋菜奶");
        userdefFoodActivity a = startedFrom(s, userdefFoodActivity.class);
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.add_layout);
        waitFor(() -> rows.getChildCount() == 3);
        // Waits half a second of wall time after three rows appear, so that any second load would
        // have had time to add rows; the count must still be three.
        long settled = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(3, rows.getChildCount());
        String[] units = {"个", "把", "杯"};
        // Each row keeps its own unit, in the stored order.
        for (int i = 0; i < 3; i++) {
            assertEquals(units[i], ((Spinner) rows.getChildAt(i).findViewById(R.id.spinner)).getSelectedItem());
        }

        userdefFoodActivity.launch(s, "", "");
        userdefFoodActivity b = startedFrom(s, userdefFoodActivity.class);
        type(root(b), R.id.food_name, "蛋奶");
        b.findViewById(R.id.add_button).performClick();
        LinearLayout added = (LinearLayout) b.findViewById(R.id.add_layout);
        // Names and counts are typed but the spinners are never awaited, and submitting at once is
        // refused with the same toast as an empty form.
        for (int i = 0; i < 2; i++) {
            type(added.getChildAt(i), R.id.food_used, i == 0 ? "鸡蛋" : "牛奶");
            type(added.getChildAt(i), R.id.food_num, "1");
        }
        b.findViewById(R.id.right_text).performClick();
        assertEquals("您有未输入的选项", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Builds a recognizer result with the given sn and a single word nested under ws, cw and w.
     */
    private static RecognizerResult spoken(int sn, String word) {
        return new RecognizerResult("{\"sn\":" + sn + ",\"ws\":[{\"cw\":[{\"w\":\"" + word + "\"}]}]}");
    }

    @Test
    public void aSecondDictationFillsTheBoxWithItsOwnWordsOnly() {
        Activity s = screen();
        FoodFindActivity.launch(s, now(), 1);
        FoodFindActivity a = startedFrom(s, FoodFindActivity.class);
        EditText box = (EditText) a.findViewById(R.id.editext_content);
        a.findViewById(R.id.image_speech).performClick();
        // The dialog listener is a private field, so it is read by reflection and then fed results
        // directly.
        RecognizerDialogListener voice = ReflectionHelpers.getField(a, "mRecognizerDialogListener");
        voice.onResult(spoken(1, "牛"), false);
        // The second call is marked last. The box shows both words joined, and one search record
        // is stored for the finished phrase.
        voice.onResult(spoken(2, "奶"), true);
        assertEquals("牛奶", box.getText().toString());
        SearchRecordDao dao = new SearchRecordDao(PWApplication.getApplication());
        dao.open();
        assertEquals(1, dao.getFindFoodRecords().getCount());
        // After image_delete, a new dictation fills the box with 豆腐 alone, with nothing carried
        // over from 牛奶.
        a.findViewById(R.id.image_delete).performClick();
        a.findViewById(R.id.image_speech).performClick();
        voice.onResult(spoken(1, "豆腐"), true);
        assertEquals("豆腐", box.getText().toString());
    }
}
