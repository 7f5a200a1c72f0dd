/*
 * Builds the stored and posted form of one crash report. buildForm appends the meta JSON from the
 * report and the optional context info, then the raw part from either the exception info or a
 * native dump file, then the plain-text log, and closes the form. If the meta JSON can't be built
 * or the dump can't be read, it returns null instead of a partial form. The package info is
 * fetched once, when the builder is made.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.MultipartForm;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a {@link YCrashReportInfo} into the multipart form that is stored and posted: a "meta"
 * part (JSON), a "raw" part (the exception JSON or the native dump) and a "log" part (the text
 * details), in that order, as {@link YCrashReportParser} reads them back.
 */
class YCrashReportBuilder {
    public final Application application;
    public final YCrashManagerConfig.FrozenConfig config;
    public final YCrashBreadcrumbs breadcrumbs;
    public final YCrashContext crashContext;
    public final PackageInfo packageInfo;

    YCrashReportBuilder(Application application, YCrashManagerConfig.FrozenConfig config,
                        YCrashBreadcrumbs breadcrumbs, YCrashContext crashContext) {
        this.application = application;
        this.config = config;
        this.breadcrumbs = breadcrumbs;
        this.crashContext = crashContext;
        this.packageInfo = YCrashReportUtil.getCachedPackageInfo(application);
    }

    /** dumpFile is the native dump of a "minidump" or "microdump" report, else null. */
    public MultipartForm buildForm(YCrashReportInfo report, YCrashContext.ContextInfo contextInfo, File dumpFile) {
        MultipartForm form = new MultipartForm();
        try {
            form.appendPart("meta", Util.toUtf8(meta(report, contextInfo).toString()), "application/json");
        } catch (JSONException e) {
            Log.exception(e, "in YCrashReportBuilder.buildForm");
            return null;
        }
        if (dumpFile == null) {
            // A report without exception info still gets a raw part, holding the empty object {}.
            JSONObject info = report.exceptionInfo != null ? report.exceptionInfo : new JSONObject();
            form.appendPart("raw", Util.toUtf8(info.toString()), "application/json");
        } else {
            byte[] dump = readFile(dumpFile);
            // Rather than build a form with no raw part, buildForm returns null when the dump
            // can't be read.
            if (dump == null) return null;
            // The dump goes in as binary, under its own file name.
            form.appendPart("raw", dump, "application/octet-stream", dumpFile.getName());
        }
        form.appendPart("log", Util.toUtf8(log(report)), "text/plain");
        // Closed here, so contentLength() counts the whole body that is stored and posted
        form.appendEpilogue();
        return form;
    }

    /**
     * With org.json, putting a null value removes the key, so report fields that are unset are
     * simply missing from the meta. A put that throws (org.json rejects non-finite numbers) makes
     * buildForm return null.
     */
    private JSONObject meta(YCrashReportInfo r, YCrashContext.ContextInfo c) throws JSONException {
        JSONObject meta = new JSONObject();
        meta.put("raw_format", r.reportType);
        meta.put("app_id", config.appId);
        meta.put("sdk_version", YCrashManager.SDK_VERSION_NUMBER);
        meta.put("uuid", r.uuid);
        meta.put("severity", r.severityName);
        meta.put("timestamp", r.timestamp);
        meta.put("uncaught", r.uncaught);
        meta.put("caught", r.caught);
        meta.put("stack_trace_digest", r.stackTraceDigest);
        meta.put("installation_id", r.installationId);
        meta.put("package_name", r.packageName);
        meta.put("version_code", r.versionCode);
        meta.put("version_name", r.versionName);
        meta.put("device_brand", r.deviceBrand);
        meta.put("device_model", r.deviceModel);
        meta.put("device_product", r.deviceProduct);
        meta.put("cpu_abi", r.cpuAbi);
        meta.put("os_version", r.osVersion);
        meta.put("app_start_time", r.appStartTime);
        meta.put("process_id", r.processId);
        meta.put("disk_bytes_free", r.diskBytesFree);
        meta.put("disk_bytes_total", r.diskBytesTotal);
        meta.put("memory_bytes_total", r.memoryBytesTotal);
        meta.put("memory_bytes_used", r.memoryBytesUsed);
        meta.put("google_play_services", r.googlePlayServicesAvailability);
        meta.put("webview_package", r.webViewPackageInfo);
        // The context keys are added only when context info was passed in.
        if (c != null) {
            meta.put("app_installer", c.appInstallerName);
            meta.put("app_release_name", c.appReleaseName);
            meta.put("app_state", c.appState);
            meta.put("carrier", c.devCarrierName);
            meta.put("locale", c.devLocaleName);
            meta.put("orientation", c.devOrientation);
            meta.put("net_state", c.netState);
            meta.put("net_type", c.netType);
            meta.put("username", c.username);
            // Tags are copied into a nested object; a tag whose value is null is left out.
            JSONObject tags = new JSONObject();
            for (Map.Entry<String, String> tag : c.tags.entrySet()) {
                tags.put(tag.getKey(), tag.getValue());
            }
            meta.put("tags", tags);
        }
        return meta;
    }

    /**
     * Sections come in a fixed order, and only non-empty ones are written; for example,
     * breadcrumbs "a" alone give "--- Breadcrumbs ---\na\n\n".
     */
    private static String log(YCrashReportInfo r) {
        StringBuilder sb = new StringBuilder();
        section(sb, "Breadcrumbs", r.breadcrumbs);
        section(sb, "Threads", r.threadDetails);
        section(sb, "Log file", r.logFile);
        section(sb, "Logcat", r.logCat);
        section(sb, "Configuration", r.configurationDetails);
        section(sb, "OS build", r.osBuildDetails);
        section(sb, "BuildConfig", r.buildConfigDetails);
        section(sb, "Displays", r.displayDetails);
        section(sb, "Environment", r.environmentDetails);
        section(sb, "System features", r.systemFeatureDetails);
        section(sb, "System settings", r.systemSettingDetails);
        // An empty part would be left out of the form
        return sb.length() > 0 ? sb.toString() : "\n";
    }

    private static void section(StringBuilder sb, String title, String text) {
        // Util.isEmpty decides what counts as empty, and a section it treats as empty gets no
        // header either.
        if (!Util.isEmpty(text)) {
            sb.append("--- ").append(title).append(" ---\n").append(text).append("\n\n");
        }
    }

    private static byte[] readFile(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file length only sizes the buffer up front; the copy reads to the end of the
            // stream.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            Util.copyStreamsClosing(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            Log.exception(e, "in YCrashReportBuilder.readFile(%s)", file);
            return null;
        } finally {
            Util.safeClose(in);
        }
    }
}
