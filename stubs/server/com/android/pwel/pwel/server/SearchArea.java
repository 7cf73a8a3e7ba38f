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
 * Each list of data/search.json keeps the items whose name contains the query; a caipu query
 * looks only at the recipes. All five lists are always sent, empty where nothing matches.
 */
final class SearchArea implements Area {
    /** The answer's lists, each with the field that holds an item's name. */
    private static final String[][] LISTS = {
            {"zhengzhuang_list", "zhengzhuang"}, {"shicai_list", "shicai"}, {"gongxiao_list", "gongxiao"},
            {"caipu_list", "caipu"}, {"zhuanti_list", "title"}};

    private final JsonElement data = Data.json("search");

    @Override
    public void register(StubServer s) {
        s.route("/search/", r -> search(r.param("query"), "caipu".equals(r.param("query_type"))));
    }

    private Map<String, Object> search(String query, boolean caipuOnly) {
        Map<String, Object> answer = ok();
        for (String[] list : LISTS) {
            JsonArray hits = new JsonArray();
            boolean searched = query != null && !query.isEmpty() && (!caipuOnly || list[0].equals("caipu_list"));
            if (searched && data != null && data.getAsJsonObject().has(list[0])) {
                for (JsonElement item : data.getAsJsonObject().getAsJsonArray(list[0])) {
                    JsonObject o = item.getAsJsonObject();
                    if (o.has(list[1]) && o.get(list[1]).getAsString().contains(query)) hits.add(o);
                }
            }
            answer.put(list[0], hits);
        }
        return answer;
    }
}
