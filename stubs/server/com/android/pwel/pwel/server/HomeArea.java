// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): the home tab's calls.
package com.android.pwel.pwel.server;

import static com.android.pwel.pwel.server.StubServer.fail;
import static com.android.pwel.pwel.server.StubServer.obj;
import static com.android.pwel.pwel.server.StubServer.ok;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * /yunfu_weeks: the pregnancy week worked out from the due date and today, and each week's
 * knowledge (data/yunfu_weeks.json). /dietRecord: the day's meals, the last seven days' score and
 * nutrients, one nutrient's value a recorded day, and foods rich in what the user lacks
 * (all from DietStore).
 */
final class HomeArea implements Area {
    static final String WEEKS = "/yunfu_weeks";
    static final String DIET = "/dietRecord";
    /** A pregnancy lasts 280 days up to the due date; the home card counts on two weeks after it. */
    static final int TERM_DAYS = 280;
    static final int RECOMMEND_PAGE_SIZE = 10;

    static final class Week {
        int week;
        String title;
        String zhaiyao;
        String content;
        String img;
        String img_bg;
    }

    private final List<Week> weeks = Data.list("yunfu_weeks", Week.class);

    /** Today's day of pregnancy for a due date (seconds), -1 when it is out of term. */
    static long pregnancyDays(double dueSeconds) {
        long days = TERM_DAYS - ChronoUnit.DAYS.between(DietStore.today(), DietStore.day((long) dueSeconds));
        return days < 0 || days >= TERM_DAYS + 14 ? -1 : days;
    }

    @Override
    public void register(StubServer s) {
        s.action(WEEKS, "get_simple_yunfu_week", r -> {
            double due = r.doubleParam("pre_production", 0);
            if (due <= 0) return fail(1, "设置预产期后可查看孕周");
            long days = pregnancyDays(due);
            if (days < 0) return fail(1, "预产期不在孕期之内，请重新设置");
            Week w = week((int) days / 7);
            return ok("week", days / 7, "day", days % 7, "zhaiyao", w.zhaiyao, "img", w.img, "img_bg", w.img_bg,
                    "time", System.currentTimeMillis() / 1000);
        });
        s.action(WEEKS, "get_yunfu_week_knowledge", r -> {
            int n = r.intParam("week", -1);
            if (n < 0 || n > 41) return fail(1, "没有这一周的孕育知识");
            Week w = week(n);
            return ok("title", "怀孕第" + n + "周：" + w.title, "content", w.content);
        });
        s.action(DIET, "getMealInfo", r -> {
            Store.User u = r.user();
            if (u == null) return fail(1, "not signed in");
            DietStore diet = r.store().diet;
            LocalDate day = DietStore.day(r.param("daytime") == null ? System.currentTimeMillis() / 1000
                    : (long) r.doubleParam("daytime", 0));
            List<Object> meals = new ArrayList<>();
            for (DietStore.Meal m : diet.meals) {
                List<Object> foods = new ArrayList<>();
                for (DietStore.Record rec : diet.records(u, day)) {
                    DietStore.Food f = diet.food(rec.foodKey);
                    if (rec.mid == m.mid && f != null) {
                        foods.add(obj("mid", m.mid, "foodKey", f.key, "foodName", f.name, "count", rec.count, "unit", rec.unitName));
                    }
                }
                meals.add(obj("mid", m.mid, "mealName", m.mealName, "mealFoodList", foods));
            }
            Map<String, Object> answer = ok("daytime", DietStore.start(day), "userMealList", meals);
            answer.putAll(DietRecordArea.dayExtras(diet, u, day));
            return answer;
        });
        s.action(DIET, "getHistoryDetail", r -> {
            Store.User u = r.user();
            if (u == null) return fail(1, "not signed in");
            // The analysis screen names its span: type 0 the day of daytime, 1 the seven days to it.
            LocalDate day = DietStore.day((long) r.doubleParam("daytime", System.currentTimeMillis() / 1000));
            int type = r.intParam("type", -1);
            DietStore.Analysis a = type == 0 ? r.store().diet.analyse(u, day, day)
                    : type == 1 ? r.store().diet.analyse(u, day.minusDays(6), day) : r.store().diet.lastSevenDays(u);
            List<Object> nutrients = new ArrayList<>();
            for (DietStore.NutrientResult n : a.nutrients) {
                nutrients.add(obj("nutriName", n.need.name, "words", n.words(), "nutriFlag", n.flag));
            }
            return ok("score", a.score, "record_days_num", a.recordDays, "nutriList", nutrients);
        });
        s.action(DIET, "getHistoryNutriDetail", r -> {
            Store.User u = r.user();
            if (u == null) return fail(1, "not signed in");
            DietStore diet = r.store().diet;
            DietStore.Need need = diet.need(r.param("nutriName", ""));
            if (need == null) return fail(1, "没有这种营养素");
            List<Object> points = new ArrayList<>();
            for (LocalDate d : diet.recordedDays(u)) {
                points.add(obj("nutriNum", diet.intake(u, d, need.name) / need.amount, "time", DietStore.start(d)));
            }
            return ok("nutriNumList", points);
        });
        s.action(DIET, "getRecommendShicai", r -> {
            DietStore diet = r.store().diet;
            Store.User u = r.user();
            List<DietStore.Need> lacking = new ArrayList<>();
            if (u != null) {
                for (DietStore.NutrientResult n : diet.lastSevenDays(u).nutrients) if (n.flag < 0) lacking.add(n.need);
            }
            // With no record (or nothing lacking) every nutrient counts.
            if (lacking.isEmpty()) lacking.addAll(diet.needs);
            List<DietStore.Food> foods = new ArrayList<>(diet.foods);
            foods.sort(Comparator.comparingDouble((DietStore.Food f) -> -richness(f, lacking)));
            int page = Math.max(1, r.intParam("page", 1));
            List<Object> list = new ArrayList<>();
            for (int i = (page - 1) * RECOMMEND_PAGE_SIZE; i < Math.min(foods.size(), page * RECOMMEND_PAGE_SIZE); i++) {
                DietStore.Food f = foods.get(i);
                list.add(obj("shicai", f.name, "img", f.img, "tag", tag(f, lacking)));
            }
            return ok("shicai_list", list);
        });
    }

    /** The seed entry of a week (weeks before the first or after the last use those). */
    private Week week(int n) {
        Week w = weeks.get(0);
        for (Week candidate : weeks) if (candidate.week <= n) w = candidate;
        return w;
    }

    /** How much of the lacking needs 100 g of the food covers. */
    private static double richness(DietStore.Food f, List<DietStore.Need> lacking) {
        double sum = 0;
        for (DietStore.Need n : lacking) sum += share(f, n);
        return sum;
    }

    private static double share(DietStore.Food f, DietStore.Need n) {
        Double v = f.nutrients.get(n.name);
        return v == null ? 0 : v / n.amount;
    }

    /** "富含" and the food's two richest lacking nutrients. */
    private static String tag(DietStore.Food f, List<DietStore.Need> lacking) {
        List<DietStore.Need> sorted = new ArrayList<>(lacking);
        sorted.sort(Comparator.comparingDouble((DietStore.Need n) -> -share(f, n)));
        StringBuilder sb = new StringBuilder("富含");
        for (int i = 0; i < Math.min(2, sorted.size()); i++) sb.append(i > 0 ? "、" : "").append(sorted.get(i).name);
        return sb.toString();
    }
}
