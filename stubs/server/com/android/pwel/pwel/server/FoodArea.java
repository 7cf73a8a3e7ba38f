// Part of the stand-in server for the app's own backend (the *.example hosts): food facts and the
// 发现 tab's lists (food detail, nutrient categories, effects, symptoms, recipes, lectures, topics).
package com.android.pwel.pwel.server;

import static com.android.pwel.pwel.server.StubServer.obj;
import static com.android.pwel.pwel.server.StubServer.ok;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Answers from the seed data (foods, effects, symptoms, cookbooks, lectures, topics .json):
 * GET /v1shicai/NAME, and by action: shicai/ (categories, effects, symptoms and their food lists),
 * caipu/ (recipe tags, recipes by tag), lecture/ (categories, lectures), zhuanti/ (topics).
 * Lists are paged by the page parameter (from 1), PAGE_SIZE a page; a page past the end is empty.
 * GET /page?title=T is the small HTML page that the seed links open.
 */
final class FoodArea implements Area {
    static final int PAGE_SIZE = 5;

    static final class Check {
        String elements, gongxiao, description;
        double level;
        boolean bad;
    }

    static final class Food {
        String shicai, img, zhaiyao, tag, find_nothing_sentence;
        int suitable;
        List<String> categories;
        List<Map<String, Object>> description;
        List<Check> elements, effects;
    }

    static final class Item {
        String caipu, gongxiao, zhengzhuang, category, title, img, link, url, zhaiyao;
        List<String> tags, shicai, good, bad;
    }

    final List<Food> foods = Data.list("foods", Food.class);
    final List<Item> effects = Data.list("effects", Item.class);
    final List<Item> symptoms = Data.list("symptoms", Item.class);
    final List<Item> cookbooks = Data.list("cookbooks", Item.class);
    final List<Item> lectures = Data.list("lectures", Item.class);
    final List<Item> topics = Data.list("topics", Item.class);

    @Override
    public void register(StubServer s) {
        for (Food f : foods) {
            s.route("GET", "/v1shicai/" + f.shicai, r -> detail(f));
        }
        s.route("GET", "/page", r -> "<html><head><title>" + r.param("title") + "</title></head><body><h1>"
                + r.param("title") + "</h1></body></html>");

        s.action("/shicai", "get_category_list", r -> ok("category_list",
                map(distinct(foods, f -> f.categories), c -> obj("category", c))));
        s.action("/shicai", "get_shicai_list_by_category", r -> {
            int suitable = r.intParam("suitable", -1);
            return ok("shicai_list", page(r, foods, f -> f.categories.contains(r.param("category"))
                    && (suitable < 0 || f.suitable == suitable), FoodArea::row));
        });
        s.action("/shicai", "get_gongxiao_list", r -> ok("gongxiao_list", effects));
        s.action("/shicai", "get_shicai_list_by_gongxiao", r -> ok("shicai_list",
                page(r, foods, f -> f.effects.stream().anyMatch(e -> !e.bad && e.gongxiao.equals(r.param("gongxiao"))), FoodArea::row)));
        s.action("/shicai", "get_zhengzhuang_list", r -> ok("zhengzhuang_list",
                map(symptoms, i -> obj("zhengzhuang", i.zhengzhuang, "img", i.img, "zhaiyao", i.zhaiyao, "url", i.url))));
        s.action("/shicai", "get_good_shicai_list_by_zhengzhuang", r -> symptomFoods(r, true));
        s.action("/shicai", "get_bad_shicai_list_by_zhengzhuang", r -> symptomFoods(r, false));

        s.action("/caipu", "get_caipu_tag_list", r -> ok("caipu_tag_list", distinct(cookbooks, i -> i.tags)));
        s.action("/caipu", "get_caipu_list_by_tag", r -> ok("caipu_list",
                page(r, cookbooks, i -> i.tags.contains(r.param("tag")), FoodArea::cookbook)));

        s.action("/lecture", "get_lecture_category_list", r -> ok("category_list",
                distinct(lectures, i -> List.of(i.category))));
        s.action("/lecture", "get_lecture_list", r -> ok("lecture_list",
                page(r, lectures, i -> i.category.equals(r.param("category")), i -> obj("img", i.img, "title", i.title, "url", i.url))));

        s.action("/zhuanti", "get_zhuanti_list", r -> ok("zhuanti_list", topics));
    }

    /** The detail answer: the element and effect lists split into good and bad (always arrays). */
    private Map<String, Object> detail(Food f) {
        List<Check> goodElements = new ArrayList<>(), badElements = new ArrayList<>();
        List<Check> goodEffects = new ArrayList<>(), badEffects = new ArrayList<>();
        for (Check c : f.elements) (c.bad ? badElements : goodElements).add(c);
        for (Check c : f.effects) (c.bad ? badEffects : goodEffects).add(c);
        return ok("img", f.img, "zhaiyao", f.zhaiyao, "suitable", f.suitable, "description", f.description,
                "check_good_elements_list", goodElements, "check_bad_elements_list", badElements,
                "check_good_gongxiao_list", goodEffects, "check_bad_gongxiao_list", badEffects,
                "find_nothing_sentence", f.find_nothing_sentence,
                "caipus", map(filter(cookbooks, i -> i.shicai.contains(f.shicai)), FoodArea::cookbook));
    }

    private Map<String, Object> symptomFoods(Req r, boolean good) {
        List<String> names = new ArrayList<>();
        for (Item i : symptoms) {
            if (i.zhengzhuang.equals(r.param("zhengzhuang"))) names = good ? i.good : i.bad;
        }
        List<String> wanted = names;
        return ok("shicai_list", page(r, foods, f -> wanted.contains(f.shicai), FoodArea::row));
    }

    private static Map<String, Object> row(Food f) {
        return obj("shicai", f.shicai, "img", f.img, "zhaiyao", f.zhaiyao, "suitable", f.suitable, "tag", f.tag);
    }

    private static Map<String, Object> cookbook(Item i) {
        return obj("caipu", i.caipu, "img", i.img, "link", i.link);
    }

    /** The rows of page r.page (from 1) of the items that match. */
    private static <T> List<Object> page(Req r, List<T> items, Predicate<T> match, Function<T, Object> toRow) {
        List<T> all = filter(items, match);
        int from = Math.max(0, (r.intParam("page", 1) - 1) * PAGE_SIZE);
        return map(all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size())), toRow);
    }

    private static <T> List<T> filter(List<T> items, Predicate<T> match) {
        List<T> out = new ArrayList<>();
        for (T t : items) if (match.test(t)) out.add(t);
        return out;
    }

    private static <T> List<Object> map(List<T> items, Function<T, Object> f) {
        List<Object> out = new ArrayList<>();
        for (T t : items) out.add(f.apply(t));
        return out;
    }

    private static <T> List<String> distinct(List<T> items, Function<T, List<String>> names) {
        Set<String> out = new LinkedHashSet<>();
        for (T t : items) out.addAll(names.apply(t));
        return new ArrayList<>(out);
    }
}
