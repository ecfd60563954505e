/*
 * Loader that fetches the virtual course list as a JSON array from a fixed URL and turns each
 * element into a VirtualCourseInfo. loadInBackground runs a GET with 30-second timeouts, reads the
 * body only on HTTP 200, and maps the fields one by one. The result is null when the request
 * fails, the status is not 200, the body cannot be read, or any element has a missing field or bad
 * value. An empty array gives an empty list, and onStartLoading always forces a fresh load.
 */
package jp.co.velbemex.android.elefit_fujitsu.app.net;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.velbemex.android.elefit_fujitsu.common.Consts;
import jp.co.velbemex.android.elefit_fujitsu.model.VirtualCourseInfo;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * バーチャルコース情報取得処理
 */
public class GetVirtualCourseInfoLoader extends AsyncTaskLoader<List<VirtualCourseInfo>> {

    // ------------------------------------------------------
    // 定数値
    /** 開発用TAG */
    private static final String TAG = GetVirtualCourseInfoLoader.class.getSimpleName();

    /**
     * コンストラクタ
     *
     * @param context
     */
    public GetVirtualCourseInfoLoader(Context context) {
        super(context);
    }

    @Override
    public List<VirtualCourseInfo> loadInBackground() {
        List<VirtualCourseInfo> virtualCourseInfoList = null;

        HttpClient client = new DefaultHttpClient();
        HttpParams httpParameters = client.getParams();
        // Each timeout is 30000 ms, twice the 15000 ms used for POSTs in AsyncTaskPost.
        HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
        HttpConnectionParams.setSoTimeout(httpParameters, 30000);

        HttpGet get = new HttpGet(Consts.VIRTUAL_COURSE_INFO_URL);

        HttpResponse res = null;
        int status = 0;
        try {
            res = client.execute(get);

        } catch (Exception e) {
            // The connection is released here because each later path shuts it down on its own.
            client.getConnectionManager().shutdown();
            return virtualCourseInfoList;
        }
        status = res.getStatusLine().getStatusCode();

        // 取得に成功した場合のみ解析する
        if (HttpStatus.SC_OK == status) {
            String rawData = null;

            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The whole body is buffered, then decoded by toString with the platform default
                // charset.
                res.getEntity().writeTo(out);

                rawData = out.toString();

            } catch (Exception e) {
                return virtualCourseInfoList;
            } finally {
                // The connection is released as soon as the body is read or fails, before the JSON
                // parsing.
                client.getConnectionManager().shutdown();
            }

            // The list is created only at this point so that every failure above still returns
            // null.
            virtualCourseInfoList = new ArrayList<VirtualCourseInfo>();
            try {
                JSONArray courseArray = new JSONArray(rawData);

                for (int i = 0; i < courseArray.length(); i++) {
                    VirtualCourseInfo data = new VirtualCourseInfo();

                    JSONObject obj = courseArray.getJSONObject(i);

                    // getInt and getString throw JSONException when a key is missing, and that
                    // throws away the whole list, not just this element.
                    data.setCourseId(obj.getInt("COURSE_ID"));
                    data.setCourseName(obj.getString("NAME"));
                    data.setCourseNameEn(obj.getString("NAME_EN"));
                    data.setCourseUrl(obj.getString("URL"));
                    data.setDistance(obj.getDouble("DISTANCE"));
                    data.setPoints(obj.getInt("POINTS"));
                    data.setTime(obj.getDouble("TIME"));
                    // ZOOM is read as a double and narrowed to float.
                    data.setDetailZoom((float)obj.getDouble("ZOOM"));

                    String center = obj.getString("CENTER");
                    // CENTER holds longitude then latitude: "139.7,35.6" gives longitude 139.7 and
                    // latitude 35.6. Text without a comma splits into one piece and fails the
                    // whole load, and any pieces after the second are ignored.
                    String[] centerPoints = center.split(",");
                    if (centerPoints.length < 2) {
                        throw new JSONException("CENTER");
                    }
                    data.setCenterLongitude(Double.parseDouble(centerPoints[0]));
                    data.setCenterLatitude(Double.parseDouble(centerPoints[1]));

                    virtualCourseInfoList.add(data);
                }

            } catch (JSONException e) {
                // Any malformed element sets the result to null, so a partial list never reaches
                // the caller.
                virtualCourseInfoList = null;
            } catch (NumberFormatException e) {
                virtualCourseInfoList = null;
            }

        } else {
            client.getConnectionManager().shutdown();
            virtualCourseInfoList = null;
        }

        return virtualCourseInfoList;
    }

    @Override
    protected void onStartLoading() {
        // Calls forceLoad on every start without keeping the earlier result, so each start makes a
        // new network request.
        forceLoad();
    }
}
