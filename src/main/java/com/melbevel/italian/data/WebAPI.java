/*
 * Builds each server request on the calling thread, then runs it on a cached thread pool: post
 * sends a JSON body and postMultipart a multipart form with image parts, and both end in send,
 * which opens the connection, writes the body, reads and parses the reply, and hands the result to
 * answer for delivery through a main-thread Handler. mToken, set by signIn, is copied when a
 * request is built and sent as a "token" header, so calls made before a sign-in completes carry no
 * token. The body of downloadQuestions joins its arguments with the last-request date kept in DB.
 */
package com.melbevel.italian.data;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.melbevel.italian.JSONUtil;
import com.melbevel.italian.data.types.QuestionListType;
import com.melbevel.italian.data.types.QuestionType;
import com.melbevel.italian.data.types.SortByType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calls to its server at Config.serverRoot. Each call runs off the main thread and
 * answers on the main thread: success, the server's JSON (on a failure its {"message"} object, or
 * null), and the HTTP status (0 when the server could not be reached).
 */
public class WebAPI {
    /**
     * Called on the main thread; errorCode carries the HTTP status even on success, e.g. 200.
     */
    public interface Callback {
        void onResult(boolean success, JSONObject response, int errorCode);
    }

    private final DB mDb;
    /**
     * A cached pool gives each waiting request a thread, so requests can run at the same time and
     * finish in any order.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the main thread by signIn's callback and read when a request is built; null until
     * a sign-in succeeds.
     */
    private String mToken;

    public WebAPI(DB db) {
        mDb = db;
    }

    /** Signs in the device's account; the token is sent with every later call. */
    public void signIn(Context context, Callback callback) {
        // The token is read only on success, so a failed sign-in leaves any earlier token in
        // place.
        post("signin", new JSONObject(), (success, response, errorCode) -> {
            if (success) {
                mToken = JSONUtil.getString(response, "token");
            }
            callback.onResult(success, response, errorCode);
        });
    }

    public void downloadQuestions(Context context, QuestionListType listType, QuestionType questionType, Integer categoryId,
                                  SortByType sortBy, String[] keywords, DateTime endDate, Integer[] idsToTheEnd,
                                  Integer minTotalSaved, DateTime startDate, Integer[] idsToTheStart, Integer maxTotalSaved,
                                  boolean downloadUpdatedQuestions, Callback callback) {
        // A null value removes its key under JSONObject.put, so unset filters, null arrays and
        // null dates are simply absent from the body.
        JSONObject body = object("listType", listType.value,
                "questionType", questionType.value,
                "categoryId", categoryId,
                "sortBy", sortBy.value,
                "keywords", keywords == null ? null : new JSONArray(Arrays.asList(keywords)),
                "endDate", date(endDate),
                "idsToTheEnd", idsToTheEnd == null ? null : new JSONArray(Arrays.asList(idsToTheEnd)),
                "minTotalSaved", minTotalSaved,
                "startDate", date(startDate),
                "idsToTheStart", idsToTheStart == null ? null : new JSONArray(Arrays.asList(idsToTheStart)),
                "maxTotalSaved", maxTotalSaved,
                "downloadUpdatedQuestions", downloadUpdatedQuestions,
                "lastRequestDate", date(mDb.miscShared.updatedQuestionIdsLastRequestDate()));
        post("questions", body, callback);
    }

    public void checkCanAsksQuestions(Context context, Callback callback) {
        post("canAskQuestion", new JSONObject(), callback);
    }

    public void submitQuestion(Context context, int type, boolean isPrivate, boolean forRabbisWife, String title, String detail,
                               List<Object> images, Integer quotedQid, Callback callback) {
        // A LinkedHashMap keeps the form parts in the order they are put here.
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("type", String.valueOf(type));
        fields.put("isPrivate", String.valueOf(isPrivate));
        fields.put("forRabbisWife", String.valueOf(forRabbisWife));
        // A null title or detail is concatenated into its part and so is sent as the text "null".
        fields.put("title", title);
        fields.put("detail", detail);
        // quotedQid is the only field sent just when present.
        if (quotedQid != null) {
            fields.put("quotedQid", String.valueOf(quotedQid));
        }
        postMultipart(context, "submitQuestion", fields, images, callback);
    }

