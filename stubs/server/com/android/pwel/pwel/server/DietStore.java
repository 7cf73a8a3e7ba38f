// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): the foods, the daily needs and each user's
// diet records, with the intake and analysis worked out from them.
package com.android.pwel.pwel.server;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Seed data: data/diet.json (foods with their nutrients per 100 g and units, the daily needs of
 * each nutrient with advice words, the meals of a day). Records: what a user ate, by day and meal.
 * A day is a local date of this machine: any second of it names it.
 * Analysis: a nutrient's ratio is the intake over the need; below 0.8 is too little (flag -1),
 * above 1.2 too much (flag 1), else right (0). A span's ratio averages its recorded days only.
 */
public final class DietStore {

    public static final class Unit {
        public String unitName;
        public int perg;         // grams in one unit
    }

    public static final class Food {
        public String key;
        public String name;
        public String img;
        public String summary;
        public String category;
        public Map<String, Double> nutrients = new LinkedHashMap<>();   // per 100 g
        public List<Unit> units = new ArrayList<>();
    }

    public static final class Need {
        public String name;
        public String unit;
        public double amount;    // a day
        public String low;       // advice when too little
        public String right;
        public String high;
    }

    public static final class Meal {
        public int mid;
        public String mealName;
    }

    public static final class Record {
        public int userId;
        public LocalDate day;
        public int mid;
        public String foodKey;
        public String unitName;
        public double count;
    }

    /** A nutrient's result over a span. */
    public static final class NutrientResult {
        public Need need;
        public double ratio;
        public int flag;

        public String words() {
            return flag < 0 ? need.low : flag > 0 ? need.high : need.right;
        }
    }

    /** The analysis of a span: the recorded days, the score (0 with none) and each nutrient. */
    public static final class Analysis {
        public int recordDays;
        public int score;
        public List<NutrientResult> nutrients = new ArrayList<>();
    }

    private static final class Seed {
        List<Food> foods = new ArrayList<>();
        List<Need> needs = new ArrayList<>();
        List<Meal> meals = new ArrayList<>();
    }

    public final List<Food> foods;
    public final List<Need> needs;
    public final List<Meal> meals;
    public final List<Record> records = new ArrayList<>();

    private DietStore(Seed seed) {
        foods = seed.foods;
        needs = seed.needs;
        meals = seed.meals;
    }

    public static DietStore seeded() {
        Seed seed = Data.load("diet", Seed.class);
        return new DietStore(seed == null ? new Seed() : seed);
    }

    // ---- days ----

    /** The local day an epoch second falls in. */
    public static LocalDate day(long epochSecond) {
        return Instant.ofEpochSecond(epochSecond).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The first epoch second of a local day. */
    public static long start(LocalDate day) {
        return day.atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
    }

    public static LocalDate today() {
        return LocalDate.now(ZoneId.systemDefault());
    }

    // ---- foods ----

    public synchronized Food food(String key) {
        for (Food f : foods) if (f.key.equals(key)) return f;
        return null;
    }

    public synchronized Need need(String name) {
        for (Need n : needs) if (n.name.equals(name)) return n;
        return null;
    }

    /** Grams of count units of a food; an unknown unit counts as grams. */
    public static double grams(Food food, String unitName, double count) {
        for (Unit u : food.units) if (u.unitName.equals(unitName)) return count * u.perg;
        return count;
    }

    // ---- records ----

    /** Records what a user ate; the same food in the same meal of the same day is replaced. */
    public synchronized Record add(Store.User user, LocalDate day, int mid, String foodKey, String unitName, double count) {
        remove(user, day, mid, foodKey);
        Record r = new Record();
        r.userId = user.id;
        r.day = day;
        r.mid = mid;
        r.foodKey = foodKey;
        r.unitName = unitName;
        r.count = count;
        records.add(r);
        return r;
    }

    public synchronized boolean remove(Store.User user, LocalDate day, int mid, String foodKey) {
        return records.removeIf(r -> r.userId == user.id && r.day.equals(day) && r.mid == mid && r.foodKey.equals(foodKey));
    }

    /** A user's records of one day, in the order they were made. */
    public synchronized List<Record> records(Store.User user, LocalDate day) {
        List<Record> out = new ArrayList<>();
        for (Record r : records) if (r.userId == user.id && r.day.equals(day)) out.add(r);
        return out;
    }

    /** The days a user has records on, oldest first. */
    public synchronized TreeSet<LocalDate> recordedDays(Store.User user) {
        TreeSet<LocalDate> days = new TreeSet<>();
        for (Record r : records) if (r.userId == user.id) days.add(r.day);
        return days;
    }

    /** A nutrient's amount eaten by a user on a day. */
    public synchronized double intake(Store.User user, LocalDate day, String nutrient) {
        double sum = 0;
        for (Record r : records(user, day)) {
            Food f = food(r.foodKey);
            Double per100 = f == null ? null : f.nutrients.get(nutrient);
            if (per100 != null) sum += grams(f, r.unitName, r.count) * per100 / 100;
        }
        return sum;
    }

    // ---- analysis ----

    public static int flag(double ratio) {
        return ratio < 0.8 ? -1 : ratio > 1.2 ? 1 : 0;
    }

    /** The analysis of the days from first to last (both included). */
    public synchronized Analysis analyse(Store.User user, LocalDate first, LocalDate last) {
        Analysis a = new Analysis();
        List<LocalDate> days = new ArrayList<>(recordedDays(user).subSet(first, true, last, true));
        a.recordDays = days.size();
        if (days.isEmpty()) return a;
        double total = 0;
        for (Need n : needs) {
            double sum = 0;
            for (LocalDate d : days) sum += intake(user, d, n.name);
            NutrientResult nr = new NutrientResult();
            nr.need = n;
            nr.ratio = sum / days.size() / n.amount;
            nr.flag = flag(nr.ratio);
            a.nutrients.add(nr);
            // Each nutrient scores 100 at its need, less the further it is from it either way.
            total += nr.ratio <= 0 ? 0 : 100 * Math.min(nr.ratio, 1 / nr.ratio);
        }
        a.score = needs.isEmpty() ? 0 : (int) Math.round(total / needs.size());
        return a;
    }

    /** The seven days before today: the span of the home tab's score. */
    public Analysis lastSevenDays(Store.User user) {
        LocalDate today = today();
        return analyse(user, today.minusDays(7), today.minusDays(1));
    }
}
