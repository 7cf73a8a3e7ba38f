// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): the diet record's calls.
package com.android.pwel.pwel.server;

import static com.android.pwel.pwel.server.StubServer.fail;
import static com.android.pwel.pwel.server.StubServer.obj;
import static com.android.pwel.pwel.server.StubServer.ok;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * /dietRecord: one food of a meal (its nutrients, units and whether it is recorded or collected),
 * adding and removing it, collections, search by name, the foods a meal had before, and the day's
 * category bars, advice and suggested foods (getMealInfo's extras, data/diet_categories.json).
 * /diyFood: user-defined foods made of ingredients (their nutrients summed from the foods of that
 * name in DietStore), their units, list and deletion. Lists come a page of {@link #PAGE_SIZE} at a time.
 */
public final class DietRecordArea implements Area {
    static final String DIET = "/dietRecord";
    static final String DIY = "/diyFood";
    static final int PAGE_SIZE = 10;
    static final String DIY_CATEGORY = "自定义";

    /** A food category's daily amount in grams (data/diet_categories.json). */
    static final class Category {
        String name;
        double grams;
    }

    /** An ingredient of a user-defined food, as the app sends and reads it. */
    public static final class Shicai {
        public String name;
        public double count;
        public String unit_name;
    }

    public static final class Diy {
        public int owner;
        public DietStore.Food food;
        public List<Shicai> shicai;
    }

    private static final List<Category> categories = Data.list("diet_categories", Category.class);

    /** Each user's collected food keys and the user-defined foods by key, kept in the Store. */
    private Map<Integer, Set<String>> collections;
    private Map<String, Diy> diys;

    @Override
    public void register(StubServer s) {
        collections = s.store().collections;
        diys = s.store().diyFoods;
        s.action(DIET, "getFoodInfo", r -> {
            DietStore diet = r.store().diet;
            DietStore.Food f = diet.food(r.param("foodKey", ""));
            if (f == null) return fail(1, "没有这种食物");
            Store.User u = r.user();
            DietStore.Record eaten = null;
            if (u != null) {
                for (DietStore.Record rec : diet.records(u, day(r, "timestamp"))) {
                    if (rec.mid == r.intParam("mid", 0) && rec.foodKey.equals(f.key)) eaten = rec;
                }
            }
            List<Map<String, Object>> nutri = new ArrayList<>();
            for (DietStore.Need n : diet.needs) {
                Double v = f.nutrients.get(n.name);
                nutri.add(obj("nutriName", n.name, "nutriPort", v == null ? 0 : Math.min(1, v / n.amount)));
            }
            nutri.sort(Comparator.comparingDouble(m -> -((Number) m.get("nutriPort")).doubleValue()));
            List<Object> units = new ArrayList<>();
            for (DietStore.Unit unit : f.units) {
                units.add(obj("unitName", unit.unitName, "perg", unit.perg,
                        "minUnit", unit.perg == 1 ? 1.0 : 0.5, "maxUnit", unit.perg == 1 ? 500.0 : 10.0));
            }
            DietStore.Unit unit = f.units.isEmpty() ? null : f.units.get(f.units.size() - 1);
            return ok("isEat", eaten != null ? 1 : 0, "name", f.name, "isColl", collected(u).contains(f.key) ? 1 : 2,
                    "summary", f.summary, "remark", f.category, "img", f.img, "nutriList", nutri, "unitList", units,
                    "defaultValue", eaten != null ? eaten.count : unit == null || unit.perg == 1 ? 100.0 : 1.0,
                    "defaultUnit", eaten != null ? eaten.unitName : unit == null ? "克" : unit.unitName);
        });
        s.action(DIET, "addFood", r -> {
            Store.User u = r.user();
            if (u == null) return fail(1, "not signed in");
            DietStore.Food f = r.store().diet.food(r.param("foodKey", ""));
            double count = r.doubleParam("count", 0);
            if (f == null || count <= 0) return fail(1, "添加失败");
            r.store().diet.add(u, day(r, "timestamp"), r.intParam("mid", 0), f.key, r.param("unitName", "克"), count);
            return ok();
        });
        s.action(DIET, "delFood", r -> {
            Store.User u = r.user();
            if (u == null) return fail(1, "not signed in");
            return r.store().diet.remove(u, day(r, "timestamp"), r.intParam("mid", 0), r.param("foodKey", ""))
                    ? ok() : fail(1, "没有这条记录");
        });
        s.action(DIET, "addCollection", r -> {
            Store.User u = r.user();
            if (u == null || r.store().diet.food(r.param("foodKey", "")) == null) return fail(1, "收藏失败");
            collections.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(r.param("foodKey"));
            return ok();
        });
        s.action(DIET, "cancelCollection", r -> collected(r.user()).remove(r.param("foodKey", "")) ? ok() : fail(1, "没有收藏"));
        s.action(DIET, "getMyCollection", r -> {
            List<DietStore.Food> foods = new ArrayList<>();
            for (String key : collected(r.user())) foods.add(r.store().diet.food(key));
            return rows(r, foods, 2);
        });
        s.action(DIET, "searchFood", r -> {
            String name = r.param("name", "");
            Store.User u = r.user();
            List<DietStore.Food> foods = new ArrayList<>();
            for (DietStore.Food f : r.store().diet.foods) {
                Diy d = diys.get(f.key);
                if (f.name.contains(name) && (d == null || u != null && d.owner == u.id)) foods.add(f);
            }
            return rows(r, foods, 1);
        });
        s.action(DIET, "getMyHistoryFood", r -> {
            Store.User u = r.user();
            if (u == null) return fail(1, "not signed in");
            DietStore diet = r.store().diet;
            // The foods this meal had, the latest first, each with its latest amount.
            Map<String, DietStore.Record> latest = new LinkedHashMap<>();
            List<DietStore.Record> records = new ArrayList<>(diet.records);
            records.sort(Comparator.comparing((DietStore.Record rec) -> rec.day).reversed());
            for (DietStore.Record rec : records) {
                if (rec.userId == u.id && rec.mid == r.intParam("mid", 0) && diet.food(rec.foodKey) != null) {
                    latest.putIfAbsent(rec.foodKey, rec);
                }
            }
            List<Object> list = new ArrayList<>();
            for (DietStore.Record rec : page(r, new ArrayList<>(latest.values()))) {
                DietStore.Food f = diet.food(rec.foodKey);
                list.add(obj("foodKey", f.key, "name", f.name, "summary", f.summary, "img", f.img,
                        "count", rec.count, "unitName", rec.unitName, "isChecked", false));
            }
            return ok("resultList", list);
        });

        s.action(DIY, "get_shicai_unit", r -> ok("unit_list", units(r.store().diet, r.param("shicai", ""))));
        s.action(DIY, "create_food", r -> {
            Store.User u = r.user();
            if (u == null) return fail(1, "not signed in");
            String name = r.param("food_name", "").trim();
            Shicai[] list = StubServer.GSON.fromJson(r.param("shicai_list", "[]"), Shicai[].class);
            if (name.isEmpty() || list == null || list.length == 0) return fail(1, "请填写食物名称和食材");
            Diy d = diys.get(r.param("food_id", ""));
            if (d == null) d = byName(u, name);
            if (d == null) {
                d = new Diy();
                d.owner = u.id;
                d.food = new DietStore.Food();
                d.food.key = "diy" + r.store().nextDiyFood++;
                d.food.category = DIY_CATEGORY;
                d.food.img = "";
                diys.put(d.food.key, d);
                r.store().diet.foods.add(d.food);
            } else if (d.owner != u.id) {
                return fail(1, "不能修改别人的食物");
            }
            d.shicai = List.of(list);
            make(r.store().diet, d, name);
            return ok("food_id", d.food.key);
        });
        s.action(DIY, "get_food_info", r -> info(r, diys.get(r.param("food_id", ""))));
        s.action(DIY, "get_food_info_by_name", r -> info(r, byName(r.user(), r.param("food_name", ""))));
        s.action(DIY, "get_diy_food_list", r -> {
            Store.User u = r.user();
            List<DietStore.Food> foods = new ArrayList<>();
            for (Diy d : diys.values()) if (u != null && d.owner == u.id) foods.add(d.food);
            return rows(r, foods, 0);
        });
        s.action(DIY, "delete_food", r -> {
            Store.User u = r.user();
            Diy d = diys.get(r.param("food_id", ""));
            if (u == null || d == null || d.owner != u.id) return fail(1, "删除失败");
            diys.remove(d.food.key);
            r.store().diet.foods.remove(d.food);
            return ok();
        });
    }

    /** getMealInfo's category bars (percent of each category's daily grams, at most 100), advice and suggestions. */
    static Map<String, Object> dayExtras(DietStore diet, Store.User u, LocalDate day) {
        Map<String, Double> grams = new LinkedHashMap<>();
        for (Category c : categories) grams.put(c.name, 0.0);
        Set<Integer> mealsWithFood = new LinkedHashSet<>();
        for (DietStore.Record rec : diet.records(u, day)) {
            DietStore.Food f = diet.food(rec.foodKey);
            if (f != null && grams.containsKey(f.category)) grams.merge(f.category, DietStore.grams(f, rec.unitName, rec.count), Double::sum);
            mealsWithFood.add(rec.mid);
        }
        int mid = diet.meals.isEmpty() ? 0 : diet.meals.get(diet.meals.size() - 1).mid;
        for (DietStore.Meal m : diet.meals) {
            if (!mealsWithFood.contains(m.mid)) {
                mid = m.mid;
                break;
            }
        }
        List<Object> bars = new ArrayList<>();
        List<Object> add = new ArrayList<>();
        List<String> lacking = new ArrayList<>();
        for (Category c : categories) {
            int percent = (int) Math.min(100, Math.round(grams.get(c.name) * 100 / c.grams));
            bars.add(obj("cateName", c.name, "count", percent));
            if (percent < 60) {
                lacking.add(c.name);
                int n = 0;
                for (DietStore.Food f : diet.foods) {
                    if (c.name.equals(f.category) && n++ < 2) add.add(obj("foodKey", f.key, "name", f.name, "cateName", c.name, "mid", mid));
                }
            }
        }
        String text = lacking.isEmpty() ? "今天各类食物都吃够了，继续保持。" : "今天" + String.join("、", lacking) + "吃得不够，可以再加一些。";
        return obj("categoryList", bars, "categoryText", text, "addList", add);
    }

    private static LocalDate day(Req r, String name) {
        return DietStore.day((long) r.doubleParam(name, System.currentTimeMillis() / 1000));
    }

    private Set<String> collected(Store.User u) {
        return u == null ? new LinkedHashSet<>() : collections.computeIfAbsent(u.id, k -> new LinkedHashSet<>());
    }

    /** One page (page=1, 2...) of a list. */
    private static <T> List<T> page(Req r, List<T> all) {
        int page = Math.max(1, r.intParam("page", 1));
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    /** A page of foods as the lists read them; isEat 1 marks a food fit to eat, 2 a favourite. */
    private Map<String, Object> rows(Req r, List<DietStore.Food> foods, int isEat) {
        List<Object> list = new ArrayList<>();
        for (DietStore.Food f : page(r, foods)) {
            boolean diy = diys.containsKey(f.key);
            list.add(obj("foodKey", f.key, "name", f.name, "img", f.img, "recom", diy ? DIY_CATEGORY : f.category,
                    "summary", f.summary, "isEat", diy ? 0 : isEat));
        }
        return ok("resultList", list);
    }

    /** The units of the food named shicai (or whose name contains it); grams when none is. */
    private static List<Object> units(DietStore diet, String shicai) {
        DietStore.Food found = null;
        for (DietStore.Food f : diet.foods) {
            if (!DIY_CATEGORY.equals(f.category) && !shicai.isEmpty()
                    && (f.name.equals(shicai) || found == null && f.name.contains(shicai))) found = f;
        }
        List<Object> units = new ArrayList<>();
        if (found == null) units.add(obj("unitName", "克", "perg", 1));
        else for (DietStore.Unit u : found.units) units.add(obj("unitName", u.unitName, "perg", u.perg));
        return units;
    }

    private Diy byName(Store.User u, String name) {
        for (Diy d : diys.values()) if (u != null && d.owner == u.id && d.food.name.equals(name)) return d;
        return null;
    }

    /** Fills the food from its ingredients: nutrients per 100 g of the whole, a unit of one portion. */
    private static void make(DietStore diet, Diy d, String name) {
        DietStore.Food food = d.food;
        food.name = name;
        food.nutrients.clear();
        double total = 0;
        StringBuilder summary = new StringBuilder("食材：");
        for (Shicai s : d.shicai) {
            DietStore.Food f = null;
            for (DietStore.Food candidate : diet.foods) if (candidate.name.equals(s.name) && candidate != food) f = candidate;
            double g = f == null ? s.count : DietStore.grams(f, s.unit_name, s.count);
            total += g;
            if (f != null) for (Map.Entry<String, Double> e : f.nutrients.entrySet()) food.nutrients.merge(e.getKey(), e.getValue() * g / 100, Double::sum);
            summary.append(summary.length() > 3 ? "、" : "").append(s.name).append(fmt(s.count)).append(s.unit_name);
        }
        final double grams = Math.max(1, total);
        food.nutrients.replaceAll((k, v) -> v * 100 / grams);
        food.summary = summary.toString();
        food.units.clear();
        food.units.add(unit("克", 1));
        food.units.add(unit("份", (int) Math.round(grams)));
    }

    private static DietStore.Unit unit(String name, int perg) {
        DietStore.Unit u = new DietStore.Unit();
        u.unitName = name;
        u.perg = perg;
        return u;
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private Map<String, Object> info(Req r, Diy d) {
        Store.User u = r.user();
        if (d == null || u == null || d.owner != u.id) return fail(1, "没有这种食物");
        List<Object> list = new ArrayList<>();
        for (Shicai s : d.shicai) {
            list.add(obj("name", s.name, "count", s.count, "unit_name", s.unit_name, "unit_list", units(r.store().diet, s.name)));
        }
        return ok("food_id", d.food.key, "food_name", d.food.name, "shicailist", list);
    }
}
