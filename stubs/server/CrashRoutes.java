// Stand-in for the crash-report collector that YCrashReportSender posts to ({reportHost}/crashes for fatal
// reports, {reportHost}/exceptions for the others; point YCrashManagerConfig.reportHost at
// http://localhost:<port>/crash). It keeps every multipart report posted to it and hands them back:
// GET /crash/reports lists them, GET /crash/reports/<id> returns one as posted. A data file's
// "crash_quota" caps the reports it takes; posts past it are throttled (429), as a collector does.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CrashRoutes {
    private final int quota;
    /** each report: kind ("crashes"/"exceptions"), content type, body */
    private final List<Object[]> reports = new ArrayList<>();

    public CrashRoutes(JSONObject data) {
        quota = data.optInt("crash_quota", Integer.MAX_VALUE);
    }

    public void exchange(HttpExchange ex) throws IOException {
        String[] seg = ex.getRequestURI().getRawPath().substring(1).split("/");
        String type = "application/json";
        byte[] answer;
        int status = 200;
        try {
            synchronized (this) {
                if (ex.getRequestMethod().equals("POST") && seg.length == 2
                        && (seg[1].equals("crashes") || seg[1].equals("exceptions"))) {
                    String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    ex.getRequestBody().transferTo(body);
                    if (contentType == null || !contentType.startsWith("multipart/form-data; boundary=")) {
                        status = 400;
                        answer = error("not a multipart report");
                    } else if (reports.size() >= quota) {
                        status = 429;
                        answer = error("report quota reached");
                    } else {
                        reports.add(new Object[]{seg[1], contentType, body.toByteArray()});
                        answer = new JSONObject().put("id", reports.size()).toString().getBytes(StandardCharsets.UTF_8);
                    }
                } else if (ex.getRequestMethod().equals("GET") && seg.length == 2 && seg[1].equals("reports")) {
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < reports.size(); i++) {
                        list.put(new JSONObject().put("id", i + 1).put("kind", reports.get(i)[0])
                                .put("size", ((byte[]) reports.get(i)[2]).length));
                    }
                    answer = list.toString().getBytes(StandardCharsets.UTF_8);
                } else if (ex.getRequestMethod().equals("GET") && seg.length == 3 && seg[1].equals("reports")
                        && seg[2].matches("\\d+") && Integer.parseInt(seg[2]) >= 1
                        && Integer.parseInt(seg[2]) <= reports.size()) {
                    Object[] report = reports.get(Integer.parseInt(seg[2]) - 1);
                    type = (String) report[1];
                    answer = (byte[]) report[2];
                } else {
                    status = 404;
                    answer = error("no route " + ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath());
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = e.getMessage().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    private static byte[] error(String message) throws JSONException {
        return new JSONObject().put("error", message).toString().getBytes(StandardCharsets.UTF_8);
    }
}
