/*
 * Screen for creating or editing a user-defined food: a food name plus ingredient rows, each with
 * a name, an amount and a unit chosen in a spinner. launch hands over a food id and a search name
 * through static fields, and onCreate asks the server for an existing food by name and by id;
 * fillShicaiRows writes the answer into the rows. Typing an ingredient name asks the server for
 * that ingredient's units and refills that row's spinner. Four shared flags stop that lookup for
 * text that a loaded food fills in. The confirm button checks every row, posts the food as JSON,
 * and on success sends a local broadcast and closes.
 */
package com.android.pwel.pwel.food;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.model.DefinedFoodInfoModel;
import com.android.pwel.pwel.model.FoodInfoUnitListModel;
import com.android.pwel.pwel.model.NetWorkStatusModel;
import com.android.pwel.pwel.model.ShicaiEntity;
import com.android.pwel.pwel.model.UnitModel;
import com.android.pwel.pwel.util.NetworkRequest;
import com.android.pwel.pwel.util.StringUtils;
import com.android.pwel.pwel.volley.Response;
import com.android.pwel.pwel.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class userdefFoodActivity extends BaseActivity {
    /**
     * Set by launch and read in onCreate and initTitle; food_key is also sent as food_id on
     * submit. Being static, the values outlive the instance, so every launch overwrites both, with
     * "" meaning none.
     */
    private static String food_key = "";
    private static String search_key = "";
    LinearLayout add_button;
    LinearLayout add_layout;
    /**
     * Holds whichever unit adapter a lookup response built last, for any row; each spinner keeps
     * its own adapter, so this field is only the most recent one.
     */
    ArrayAdapter<String> arr_adapter;
    /**
     * The four flags form two pairs: the main row (mainUnitPending, mainSearchPending) and the added
     * rows (itemUnitPending, itemSearchPending). A unit lookup is skipped only while both flags of a
     * pair are 1, so clearing either one turns lookups back on.
     */
    private int mainUnitPending = 0;
    private int itemUnitPending = 0;
    private int mainSearchPending = 0;
    private int itemSearchPending = 0;

    /**
     * The keys travel in static fields rather than Intent extras. The new instance reads them only
     * when its onCreate runs, which comes after this method has assigned them.
     */
    public static void launch(Context context, String foodKey, String searchKey) {
        Intent intent = new Intent();
        intent.setClass(context, userdefFoodActivity.class);
        context.startActivity(intent);
        food_key = foodKey;
        search_key = searchKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userdef_layout);
        initTitle();
        // initTitle has already sent a request by name when search_key is set, so two loads can be
        // in flight; each response that arrives refills rows 0 to n-1, and the one that arrives
        // last leaves its values.
        getfooddata(0, food_key);
    }

    private void initTitle() {
        setActionBarTitle("自定义食物");
        findViewById(R.id.right_text).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.right_text)).setText("确定");
        add_button = (LinearLayout) findViewById(R.id.add_button);
        add_layout = (LinearLayout) findViewById(R.id.add_layout);
        EditText num = (EditText) findViewById(R.id.food_num);
        // Gives the amount field a phone keypad; this does not limit the text to a number, which
        // submitFoodData checks.
        num.setInputType(InputType.TYPE_CLASS_PHONE);
        ((EditText) findViewById(R.id.food_name)).setText(search_key);
        // getfooddata ignores its key for mode 1 and sends search_key itself, so this check only
        // keeps an empty name from being sent.
        if (!search_key.equals("")) {
            getfooddata(1, search_key);
        }
        final Spinner spinner = (Spinner) findViewById(R.id.spinner);
        final EditText foodUsedEdit = (EditText) findViewById(R.id.food_used);
        final List<String> unitNames = new ArrayList<String>();
        foodUsedEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Map<String, String> params = new HashMap<>();
                params.put("action", "get_shicai_unit");
                params.put("shicai", foodUsedEdit.getText().toString());
                // Skipped only while both main flags are 1, which happens when getfooddata or
                // fillShicaiRows has just raised them before filling this field.
                if (mainUnitPending == 0 || mainSearchPending == 0) {
                    NetworkRequest.post("http://food-helper.example/diyFood", params, UnitModel.class, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            loadUnitOptions((UnitModel) response);
                        }

                        public void loadUnitOptions(UnitModel model) {
                            // Only status 0 replaces the choices; any other status or a failed
                            // request leaves the spinner as it was. Each keystroke sends its own
                            // request, and the responses overwrite unitNames in arrival order.
                            if (model.getStatus() == 0) {
                                unitNames.clear();
                                for (int i = 0; i < model.getUnit_list().size(); i++) {
                                    unitNames.add(((FoodInfoUnitListModel) model.getUnit_list().get(i)).getUnitName());
                                }
                                arr_adapter = new ArrayAdapter<String>(userdefFoodActivity.this, android.R.layout.simple_spinner_item, unitNames);
                                arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner.setAdapter(arr_adapter);
                                arr_adapter.notifyDataSetChanged();//刷新
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
                // setText runs this watcher straight away, so a raised pair is used up by exactly
                // one change, the one made by fillShicaiRows, and later typing looks up units
                // again.
                mainUnitPending = 0;
                mainSearchPending = 0;
            }
        });
        findViewById(R.id.right_text).setOnClickListener(new View.OnClickListener() {
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                // Throttles submissions: the first click always submits, and later clicks submit
                // only when more than 2000 ms have passed since the previous click.
                if (lastClickTime == 0) {
                    lastClickTime = new Date().getTime();
                    submitFoodData();
                } else {
                    long time = new Date().getTime();
                    if (time - lastClickTime > 2000) {
                        submitFoodData();
                    } else {
                        Toast.makeText(userdefFoodActivity.this, "请不要频繁添加", Toast.LENGTH_SHORT).show();
                    }
                    // Updated on rejected clicks as well, so with clicks at 0, 1500 and 3000 ms
                    // the second and third are both refused: each comes 1500 ms after the one
                    // before.
                    lastClickTime = time;
                }
            }
        });
        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing one flag of each pair is enough to turn lookups back on, so a new row,
                // and the main row after a fill, look up units when edited.
                itemUnitPending = 0;
                mainUnitPending = 0;
                add_layout.addView(newShicaiRow());
            }
        });
    }

    private LinearLayout newShicaiRow() {
        // Each row is a separate inflation with its own fields, spinner and unitNames list; only
        // the four pending flags and arr_adapter are shared with other rows.
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.food_materials_add_itemlayout, null);
        EditText num = (EditText) layout.findViewById(R.id.food_num);
        num.setInputType(InputType.TYPE_CLASS_PHONE);
        final ImageView deleteIcon = (ImageView) layout.findViewById(R.id.delete_icon);
        final Spinner spinner = (Spinner) layout.findViewById(R.id.spinner);
        final EditText foodUsedEdit = (EditText) layout.findViewById(R.id.food_used);
        final ArrayList<String> unitNames = new ArrayList<String>();
        foodUsedEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Map<String, String> params = new HashMap<>();
                params.put("action", "get_shicai_unit");
                params.put("shicai", foodUsedEdit.getText().toString());
                // Same check as the main row, using the flag pair shared by every added row.
                if (itemUnitPending == 0 || itemSearchPending == 0) {
                    NetworkRequest.post("http://food-helper.example/diyFood", params, UnitModel.class, new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            loadUnitOptions((UnitModel) response);
                        }

                        public void loadUnitOptions(UnitModel model) {
                            if (model.getStatus() == 0) {
                                unitNames.clear();
                                for (int i = 0; i < model.getUnit_list().size(); i++) {
                                    unitNames.add(((FoodInfoUnitListModel) model.getUnit_list().get(i)).getUnitName());
                                }
                                arr_adapter = new ArrayAdapter<String>(userdefFoodActivity.this, android.R.layout.simple_spinner_item, unitNames);
                                arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner.setAdapter(arr_adapter);
                                arr_adapter.notifyDataSetChanged();//刷新
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
                // These flags are shared by every added row. fillShicaiRows raises them again before
                // it fills each added row, so no filled row looks up its units.
                itemUnitPending = 0;
                itemSearchPending = 0;
            }
        });
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A removed row drops out of add_layout, so submitFoodData no longer sends it.
                add_layout.removeView(layout);
            }
        });

        return layout;
    }

    private void sendAddBroadcast() {
        // A LocalBroadcastManager broadcast reaches only receivers in this app's process that are
        // registered for the "user_defined_food" action.
        Intent intent = new Intent("user_defined_food");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

    }

    /**
     * mode 0 loads by food id from key. Any other mode loads by name, using search_key rather than
     * key. An empty key sends nothing and leaves the flags as they are.
     */
    private void getfooddata(int mode, String key) {
        if (!key.equals("")) {
            // Raising all four flags makes the text change caused by filling the rows from this
            // response skip its unit lookup. Those rows get their units from the response in
            // fillShicaiRows instead.
            mainUnitPending = 1;
            itemUnitPending = 1;
            mainSearchPending = 1;
            itemSearchPending = 1;
            Map<String, String> params = new HashMap<>();
            if (mode == 0) {
                params.put("action", "get_food_info");
                params.put("food_id", key);
            } else {
                params.put("action", "get_food_info_by_name");
                params.put("food_name", search_key);
            }
            NetworkRequest.post("http://food-helper.example/diyFood", params, DefinedFoodInfoModel.class, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    loadFoodInfo((DefinedFoodInfoModel) response);
                }

                public void loadFoodInfo(DefinedFoodInfoModel model) {
                    // Only status 0 fills the screen. food_name has no text watcher, so setting it
                    // starts no unit lookup.
                    if (model.getStatus() == 0) {
                        ((EditText) findViewById(R.id.food_name)).setText(model.getFood_name());
                        fillShicaiRows(model.getShicailist());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }
    }

    private void fillShicaiRows(ArrayList<ShicaiEntity> shicaiList) {
        // No row text will be set, so nothing would use up the raised flags; clearing them here
        // keeps the next real edit from being skipped.
        if (shicaiList == null || shicaiList.size() == 0) {
            itemUnitPending = 0;
            mainUnitPending = 0;
            mainSearchPending = 0;
            itemSearchPending = 0;
            return;
        }
        // Works on its own copy, so later changes to the caller's list do not affect the rows
        // being filled.
        final ArrayList<ShicaiEntity> mlist = new ArrayList<>();
        mlist.clear();
        mlist.addAll(shicaiList);
        // Adds rows until there is one per entity, counting the main row and any row already
        // added. With 3 entities and only the main row, 2 rows are added, and child i then pairs
        // with entity i; rows past the last entity are left as they are.
        for (int i = add_layout.getChildCount(); i < mlist.size(); i++) {
            add_layout.addView(newShicaiRow());
        }
        for (int i = 0; i < mlist.size(); i++) {
            // The text set below must not look up units for this row, so its pair of flags is
            // raised again: an earlier row's text change or the add button may have cleared them.
            if (i == 0) {
                mainUnitPending = 1;
                mainSearchPending = 1;
            } else {
                itemUnitPending = 1;
                itemSearchPending = 1;
            }
            ((EditText) add_layout.getChildAt(i).findViewById(R.id.food_used)).setText(mlist.get(i).getName());
            ((EditText) add_layout.getChildAt(i).findViewById(R.id.food_num)).setText(mlist.get(i).getCount() + "");
            ArrayList<String> unit_list = new ArrayList<>();
            unit_list.clear();
            // k ends as the index of the last unit whose name equals the entity's unit_name, and
            // stays 0 when none matches, so the order is unchanged. Example: units [g, kg, 个] with
            // unit_name 个 give k = 2, and the swap below yields [个, kg, g]. unit_list.get(0)
            // requires each entity to carry at least one unit.
            int k = 0;
            for (int j = 0; j < mlist.get(i).getUnit_list().size(); j++) {
                unit_list.add(((FoodInfoUnitListModel) mlist.get(i).getUnit_list().get(j)).getUnitName());
                if (mlist.get(i).getUnit_name().equals(((FoodInfoUnitListModel) mlist.get(i).getUnit_list().get(j)).getUnitName())) {
                    k = j;
                }
            }
            // Move the entity's current unit to the front so the spinner selects it
            String firstUnit = unit_list.get(0);
            unit_list.set(0, unit_list.get(k));
            unit_list.set(k, firstUnit);
            // A fresh adapter per row, kept apart from arr_adapter; after setAdapter the spinner
            // shows entry 0, the swapped-in current unit.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unit_list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) add_layout.getChildAt(i).findViewById(R.id.spinner)).setAdapter(adapter);
            adapter.notifyDataSetChanged();//刷新

        }
    }

    private void submitFoodData() {
        // An empty food name stops the submission, with the toast in the else branch.
        if (!((EditText) findViewById(R.id.food_name)).getText().toString().equals("")) {
            ArrayList<ShicaiEntity> arrayList = new ArrayList<ShicaiEntity>();
            arrayList.clear();
            // The rows are checked in order, and any bad row returns before the request, so a food
            // is sent with all its rows or not at all.
            for (int i = 0; i < add_layout.getChildCount(); i++) {
                ShicaiEntity shicaiEntity = new ShicaiEntity();
                // A row whose units have not arrived has no unit chosen yet.
                if (((EditText) add_layout.getChildAt(i).findViewById(R.id.food_used)).getText().toString().equals("") ||
                        ((EditText) add_layout.getChildAt(i).findViewById(R.id.food_num)).getText().toString().equals("") ||
                        ((Spinner) add_layout.getChildAt(i).findViewById(R.id.spinner)).getSelectedItem() == null) {
                    Toast.makeText(this, "您有未输入的选项", Toast.LENGTH_SHORT).show();
                    return;
                }
                shicaiEntity.setName(((EditText) add_layout.getChildAt(i).findViewById(R.id.food_used)).getText().toString());
                // Accepts digits only, or whatever StringUtils.isFloat accepts; empty text was
                // already refused above, so the \d* match never lets an empty amount through.
                if (!(((EditText) add_layout.getChildAt(i).findViewById(R.id.food_num)).getText().toString().matches("\\d*")) && !StringUtils.isFloat(((EditText) add_layout.getChildAt(i).findViewById(R.id.food_num)).getText().toString())) {
                    Toast.makeText(this, "请输入数字", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: "3" passes the digit check and is stored as 3.0.
                shicaiEntity.setCount(Float.parseFloat(((EditText) add_layout.getChildAt(i).findViewById(R.id.food_num)).getText().toString()));
                shicaiEntity.setUnit_name(((Spinner) add_layout.getChildAt(i).findViewById(R.id.spinner)).getSelectedItem().toString());
                arrayList.add(shicaiEntity);
            }
            Gson gson = new Gson();
            Map<String, String> params = new HashMap<>();
            params.put("action", "create_food");
            params.put("food_name", ((EditText) findViewById(R.id.food_name)).getText().toString());
            // Gson turns the checked rows into a JSON array, which is sent as a single form field.
            params.put("shicai_list", gson.toJson(arrayList));
            // An empty food_key, from a launch without a food id, is sent as an empty food_id.
            params.put("food_id", food_key);
            NetworkRequest.post("http://food-helper.example/diyFood", params, NetWorkStatusModel.class, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    loadStatus((NetWorkStatusModel)response);
                }

                public void loadStatus(NetWorkStatusModel model) {
                    // Only status 0 notifies listeners and closes the screen; any other status or
                    // a failed request leaves it open with no message.
                    if(model.getStatus() == 0){
                        sendAddBroadcast();
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });


        } else {
            Toast.makeText(this, "您有未输入的选项", Toast.LENGTH_SHORT).show();
        }

    }

}