    public void editQuestion(Context context, Integer qid, String title, String detail, int type, boolean isPrivate,
                             List<Object> images, List<String> deleteImageNames, Integer quotedQid, Callback callback) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("qid", String.valueOf(qid));
        fields.put("title", title);
        fields.put("detail", detail);
        fields.put("type", String.valueOf(type));
        fields.put("isPrivate", String.valueOf(isPrivate));
        // An empty list sends an empty field, and names a and b are sent as "a,b"; a null list
        // makes String.join throw.
        fields.put("deleteImageNames", String.join(",", deleteImageNames));
        if (quotedQid != null) {
            fields.put("quotedQid", String.valueOf(quotedQid));
        }
        postMultipart(context, "editQuestion", fields, images, callback);
    }

    /** One question with its quoted question and its answers. */
    public void question(Context context, Integer qid, Callback callback) {
        post("question", object("qid", qid), callback);
    }

    public void saveQuestion(Context context, Integer qid, boolean saved, Callback callback) {
        // saved goes out as a JSON boolean, not a string as in the multipart calls.
        post("saveQuestion", object("qid", qid, "saved", saved), callback);
    }

    public void categories(Context context, Callback callback) {
        post("categories", new JSONObject(), callback);
    }

    public void setQuestionCategory(Context context, Integer qid, Integer categoryId, Callback callback) {
        // A null categoryId leaves the key out of the body, because object() passes it to put.
        post("setQuestionCategory", object("qid", qid, "categoryId", categoryId), callback);
    }

    /** An answer, or the asker's follow-up, to a question. */
    public void submitAnswer(Context context, Integer qid, String detail, List<Object> images, Callback callback) {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("qid", String.valueOf(qid));
        fields.put("detail", detail);
        postMultipart(context, "submitAnswer", fields, images, callback);
    }

    // ---------------------------------------------------------------------------------------------

    /** A JSON object of key, value, key, value... */
    private static JSONObject object(Object... keysAndValues) {
        // Pairs are read two at a time, e.g. object("qid", 5, "saved", true) gives
        // {"qid":5,"saved":true}; an odd count throws ArrayIndexOutOfBoundsException and a
        // non-String key ClassCastException, and a JSONException from put is rethrown unchecked.
        try {
            JSONObject object = new JSONObject();
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return object;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private String date(DateTime dateTime) {
        // Null in, null out, so an absent date drops its key in object().
        return dateTime == null ? null : mDb.serverDateFormatter.print(dateTime);
    }

    private void post(String path, JSONObject body, Callback callback) {
        // The token is read on the calling thread, so the worker sends the value current when the
        // call was made.
        String token = mToken;
        mExecutor.execute(() -> {
            // Serialised on the worker thread, just before the connection opens.
            byte[] data = body.toString().getBytes(StandardCharsets.UTF_8);
            send(path, token, "application/json", out -> out.write(data), callback);
        });
    }

    /** Images are content Uris, read through the ContentResolver, or file paths. */
    private void postMultipart(Context context, String path, Map<String, String> fields, List<Object> images, Callback callback) {
        String token = mToken;
        // A random UUID makes it unlikely that the boundary text appears inside a field or an
        // image.
        String boundary = "----" + UUID.randomUUID();
        mExecutor.execute(() -> {
            List<WebUploadInfo> uploads = new ArrayList<>();
            try {
                // The index is the count of images handled so far, e.g. [Uri, path, Uri] names the
                // Uris image0.jpg and image2.jpg; any image that can't be read reports failure
                // with status 0 and sends nothing.
                for (Object image : images == null ? new ArrayList<>() : images) {
                    uploads.add(uploadInfo(context, image, uploads.size()));
                }
            } catch (IOException e) {
                answer(callback, false, null, 0);
                return;
            }
            // Each part is --boundary, its headers, a blank line, the content and CRLF; the body
            // ends with --boundary--.
            send(path, token, "multipart/form-data; boundary=" + boundary, out -> {
                DataOutputStream data = new DataOutputStream(out);
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    data.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                            + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
                for (WebUploadInfo upload : uploads) {
                    data.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + upload.paramName
                            + "\"; filename=\"" + upload.fileName + "\"\r\nContent-Type: " + upload.mime + "\r\n\r\n")
                            .getBytes(StandardCharsets.UTF_8));
                    // Uri images were read into memory in uploadInfo; path images are streamed
                    // from disk here, and a missing file throws an IOException inside send, which
                    // then reports status 0.
                    if (upload.data != null) {
                        data.write(upload.data);
                    } else {
                        try (InputStream in = new FileInputStream(upload.filePath)) {
                            copy(in, data);
                        }
                    }
                    data.write("\r\n".getBytes(StandardCharsets.UTF_8));
                }
                data.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }, callback);
        });
    }

    private static WebUploadInfo uploadInfo(Context context, Object image, int index) throws IOException {
        WebUploadInfo upload = new WebUploadInfo();
        // Every image goes under the same part name and is labelled image/jpeg whatever its real
        // format.
        upload.paramName = "images";
        upload.mime = "image/jpeg";
        // Anything that is not a Uri is cast to String and taken as a file path.
        if (image instanceof Uri) {
            upload.fileName = "image" + index + ".jpg";
            try (InputStream in = context.getContentResolver().openInputStream((Uri) image)) {
                // openInputStream can return null; it becomes an IOException so postMultipart
                // reports failure.
                if (in == null) {
                    throw new IOException("Can't read " + image);
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copy(in, bytes);
                upload.data = bytes.toByteArray();
            }
        } else {
            upload.filePath = (String) image;
            upload.fileName = new File(upload.filePath).getName();
        }
        return upload;
    }

    /**
     * Lets send write any body format into the connection's stream.
     */
    private interface BodyWriter {
        void write(OutputStream out) throws IOException;
    }

    private void send(String path, String token, String contentType, BodyWriter body, Callback callback) {
        HttpURLConnection connection = null;
        try {
            // path is appended directly to Config.serverRoot.
            connection = (HttpURLConnection) new URL(Config.serverRoot + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            // The header is added only after a successful sign-in.
            if (token != null) {
                connection.setRequestProperty("token", token);
            }
            // Closing the output stream finishes the request body before the status is read.
            try (OutputStream out = connection.getOutputStream()) {
                body.write(out);
            }
            int status = connection.getResponseCode();
            // Non-200 replies are read from the error stream, which can be null; any status but
            // 200, other 2xx codes included, counts as failure.
            InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
            JSONObject response = null;
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                copy(in, bytes);
                in.close();
                // A body that is not a JSON object becomes null, so a 200 with an unparsable body
                // is reported as failure with status 200.
                try {
                    response = new JSONObject(bytes.toString("UTF-8"));
                } catch (JSONException e) {
                    response = null;
                }
            }
            answer(callback, status == 200 && response != null, response, status);
        } catch (IOException e) {
            // Connection, write and read errors all report status 0 with no response.
            answer(callback, false, null, 0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void answer(Callback callback, boolean success, JSONObject response, int status) {
        // Posting to the main Looper's handler delivers every result on the UI thread.
        mMainHandler.post(() -> callback.onResult(success, response, status));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // read blocks until it has at least one byte or reaches the end, so the loop ends when it
        // returns -1.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
