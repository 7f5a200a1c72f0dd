// Stand-in for the news servers' promotion-event and TV schedule services that the app's core reaches through
// JsonHttpClientFactory's HR client (mock mode: this server). GET /v1/promotion?region=R answers the data's
// "promotion_events" of that region; GET /v1/tv/channel_nav answers the data's "tv_channel_nav" channel
// categories; GET /v1/tv/video_search?query=q&start=s&count=c pages through the data's "tv_videos" whose title
// holds q (any case); GET /v1/tv/schedule?weekday=d answers this week (Monday 1 .. Sunday 7, today marked) and the
// programs of day d (0: today) from the data's weekly "tv_programs", the one on air now (by start_time) marked;
// GET /v1/tv/live_schedule[?channel_category_id=c] answers c's (else all) "tv_live_programs" as a schedule a day from
// today on, each program's countdown_timer the seconds until its start; GET /v1/tv/channel_category?uuid=c&start=s&count=n
// pages through c's "tv_channels" (by channel_category_id), with c (of "tv_channel_nav" or "tv_channel_categories");
// GET /v1/tv/channel_overview answers the data's "tv_promotions" and first 2 "tv_channel_categories", GET
// /v1/tv/channel_overview_loadmore?start=s&count=n pages through those categories; GET
// /v1/tv/channel_content?uuid=u|alias=a&count=n answers that channel of the data's "tv_channels" (its first n videos)
// and its live programs, /v1/tv/channel_content_loadmore?uuid=u|alias=a&start=s&count=n pages through its videos;
// the chat service's routes on this host (products, user tags, following) are ChatRoutes'. Card news: GET /v1/abunews/cardstack/ID answers the data's "card_stacks" entry of that id;
// GET /v1/abunews/cardstack_search?start=s[&tag=t]&order_by_key=k&sorting=desc pages (10 a page) through the stacks
// that carry tag t, ordered by field k. Questionnaires ("questionnaires"): GET /v1/questionnaire/ID, GET
// /v1/questionnairelistadvance?[type.json=[..]][&category=c][&offset=o][&status=active]&count=n filters and pages
// them, GET /v1/categorylist lists their categories, GET /v1/questionnairestats/ID answers the data's
// "questionnaire_stats" entry of that questionnaire; POST /v1/answer (JSON: questionnaireId, userId, resultId, sheet,
// enableMultipleVote, voteTs) counts a user's answer into those stats, once a user unless the body allows more votes,
// and GET /v1/validatepoll?questionnaireId=q&userId=u tells whether u may still answer q. User profile (privacy settings, from the data's "user_profiles"):
// GET /v1/user_profile?guid=g reads one (a new user's settings are all private), GET /v1/test/getcrumb hands the
// caller (its Y cookie) a crumb, POST /v1/user_profile?guid=g&crumb=c with a JSON body of settings changes them.
// Stickers ("stickers", categories of a region with their stickers): GET /v1/sticker/category_list?region=r lists r's
// categories, GET /v1/sticker/get_category?region=r&category=c answers category c with its stickers.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class AppCoreRoutes {
    private final JSONObject data;
    /** guid -> privacy settings */
    private final Map<String, JSONObject> profiles = new HashMap<>();
    /** "user crumb": a crumb is good for the user who asked for it */
    private final Set<String> crumbs = new HashSet<>();
    /** "questionnaire user" -> the time of that user's answer */
    private final Map<String, Long> answers = new HashMap<>();

    public AppCoreRoutes(JSONObject data) {
        this.data = data;
        JSONArray list = data.optJSONArray("user_profiles");
        for (int i = 0; list != null && i < list.length(); i++) {
            profiles.put(list.optJSONObject(i).optString("guid"), list.optJSONObject(i));
        }
    }

    /** Its paths on the stand-in server. */
    static void register(HttpServer http, JSONObject data) {
        AppCoreRoutes routes = new AppCoreRoutes(data);
        http.createContext("/v1/promotion", routes::exchange);
        http.createContext("/v1/tv/", routes::exchange);
        ChatRoutes chat = new ChatRoutes(data, guid -> {
            try {
                return routes.readProfile(guid);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        http.createContext("/chat/", chat::exchange);
        for (String path : new String[] {"ec_product", "set_user_tag", "get_user_tag", "user_following"}) {
            http.createContext("/v1/tv/" + path, chat::exchange);
        }
        http.createContext("/v1/abunews/", routes::exchange);
        http.createContext("/v1/questionnaire", routes::exchange);
        http.createContext("/v1/categorylist", routes::exchange);
        http.createContext("/v1/answer", routes::exchange);
        http.createContext("/v1/validatepoll", routes::exchange);
        http.createContext("/v1/user_profile", routes::exchange);
        http.createContext("/v1/test/getcrumb", routes::exchange);
        http.createContext("/v1/sticker/", routes::exchange);
    }

    public void exchange(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, List<String>> p = new HashMap<>();
        NewsStandInServer.parseForm(ex.getRequestURI().getRawQuery(), p);
        try {
            String answer = path.equals("/v1/test/getcrumb") ? crumb(user(ex))
                    : ex.getRequestMethod().equals("GET") ? route(path, p)
                    : path.equals("/v1/answer") ? answer(new JSONObject(NewsStandInServer.read(ex.getRequestBody())))
                    : profile(path, p, NewsStandInServer.read(ex.getRequestBody()), user(ex));
            NewsStandInServer.sendJson(ex, answer == null ? 404 : 200,
                    answer == null ? new JSONObject().put("error", "no route " + path).toString() : answer);
        } catch (JSONException e) {
            NewsStandInServer.sendJson(ex, 500, "{\"error\": \"bad data\"}");
        }
    }

    private static String user(HttpExchange ex) {
        return NewsStandInServer.user(ex.getRequestHeaders().getFirst("Cookie"));
    }

    /** Changes a user's privacy settings with a crumb that user was given. */
    private synchronized String profile(String path, Map<String, List<String>> p, String body, String user)
            throws JSONException {
        if (!path.equals("/v1/user_profile")) {
            return null;
        }
        JSONObject answer = new JSONObject();
        if (!crumbs.contains(user + " " + first(p, "crumb"))) {
            answer.put("updated", false).put("error", "invalid crumb");
        } else {
            JSONObject settings = readProfile(first(p, "guid"));
            JSONObject changes = new JSONObject(body);
            for (java.util.Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, changes.getBoolean(key));
            }
            settings.put("ts_update", System.currentTimeMillis() / 1000);
            profiles.put(settings.getString("guid"), settings);
            answer.put("updated", true);
        }
        return result("user_profile_update", answer);
    }

    /** Counts an answer's result and chosen options ({question: [options]}) into its questionnaire's stats. */
    private synchronized String answer(JSONObject body) throws JSONException {
        String id = body.getString("questionnaireId");
        String key = id + " " + body.getString("userId");
        String error = find(data.optJSONArray("questionnaires"), "id", id) == null ? "no such questionnaire"
                : answers.containsKey(key) && body.optInt("enableMultipleVote") != 1 ? "already answered" : null;
        if (error == null) {
            answers.put(key, body.getLong("voteTs"));
            JSONObject stats = find(data.optJSONArray("questionnaire_stats"), "questionnaire_id", id);
            if (stats == null) {
                stats = new JSONObject().put("questionnaire_id", id);
                data.put("questionnaire_stats", data.optJSONArray("questionnaire_stats") == null ? new JSONArray()
                        : data.getJSONArray("questionnaire_stats")).getJSONArray("questionnaire_stats").put(stats);
            }
            count(stats, "result_stats", "result_id", body.getString("resultId"));
            Object sheet = new org.json.JSONTokener(body.optString("sheet", "\"\"")).nextValue();
            JSONObject chosen = sheet.toString().isEmpty() ? new JSONObject() : new JSONObject(sheet.toString());
            for (java.util.Iterator<String> questions = chosen.keys(); questions.hasNext(); ) {
                String question = questions.next();
                JSONObject questionStats = count(stats, "question_stats", "question_id", question);
                questionStats.remove("count");
                for (int i = 0; i < chosen.getJSONArray(question).length(); i++) {
                    count(questionStats, "option_counts", "option_id", chosen.getJSONArray(question).getString(i));
                }
            }
            stats.put("ts_update", body.getLong("voteTs"));
        }
        return new JSONObject().put("answer", error == null ? new JSONObject() : new JSONObject().put("error", error))
                .toString();
    }

    /** Adds one to the entry of the list whose key is id (made when missing); answers the entry. */
    private static JSONObject count(JSONObject parent, String list, String key, String id) throws JSONException {
        if (parent.optJSONArray(list) == null) {
            parent.put(list, new JSONArray());
        }
        JSONObject entry = find(parent.getJSONArray(list), key, id);
        if (entry == null) {
            parent.getJSONArray(list).put(entry = new JSONObject().put(key, id));
        }
        return entry.put("count", entry.optInt("count") + 1);
    }

    private synchronized String crumb(String user) {
        String crumb = UUID.randomUUID().toString().substring(0, 11);
        crumbs.add(user + " " + crumb);
        return crumb;
    }

    private synchronized JSONObject readProfile(String guid) throws JSONException {
        JSONObject stored = profiles.get(guid);
        return stored != null ? new JSONObject(stored.toString()) : new JSONObject().put("guid", guid)
                .put("ispub_following_channels", false).put("ispub_checkin_badges", false)
                .put("ispub_youcard_followers", false).put("ispub_following_youcardrs", false).put("ts_update", 0);
    }

    private String route(String path, Map<String, List<String>> p) throws JSONException {
        if (path.equals("/v1/promotion")) {
            JSONArray events = new JSONArray();
            JSONArray all = data.optJSONArray("promotion_events");
            for (int i = 0; all != null && i < all.length(); i++) {
                if (all.getJSONObject(i).optString("region").equals(first(p, "region"))) {
                    events.put(all.getJSONObject(i));
                }
            }
            return new JSONObject().put("promotion", new JSONObject().put("result", events)).toString();
        } else if (path.equals("/v1/tv/channel_nav")) {
            JSONArray categories = data.optJSONArray("tv_channel_nav");
            return new JSONObject().put("tv_channel_nav", new JSONObject().put("result", new JSONArray()
                    .put(new JSONObject().put("channels", categories == null ? new JSONArray() : categories)))).toString();
        } else if (path.equals("/v1/tv/schedule")) {
            LocalDate today = LocalDate.now();
            JSONArray days = new JSONArray();
            for (int d = 1; d <= 7; d++) {
                days.put(new JSONObject().put("date", today.with(DayOfWeek.of(d)).toString()).put("weekday", d));
            }
            int day = Integer.parseInt(String.valueOf(first(p, "weekday")));
            day = day == 0 ? today.getDayOfWeek().getValue() : day;
            JSONObject weekly = data.optJSONObject("tv_programs");
            JSONArray programs = weekly == null ? null : weekly.optJSONArray(String.valueOf(day));
            programs = programs == null ? new JSONArray() : programs;
            JSONObject schedule = schedule(today, day, programs);
            return result("tv_schedule", new JSONObject().put("weekday", new JSONObject()
                    .put("today_index", today.getDayOfWeek().getValue() - 1).put("list", days)).put("schedule", schedule));
        } else if (path.equals("/v1/tv/live_schedule")) {
            // the channel category's live programs ("tv_live_programs"), a schedule for each day from today on
            LocalDate today = LocalDate.now();
            JSONArray schedules = new JSONArray();
            JSONArray all = data.optJSONArray("tv_live_programs");
            for (int day = today.getDayOfWeek().getValue(); day <= 7; day++) {
                JSONArray programs = new JSONArray();
                for (int i = 0; all != null && i < all.length(); i++) {
                    JSONObject program = all.getJSONObject(i);
                    String category = first(p, "channel_category_id"); // none: every category's
                    if ((category == null || program.optString("channel_category_id").equals(category))
                            && program.optInt("weekday") == day) {
                        programs.put(program);
                    }
                }
                if (programs.length() > 0) {
                    schedules.put(schedule(today, day, programs));
                }
            }
            return new JSONObject().put("tv_live_schedule", new JSONObject().put("result", schedules)).toString();
        } else if (path.equals("/v1/tv/channel_category")) {
            // a channel category's channels (the data's "tv_channels" of that channel_category_id) and the category
            String uuid = first(p, "uuid");
            JSONArray channels = new JSONArray();
            JSONArray all = data.optJSONArray("tv_channels");
            for (int i = 0; all != null && i < all.length(); i++) {
                if (all.getJSONObject(i).optString("channel_category_id").equals(uuid)) {
                    channels.put(all.getJSONObject(i));
                }
            }
            JSONObject parent = find(data.optJSONArray("tv_channel_nav"), "uuid", uuid);
            parent = parent != null ? parent : find(data.optJSONArray("tv_channel_categories"), "uuid", uuid);
            return new JSONObject().put("tv_channel_category", new JSONObject().put("result", page(channels,
                    Integer.parseInt(first(p, "start")), Integer.parseInt(first(p, "count")))))
                    .put("tv_channel_parentinfo", new JSONObject().put("result", parent == null ? new JSONArray()
                            : new JSONArray().put(parent))).toString();
        } else if (path.equals("/v1/tv/channel_overview")) {
            JSONArray promotions = data.optJSONArray("tv_promotions");
            return result("tv_channel_overview", new JSONObject().put("promotions", promotions == null ? new JSONArray()
                    : promotions).put("channels", page(data.optJSONArray("tv_channel_categories"), 0, 2)));
        } else if (path.equals("/v1/tv/channel_overview_loadmore")) {
            return result("tv_channel_overview_loadmore", new JSONObject().put("channels",
                    page(data.optJSONArray("tv_channel_categories"), Integer.parseInt(first(p, "start")),
                            Integer.parseInt(first(p, "count")))));
        } else if (path.startsWith("/v1/tv/channel_content")) {
            JSONObject channel = first(p, "uuid") != null ? find(data.optJSONArray("tv_channels"), "uuid", first(p, "uuid"))
                    : find(data.optJSONArray("tv_channels"), "alias", first(p, "alias"));
            if (channel == null) {
                return null;
            }
            JSONArray videos = channel.getJSONArray("videos");
            if (path.endsWith("_loadmore")) {
                return new JSONObject().put("tv_channel_content_loadmore", new JSONObject().put("result",
                        page(videos, Integer.parseInt(first(p, "start")), Integer.parseInt(first(p, "count"))))).toString();
            }
            JSONObject shown = new JSONObject(channel.toString()).put("videos", page(videos, 0,
                    Integer.parseInt(first(p, "count"))));
            shown.remove("live");
            return result("tv_channel_content", new JSONObject().put("channel", shown).put("live", channel.getJSONArray("live")));
        } else if (path.equals("/v1/tv/video_search")) {
            JSONArray found = new JSONArray();
            JSONArray videos = data.optJSONArray("tv_videos");
            String query = String.valueOf(first(p, "query")).toLowerCase();
            for (int i = 0; videos != null && i < videos.length(); i++) {
                if (videos.getJSONObject(i).optString("title").toLowerCase().contains(query)) {
                    found.put(videos.getJSONObject(i));
                }
            }
            int start = Math.min(found.length(), Integer.parseInt(String.valueOf(first(p, "start"))));
            int end = Math.min(found.length(), start + Integer.parseInt(String.valueOf(first(p, "count"))));
            JSONArray page = new JSONArray();
            for (int i = start; i < end; i++) {
                page.put(found.get(i));
            }
            return new JSONObject().put("tv_video_search_results", page).toString();
        } else if (path.startsWith("/v1/abunews/cardstack/")) {
            JSONObject stack = find(data.optJSONArray("card_stacks"), "id", path.substring(path.lastIndexOf('/') + 1));
            return stack == null ? null : result("cardstack", stack);
        } else if (path.equals("/v1/abunews/cardstack_search")) {
            List<JSONObject> found = new ArrayList<>();
            JSONArray stacks = data.optJSONArray("card_stacks");
            String tag = first(p, "tag");
            for (int i = 0; stacks != null && i < stacks.length(); i++) {
                JSONArray tags = stacks.getJSONObject(i).optJSONArray("tags");
                if (tag == null || (tags != null && tags.toString().contains(JSONObject.quote(tag)))) {
                    found.add(stacks.getJSONObject(i));
                }
            }
            String key = first(p, "order_by_key");
            if (key != null) {
                found.sort(Comparator.comparingLong((JSONObject o) -> o.optLong(key)));
                if ("desc".equals(first(p, "sorting"))) {
                    Collections.reverse(found);
                }
            }
            int start = Math.min(found.size(), Integer.parseInt(String.valueOf(first(p, "start"))));
            List<JSONObject> page = found.subList(start, Math.min(found.size(), start + 10));
            return result("cardstacks", new JSONObject().put("start", start).put("count", page.size())
                    .put("total", found.size()).put("card_stacks", new JSONArray(page)));
        } else if (path.equals("/v1/user_profile")) {
            return result("user_profile", readProfile(first(p, "guid")));
        } else if (path.startsWith("/v1/questionnaire/")) {
            JSONObject q = find(data.optJSONArray("questionnaires"), "id", path.substring(path.lastIndexOf('/') + 1));
            return q == null ? null : result("questionnaire", q);
        } else if (path.startsWith("/v1/questionnairestats/")) {
            JSONObject stats = find(data.optJSONArray("questionnaire_stats"), "questionnaire_id",
                    path.substring(path.lastIndexOf('/') + 1));
            return stats == null ? null : result("questionnairestats", stats);
        } else if (path.equals("/v1/validatepoll")) {
            String id = first(p, "questionnaireId");
            Long answered;
            synchronized (this) {
                answered = answers.get(id + " " + first(p, "userId"));
            }
            JSONObject q = find(data.optJSONArray("questionnaires"), "id", id);
            return q == null ? null : new JSONObject().put("validatepoll", new JSONObject().put("result", new JSONArray()
                    .put(answered == null ? new JSONObject().put("status", "VALID").put("modTime", 0)
                            : new JSONObject().put("status", "ANSWERED").put("modTime", answered)
                            .put("message", "already answered")))).toString();
        } else if (path.equals("/v1/categorylist")) {
            JSONArray names = new JSONArray();
            JSONArray all = data.optJSONArray("questionnaires");
            for (int i = 0; all != null && i < all.length(); i++) {
                String category = all.getJSONObject(i).optString("category");
                if (!names.toString().contains(JSONObject.quote(category))) {
                    names.put(category);
                }
            }
            JSONArray categories = new JSONArray();
            for (int i = 0; i < names.length(); i++) {
                categories.put(new JSONObject().put("name", names.getString(i)));
            }
            return new JSONObject().put("categorylist", new JSONObject().put("result", categories)).toString();
        } else if (path.equals("/v1/questionnairelistadvance")) {
            JSONArray found = new JSONArray();
            JSONArray all = data.optJSONArray("questionnaires");
            String types = first(p, "type.json");
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject q = all.getJSONObject(i);
                if ((types == null || types.contains(JSONObject.quote(q.optString("type"))))
                        && (first(p, "category") == null || q.optString("category").equals(first(p, "category")))
                        && (first(p, "status") == null || q.optString("status").equals(first(p, "status")))) {
                    found.put(q);
                }
            }
            int offset = first(p, "offset") == null ? 0 : Integer.parseInt(first(p, "offset"));
            JSONArray page = new JSONArray();
            for (int i = offset; i < Math.min(found.length(), offset + Integer.parseInt(first(p, "count"))); i++) {
                page.put(found.get(i));
            }
            return new JSONObject().put("questionnairelist", new JSONObject().put("result", new JSONObject()
                    .put("offset", offset).put("total", found.length()).put("items", page))).toString();
        } else if (path.equals("/v1/sticker/category_list") || path.equals("/v1/sticker/get_category")) {
            // the asked region's sticker categories (the data's "stickers"): the list, each without its stickers, or
            // the asked category with its stickers
            boolean list = path.endsWith("/category_list");
            JSONArray found = new JSONArray();
            JSONArray all = data.optJSONArray("stickers");
            for (int i = 0; all != null && i < all.length(); i++) {
                JSONObject category = new JSONObject(all.getJSONObject(i).toString());
                if (!category.optString("region").equals(first(p, "region"))) {
                    continue;
                } else if (list) {
                    category.remove("stickers");
                    found.put(new JSONObject().put("category", category));
                } else if (category.optString("id").equals(first(p, "category"))) {
                    found.put(category);
                }
            }
            return new JSONObject().put(list ? "category_list" : "category_data", new JSONObject().put("result", found))
                    .toString();
        }
        return null;
    }

    /**
     * One day's schedule of this week: the program on air now (by start_time) is marked, today only; each program's
     * countdown_timer is the seconds from now to its start (0 once started).
     */
    private static JSONObject schedule(LocalDate today, int day, JSONArray programs) throws JSONException {
        int current = -1;
        String now = LocalTime.now().toString();
        JSONArray list = new JSONArray();
        for (int i = 0; i < programs.length(); i++) {
            JSONObject program = new JSONObject(programs.getJSONObject(i).toString());
            if (day == today.getDayOfWeek().getValue() && program.getString("start_time").compareTo(now) <= 0) {
                current = i;
            }
            LocalDateTime start = today.with(DayOfWeek.of(day)).atTime(LocalTime.parse(program.getString("start_time")));
            list.put(program.put("countdown_timer", Math.max(0, Duration.between(LocalDateTime.now(), start).getSeconds())));
        }
        return new JSONObject().put("schedule_date", today.with(DayOfWeek.of(day)).toString())
                .put("today_date", today.toString()).put("current_program_index", current).put("program_list", list);
    }

    private static JSONArray page(JSONArray list, int start, int count) throws JSONException {
        JSONArray page = new JSONArray();
        for (int i = start; list != null && i < Math.min(list.length(), start + count); i++) {
            page.put(list.get(i));
        }
        return page;
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).optString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** The services' envelope: {"name": {"result": [value]}}. */
    private static String result(String name, Object value) throws JSONException {
        return new JSONObject().put(name, new JSONObject().put("result", new JSONArray().put(value))).toString();
    }

    private static String first(Map<String, List<String>> p, String name) {
        List<String> values = p.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
