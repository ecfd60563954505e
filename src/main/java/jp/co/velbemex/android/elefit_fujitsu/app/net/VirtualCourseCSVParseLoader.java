/*
 * Loader that downloads a virtual course CSV from the URL given at construction and reports
 * whether usable point data was parsed. loadInBackground runs a GET with 30-second timeouts, skips
 * the header line and any blank lines, and turns each other line into a VirtualCourseData. Only
 * when every line parses and at least one point is found does it pass the list to
 * ElefitApplication and ActivityVirtualCourseUtil and return true. Any network, status, read or
 * format failure returns false and stores nothing. onStartLoading forces a new download on every
 * start.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.net;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.co.velbemex.android.elefit_fujitsu.ElefitApplication;
import jp.co.velbemex.android.elefit_fujitsu.app.util.ActivityVirtualCourseUtil;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseData;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * バーチャルコースCSV取得・解析処理
 */
public class VirtualCourseCSVParseLoader extends AsyncTaskLoader<Boolean> {

    // ------------------------------------------------------
    // 定数値
    /** 開発用TAG */
    private static final String TAG = VirtualCourseCSVParseLoader.class.getSimpleName();

    /**
     * コンストラクタ
     *
     * @param context
     */
    public VirtualCourseCSVParseLoader(Context context, String csvUrl) {
        super(context);

        // The URL goes straight into HttpGet, so it must be a complete, valid URL; one that cannot
        // be parsed makes HttpGet throw IllegalArgumentException out of loadInBackground.
        this.csvUrl = csvUrl;
    }

    /** CSV取得URL */
    private String csvUrl;

    @Override
    public Boolean loadInBackground() {
        // False is returned on every path except a fully parsed file with at least one point.
        Boolean result = false;

        HttpClient client = new DefaultHttpClient();
        HttpParams httpParameters = client.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);

        HttpGet get = new HttpGet(this.csvUrl);

        HttpResponse res = null;
        int status = 0;
        try {
            res = client.execute(get);

        } catch (Exception e) {
            // A failed execute returns false after releasing the connection here.
            client.getConnectionManager().shutdown();
            return result;
        }
        status = res.getStatusLine().getStatusCode();

        if (HttpStatus.SC_OK == status) {
            ArrayList<VirtualCourseData> virtualCourseDataList = new ArrayList<VirtualCourseData>();

            try {
                // Lines are decoded with the platform default charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
                String str;
                int counter = 0;

                while ((str = reader.readLine()) != null) {
                    // The counter is incremented only on the first line, so it only marks the
                    // header, and that line is dropped whatever it contains.
                    if (counter == 0) {
                        // 1行目は飛ばす
                        counter ++;

                    } else if (str.length() != 0) {
                        String[] data = str.split(",");
                        // A row needs at least 8 comma-separated fields, and extra fields are
                        // ignored; one short row fails the whole file. For example
                        // "1,A,139.7,35.6,Start,Start,0.0,0.0" gives index 1, display index A,
                        // longitude 139.7, latitude 35.6, and point and total distance 0.0.
                        if (data.length < 8) {
                            result = false;

                            // Returning from inside the try still runs the finally, so the
                            // connection is shut down.
                            return result;
                        }
                        VirtualCourseData courseData = new VirtualCourseData();
                        // parseInt and parseDouble throw NumberFormatException on text such as
                        // "abc" or an empty field; the catch below turns that into a failed load.
                        courseData.setIndex(Integer.parseInt(data[0]));
                        courseData.setDisplayIndex(data[1]);

                        courseData.setLongitude(Double.parseDouble(data[2]));
                        courseData.setLatitude(Double.parseDouble(data[3]));

                        courseData.setPointName(data[4]);
                        courseData.setPointNameEn(data[5]);

                        courseData.setPointDistance(Double.parseDouble(data[6]));
                        courseData.setTotalDistance(Double.parseDouble(data[7]));

                        virtualCourseDataList.add(courseData);
                    }
                }

            } catch (IOException e) {
                result = false;

                return result;
            } catch (NumberFormatException e) {
                result = false;

                return result;
            } finally {
                // also closes the response stream under the reader
                client.getConnectionManager().shutdown();
            }

            // A file with only a header or blank lines gives an empty list and false, and no data
            // is passed on.
            if (virtualCourseDataList.size() != 0) {
                // アプリケーションにデータをセット
                ElefitApplication.getInstance().setVirtualCourseDataList(virtualCourseDataList);

                // アクティビティ用詳細地点情報クラスセット
                ActivityVirtualCourseUtil.setCourseDetailData(getContext(), virtualCourseDataList);

                result = true;

            } else {
                result = false;
            }

        } else {
            // A status other than 200 releases the connection and fails without reading the body.
            client.getConnectionManager().shutdown();
            result = false;
        }

        return result;
    }

    @Override
    protected void onStartLoading() {
        // As in GetVirtualCourseInfoLoader, every start downloads and parses the CSV again,
        // because no earlier result is kept.
        forceLoad();
    }
}
