// Part of the stand-in server for the app's own backend (the *.example hosts) and the
// community REST API (rest.wsq.umeng.com/0/...): the search of SearchResultFragment.
package com.android.pwel.pwel.server;

import static com.android.pwel.pwel.server.StubServer.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * POST /search/ (no action), {@code query} and, for a preset recipe, {@code query_type=caipu}.
 * Each list keeps the seed items (symptoms, foods, effects, cookbooks, topics .json) whose name
 * contains the query, with the fields the app reads; a caipu query looks only at the recipes.
 * All five lists are always sent, empty where nothing matches.
 */
final class SearchArea implements Area {
    /** Per list of the answer: its key, the seed file, the name field, then the other fields sent. */
    private static final String[][] LISTS = {
            {"zhengzhuang_list", "symptoms", "zhengzhuang", "img", "zhaiyao", "url"},
            {"shicai_list", "foods", "shicai", "img", "zhaiyao", "suitable"},
            {"gongxiao_list", "effects", "gongxiao", "img", "zhaiyao"},
            {"caipu_list", "cookbooks", "caipu", "img", "link"},
            {"zhuanti_list", "topics", "title", "img", "zhaiyao", "url"}};

    private final JsonArray[] data = new JsonArray[LISTS.length];

    SearchArea() {
        for (int i = 0; i < LISTS.length; i++) {
            JsonElement e = Data.json(LISTS[i][1]);
            data[i] = e == null ? new JsonArray() : e.getAsJsonArray();
        }
    }

    @Override
    public void register(StubServer s) {
        s.route("/search/", r -> search(r.param("query"), "caipu".equals(r.param("query_type"))));
    }

    private Map<String, Object> search(String query, boolean caipuOnly) {
        Map<String, Object> answer = ok();
        for (int i = 0; i < LISTS.length; i++) {
            String[] list = LISTS[i];
            JsonArray hits = new JsonArray();
            boolean searched = query != null && !query.isEmpty() && (!caipuOnly || list[0].equals("caipu_list"));
            for (JsonElement item : searched ? data[i] : new JsonArray()) {
                JsonObject o = item.getAsJsonObject();
                if (!o.has(list[2]) || !o.get(list[2]).getAsString().contains(query)) continue;
                JsonObject hit = new JsonObject();
                for (int f = 2; f < list.length; f++) {
                    if (o.has(list[f])) hit.add(list[f], o.get(list[f]));
                }
                hits.add(hit);
            }
            answer.put(list[0], hits);
        }
        return answer;
    }
}
