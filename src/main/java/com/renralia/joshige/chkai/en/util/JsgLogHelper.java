/*
 * Keeps one row of platform settings (SNS id and log flag) and a growing list of timestamped
 * charge records in a local SQLite database, and posts the records to the platform on request.
 * saveJoshigeLog replaces the settings row, and the three record methods append rows through
 * addRecord. ProblemReport reads the settings and, only when the flag is "1", walks the records in
 * id order on a background task. Each record goes out through send, and only rows whose post
 * succeeds are deleted, so failed ones wait for a later report.
 */
package com.renralia.joshige.chkai.en.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import com.renralia.joshige.chkai.en.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Purchase records kept in SQLite (jlog: the SNS id and log flag the platform gave at app start;
 * jrecord: the records) and the problem report that uploads them when the log flag is "1".
 */
public class JsgLogHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "jsglog.db";
    /**
     * Version 1: SQLiteOpenHelper calls onCreate to build both tables the first time the file is
     * opened, and onUpgrade only when this number is raised above the stored one.
     */
    private static final int DB_VERSION = 1;

    /**
     * Values written to jrecord.kind and sent as the kind parameter; each public record method
     * uses one of them.
     */
    private static final String KIND_CHARGE_REQUEST = "charge_request";
    private static final String KIND_CHARGE_START = "charge_start";
    private static final String KIND_HELPER_TIMER = "helper_timer";

    /**
     * Used for the timestamp helper, the report URL resource and the JSON reader.
     */
    private final Context mContext;
    /**
     * Joined with the problem_report_url string to form the POST target.
     */
    private final String mUrlPrefix;
    private final String mAppId;

    /**
     * The database is not opened here; SQLiteOpenHelper opens or creates it on the first
     * getWritableDatabase or getReadableDatabase call.
     */
    public JsgLogHelper(Context context, String urlPrefix, String appId, String advFlag, String advType) {
        super(context, DB_NAME, null, DB_VERSION);
        this.mContext = context;
        this.mUrlPrefix = urlPrefix;
        this.mAppId = appId;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE jlog (sns_id TEXT, log_flag TEXT)");
        // AUTOINCREMENT ids give insertion order, which loadRecords sorts on, and are the key used
        // to delete a record once it has been sent.
        db.execSQL("CREATE TABLE jrecord (id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, item_id TEXT, u_charge_info_id TEXT, created TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveJoshigeLog(String snsId, String logFlag) {
        SQLiteDatabase db = getWritableDatabase();
        // Clearing first keeps jlog to a single row, so the first-row read in loadJoshigeLog
        // always sees the latest save.
        db.delete("jlog", null, null);
        ContentValues values = new ContentValues();
        values.put("sns_id", snsId);
        values.put("log_flag", logFlag);
        db.insert("jlog", null, values);
    }

    public void saveChargeRequestData(String itemId, String uChargeInfoId) {
        // Only this kind stores real item and charge info ids; the other two kinds store empty
        // strings in both.
        addRecord(KIND_CHARGE_REQUEST, itemId, uChargeInfoId);
    }

    public void ChargeStartHistory() {
        addRecord(KIND_CHARGE_START, "", "");
    }

    public void StartHelperTimer() {
        addRecord(KIND_HELPER_TIMER, "", "");
    }

    /**
     * Uploads the records off the UI thread when the platform asked for logs (log flag "1"); each
     * record the platform accepts is dropped.
     */
    public void ProblemReport() {
        final String[] jlog = loadJoshigeLog();
        // Before any saveJoshigeLog, both values are empty strings, so nothing is sent; only the
        // exact string "1" passes.
        if (!jlog[1].equals("1")) {
            return;
        }
        // The network posts run on the AsyncTask worker, so ProblemReport returns at once and
        // reports no result to its caller.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The list is read once up front, so records added while uploading wait for the
                // next report.
                for (String[] record : loadRecords()) {
                    if (send(jlog[0], record)) {
                        // record[0] is the id column; a rejected or failed post leaves its row to
                        // be retried.
                        getWritableDatabase().delete("jrecord", "id = ?", new String[] {record[0]});
                    }
                }
                return null;
            }
        }.execute();
    }

    private void addRecord(String kind, String itemId, String uChargeInfoId) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("item_id", itemId);
        values.put("u_charge_info_id", uChargeInfoId);
        // The time is taken when the event is recorded, not when it is uploaded.
        values.put("created", new JsgCommonHelper(mContext).getTimeStamp());
        getWritableDatabase().insert("jrecord", null, values);
    }

    private String[] loadJoshigeLog() {
        // Empty-string defaults stand when the table has no row, and null columns become empty
        // strings, so ProblemReport can call equals on them without a null check.
        String[] jlog = {"", ""};
        Cursor cursor = getReadableDatabase().query("jlog", new String[] {"sns_id", "log_flag"}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            jlog[0] = cursor.isNull(0) ? "" : cursor.getString(0);
            jlog[1] = cursor.isNull(1) ? "" : cursor.getString(1);
        }
        cursor.close();
        return jlog;
    }

    private List<String[]> loadRecords() {
        List<String[]> records = new ArrayList<String[]>();
        Cursor cursor = getReadableDatabase().query("jrecord",
                new String[] {"id", "kind", "item_id", "u_charge_info_id", "created"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            records.add(new String[] {cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4)});
        }
        cursor.close();
        return records;
    }

    private boolean send(String snsId, String[] record) {
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("app_id", mAppId));
        postParams.add(new BasicNameValuePair("sns_id", snsId));
        postParams.add(new BasicNameValuePair("kind", record[1]));
        postParams.add(new BasicNameValuePair("item_id", record[2]));
        postParams.add(new BasicNameValuePair("u_charge_info_id", record[3]));
        postParams.add(new BasicNameValuePair("created", record[4]));
        try {
            HttpPost httpPostObj = new HttpPost(mUrlPrefix + mContext.getString(R.string.problem_report_url));
            httpPostObj.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));
            HttpResponse response = new DefaultHttpClient().execute(httpPostObj);
            String json = EntityUtils.toString(response.getEntity());
            // Success needs both an HTTP status below 400 and a JSON status of "1". Any exception
            // while building, sending or reading the request returns false, so the record is kept.
            return response.getStatusLine().getStatusCode() < 400
                    && new JsgCommonHelper(mContext).get_json_parameter(json, "status").equals("1");
        } catch (Exception e) {
            return false;
        }
    }
}
