package com.android.pwel.pwel.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.android.pwel.pwel.profile.EatHistoryActivity;
import com.android.pwel.pwel.search.SearchRecordDao;
import com.android.pwel.pwel.server.DietRecordArea;
import com.android.pwel.pwel.server.DietStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FoodFindTest extends DietTestCase {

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

    private static void type(View row, int id, String text) {
        ((EditText) row.findViewById(id)).setText(text);
    }

    @Test
    public void findFoodReaddsFromHistoryShowsFavouritesAndSearchesByName() {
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
        CheckBox add = first(root(a), CheckBox.class);
        add.performClick();
        waitFor(() -> "1".equals(((TextView) a.findViewById(R.id.left_text)).getText().toString()));
        DietStore.Record rec = server.store().diet.records(user(), today()).get(0);
        assertEquals("niunai 1", rec.foodKey + " " + rec.mid);
        add.performClick();
        waitFor(() -> "0".equals(((TextView) a.findViewById(R.id.left_text)).getText().toString()));
        assertTrue(server.store().diet.records(user(), today()).isEmpty());

        a.findViewById(R.id.mine).performClick();
        assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        waitFor(() -> shows(root(a), "豆腐"));

        EditText box = (EditText) a.findViewById(R.id.editext_content);
        box.performClick();
        box.setText("牛");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> shows(root(a), "牛肉"));
        assertTrue(shows(root(a), "牛奶"));
        // both fit on page 1: page 2 is empty and ends the paging
        ListView results = (ListView) a.findViewById(R.id.category_detail_listview);
        View footer = results.getAdapter().getView(results.getAdapter().getCount() - 1, null, results);
        footer.performClick();
        waitFor(() -> footer.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        box.performClick();
        waitFor(() -> shows(a.findViewById(R.id.fragment_content), "牛"));
        SearchRecordDao dao = new SearchRecordDao(PWApplication.getApplication());
        dao.open();
        assertEquals(1, dao.getFindFoodRecords().getCount());
        ListView history = first(a.findViewById(R.id.fragment_content), ListView.class);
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
        a.findViewById(R.id.add_button).performClick();
        String[][] ingredients = {{"鸡蛋", "2", "个"}, {"菠菜", "1", "把"}};
        for (int i = 0; i < 2; i++) {
            View row = rows.getChildAt(i);
            Spinner units = (Spinner) row.findViewById(R.id.spinner);
            type(row, R.id.food_used, ingredients[i][0]);
            waitFor(() -> units.getAdapter() != null && units.getAdapter().getCount() == 2);
            type(row, R.id.food_num, ingredients[i][1]);
            units.setSelection(1);
            assertEquals(ingredients[i][2], units.getSelectedItem());
        }
        a.findViewById(R.id.right_text).performClick();
        waitFor(a::isFinishing);
        DietRecordArea.Diy diy = server.store().diyFoods.values().iterator().next();
        assertEquals("菠菜炒蛋 2 鸡蛋 2.0 个", diy.food.name + " " + diy.shicai.size() + " "
                + diy.shicai.get(0).name + " " + diy.shicai.get(0).count + " " + diy.shicai.get(0).unit_name);
        // 100 g of egg and 200 g of spinach make one portion of 300 g
        assertEquals(300, diy.food.units.get(1).perg);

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
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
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
        units.performItemClick(units.getChildAt(2), 2, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("根", shadowOf(picker).getResultIntent().getStringExtra("unit"));
    }
}
