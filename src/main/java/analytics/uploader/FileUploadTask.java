/*
 * Uploads one stored event file. It reads the file's JSON through the uploader's data provider,
 * then, on the actor uploader's async runner, POSTs the "body" field to the uploader's endpoint
 * and reports the response code and text to every registered observer. State is shared through the
 * uploader: cookie data loaded once, an attempt counter bumped on each request, and a readiness
 * flag set from the outcome. A null JSON ends the task early with status -1 and no network call.
 */
package analytics.uploader;

import android.net.Uri;

import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.uda.yi13n.impl.Logger;
import com.yahoo.uda.yi13n.impl.Uploader;
import com.yahoo.uda.yi13n.internal.Callback;
import com.yahoo.uda.yi13n.internal.FileUploadStatusData;
import com.yahoo.uda.yi13n.internal.Observer;
import com.yahoo.uda.yi13n.internal.Utils;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Task that will upload the file
 */
public class FileUploadTask implements Runnable {
    /**
     * Holds the shared state read and updated here: endpoint URL, user agent, cookie data, attempt
     * counter, readiness flag and observer list.
     */
    public final Uploader uploader;
    /**
     * Zero marks a first attempt; any other value is sent as the try parameter.
     */
    public final int retryCount;
    public final String fileName;
    /**
     * Runs the network work asynchronously and is passed to observers as the source of each status
     * report.
     */
    public final Uploader actorUploader;

    public FileUploadTask(Uploader uploader, String fileName, Uploader actorUploader, int retryCount) {
        this.uploader = uploader;
        this.fileName = fileName;
        this.actorUploader = actorUploader;
        this.retryCount = retryCount;
    }

    @Override
    public void run() {
        // File reading is asynchronous; all upload work starts only once the callback delivers the
        // parsed JSON, which may be null.
        uploader.vNodeDataProvider.getJsonFromFile(fileName, new Callback.FileContentReadCallback() {
            @Override
            public void onCompleted(final int uploadCode, final JSONObject json) {
                // The request is handed to the actor uploader's runner, so the blocking HTTP call
                // does not run inside the read callback.
                actorUploader.runAsync(new Runnable() {
                    @Override
                    public void run() {
                        String uploadPayload, endPointUrl, yDi = "";
                        // Stays 0 if the request fails before a status is read, and observers then
                        // receive 0.
                        int responseCode = 0;
                        String uploadResp = "";
                        // A null JSON means the file could not be parsed; observers get code -1
                        // and no request is made.
                        if (json == null) {
                            Logger.d("Uploader", "File is corrupted");
                            FileUploadStatusData uploadStatusData = new FileUploadStatusData
                                    (fileName, -1, "File has been corrupted");
                            for (Observer.OnDataChangeObserver observer : uploader.mObservers) {
                                observer.onReceived(actorUploader, uploadStatusData);
                            }
                            return;
                        }
                        uploadPayload = json.optString("body");
                        Logger.d("Uploader", "Post body is " + uploadPayload);

                        // optString returns an empty string when "_di" is absent, and that empty
                        // value later leaves out the X-YDI header.
                        yDi = json.optString("_di");

                        // Load the cookie data on first use

                        if (uploader.cookieData == null) {
                            // Cookie data is cached on the shared uploader, so the provider is
                            // called only while that field is still null.
                            uploader.cookieData = uploader.telveVelProvider.getCookieData();
                        }
                        CookieStore cookieStore = uploader.cookieData.cookieStore;
                        boolean isYCookiePresent = false,
                                isTCookiePresent = false;
                        String xyt;
                        // Only cookie names are checked, case-insensitively; their values do not
                        // matter.
                        for (HttpCookie cookie : cookieStore.getCookies()) {
                            if (cookie.getName().equalsIgnoreCase("Y")) {
                                isYCookiePresent = true;
                            }
                            if (cookie.getName().equalsIgnoreCase("T")) {
                                isTCookiePresent = true;
                            }
                        }

                       // Encodes which of the Y and T cookies exist: Y only gives 1, T only 2,
                       // both 3, neither 0.
                       if (isYCookiePresent && !isTCookiePresent) {
                           xyt = "1";
                        } else if (!isYCookiePresent && isTCookiePresent) {
                           xyt = "2";
                        } else if (isYCookiePresent && isTCookiePresent) {
                           xyt = "3";
                        } else {
                           xyt = "0";
                        }

                        // Builds the Cookie header value from the stored cookies for the
                        // endpoint's URI; an empty result leaves the header off.
                        String cookieHeader = BCookieProviderFactory.generateCookieHeader(cookieStore,
                                Uri.parse(uploader.yqlUrl));

                        URL url;
                        OutputStream outputStream = null;
                        HttpsURLConnection httpsURLConnection = null;
                        BufferedWriter writer = null;
                        Scanner inStream = null;
                        try {
                            StringBuilder urlBuilder = new StringBuilder();
                            // Parameters are appended with "&", so uploader.yqlUrl is expected to
                            // already hold a query string.
                            urlBuilder.append(uploader.yqlUrl)
                                    .append("&up=")
                                    .append(uploader.uploadAttempts);
                            // The counter advances even if the request later fails, so each
                            // attempt carries a new up value. Example: with uploadAttempts 4 and
                            // retryCount 2 the URL ends "&up=4&try=2&pl=5" and the counter becomes
                            // 5.
                            uploader.uploadAttempts++; //increment the up param value for next time

                            if (retryCount != 0) {
                                urlBuilder.append("&try=").append(retryCount);
                            }

                            urlBuilder.append("&pl=5");

                            endPointUrl = urlBuilder.toString();
                            url = new URL(endPointUrl);
                            Logger.d("Uploader", "Endpoint URL is " + endPointUrl);
                            httpsURLConnection = (HttpsURLConnection) url.openConnection();
                            httpsURLConnection.setDoInput(true);
                            httpsURLConnection.setDoOutput(true);
                            // Reading the response blocks for at most 10 seconds; a timeout throws
                            // and ends in the catch block below.
                            httpsURLConnection.setReadTimeout(10000);
                            httpsURLConnection.setRequestMethod("POST");
                            httpsURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            httpsURLConnection.setRequestProperty("User-Agent", uploader.userAgent);
                            httpsURLConnection.setRequestProperty("X-GUC", "1");
                            if (!Utils.isEmpty(yDi)) {
                                httpsURLConnection.setRequestProperty("X-YDI", yDi);
                                Logger.d("Uploader", "X_YDI is set to " + yDi);
                            }
                            if (!Utils.isEmpty(cookieHeader)) {
                                httpsURLConnection.setRequestProperty("Cookie", cookieHeader);
                                Logger.d("Uploader", "Cookie header is set");
                            }
                            // X-YT is always sent, carrying the cookie-presence code computed
                            // above.
                            httpsURLConnection.setRequestProperty("X-YT", xyt);
                            // Only a telveVelSource of 7 adds the X-BCPEOL header.
                            if (uploader.cookieData.telveVelSource == 7) {
                                httpsURLConnection.setRequestProperty("X-BCPEOL", "1");
                                Logger.d("Uploader", "X-BCPEOL header is set to 1");
                            }
                            // Opening the output stream connects and sends the request headers, so
                            // every request property must be set before this line.
                            outputStream = httpsURLConnection.getOutputStream();
                            writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                            writer.write(uploadPayload);
                            // Flushing pushes the whole body out before the response code is
                            // requested.
                            writer.flush();

                            responseCode = httpsURLConnection.getResponseCode();

                            StringBuilder stringBuilder = new StringBuilder();
                            // A 200 reads the normal body and marks the uploader ready; any other
                            // code reads the error stream and clears the flag.
                            if (responseCode == HttpURLConnection.HTTP_OK) {
                                inStream = new Scanner(httpsURLConnection.getInputStream());
                                uploader.readyNow = true;
                            } else {
                                inStream = new Scanner(httpsURLConnection.getErrorStream());
                                uploader.readyNow = false;
                            }

                            // Lines are joined with no separator, so line breaks in the response
                            // text are lost.
                            while (inStream.hasNextLine()) {
                                stringBuilder.append(inStream.nextLine());
                            }
                            uploadResp = stringBuilder.toString();
                        } catch (Exception e) {
                            // Any failure clears the readiness flag; uploadResp stays empty
                            // because it is assigned only after the whole response is read.
                            uploader.readyNow = false;
                            Logger.e("Uploader", "Error happened when uploading to YQL" + e.toString());
                        } finally {
                            // Each close is guarded on its own and its errors are dropped, so one
                            // failing close does not stop the disconnect or the scanner close.
                            try {
                                if (writer != null) {
                                    writer.close();
                                }
                            } catch (Exception e) {
                            }
                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                            } catch (Exception e) {
                            }
                            if (httpsURLConnection != null) {
                                httpsURLConnection.disconnect();
                            }
                            if (inStream != null) {
                                inStream.close();
                            }
                        }
                        Logger.d("Upload done", uploadResp);
                        //Create response object
                        final FileUploadStatusData uploadStatusData = new FileUploadStatusData
                                (fileName, responseCode, uploadResp);
                        // Observers receive the file name, the HTTP code (0 if none was read) and
                        // the response text, whatever the outcome.
                        for (Observer.OnDataChangeObserver observer : uploader.mObservers) {
                            observer.onReceived(actorUploader, uploadStatusData);
                        }
                    }
                });
            }
        });
    }
}
