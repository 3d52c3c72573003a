/*
 * Uploads worker records stored on the device to the web service, deletes each record locally once
 * the server accepts it, and reports progress to the caller's Handler. run() posts a start
 * message, checks the network, then takes the batch or single path chosen by setUploadMode. Both
 * paths go through uploadWorkerInfo, which sends the base record, the work record and an optional
 * photo as Base64-encoded JSON and, on success, removes them in delWorkerInfo. Each database read
 * or delete opens its own DBHelper on people.db and closes it in a finally block.
 */
package com.galnelia.ipeople.net;

import android.os.Handler;

import com.galnelia.ipeople.defins.MyDefins;
import com.galnelia.ipeople.defins.PeopleType;
import com.galnelia.ipeople.defins.WebErrorCode;
import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleWorkInfo;
import com.galnelia.ipeople.models.WebResult;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyDevice;
import com.galnelia.utils.MyFile;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import it.sauronsoftware.base64.Base64;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 上传员工信息线程
 */
public class UploadWorkerThread extends WebServiceThread {
    /** 上传开始 */
    public static final int MSG_UPLOAD_WORKER_START = 1501;
    /** 员工上传成功 */
    public static final int MSG_UPLOAD_WORKER_ROWNUM = 1502;
    /** 上传结束 */
    public static final int MSG_UPLOAD_WORKER_FINISHED = 1503;
    /** 上传失败 */
    public static final int MSG_UPLOAD_WORKER_FAILED = 1504;
    /** 上传出错<br>msg.obj=errorInfo */
    public static final int MSG_UPLOAD_WORKER_ERROR = 1505;

    /**
     * Id of the record to upload in single mode; ignored while isBatch is true.
     */
    private String workerId = "";

    /**
     * Defaults to batch mode, so a thread started without setUploadMode uploads all pending worker
     * records.
     */
    private boolean isBatch = true;

    public UploadWorkerThread(Handler handler) {
        super(handler);
    }

    /**
     * The start message goes out before the network check, so a listener sees start followed by
     * either the no-network message or the upload results.
     */
    @Override
    public void run() {
        sendMessage(MSG_UPLOAD_WORKER_START);
        if (!webSev.connNet()) {
            sendNoNetMsg();
        }
        else {
            if (isBatch)
                uploadBatch();
            else
                uploadSingle(workerId);
        }
    }

    /**
     * 设置上传方法
     * @param isBatch true: 批量上传 false: 单个上传
     * @param peopleId (isBatch==false)
     */
    public void setUploadMode(boolean isBatch, String peopleId) {
        // run() reads both fields, so set them before start().
        this.isBatch = isBatch;
        this.workerId = peopleId;
    }

    /**
     * Each successful upload deletes its record, so running the same query again returns the next
     * unsent rows with no offset needed. The row-count message carries the running total, e.g. 1,
     * 2, 3 for three uploads. The finished message, with that total, is sent only when a query
     * finds no rows.
     */
    private void uploadBatch() {
        int num = 0;
        List<PeopleBaseInfo> lstBaseInfo = null;
        try {
            // 批量上传
            for (int n=0; n < MyDefins.UPLOAD_MAX_PAGE; n++) {
                lstBaseInfo = getBaseInfo();
                if (lstBaseInfo != null && lstBaseInfo.size() > 0) {
                    for (PeopleBaseInfo peopleBaseInfo : lstBaseInfo) {
                        if (uploadWorkerInfo(peopleBaseInfo)) {
                            num++;
                            sendMessage(MSG_UPLOAD_WORKER_ROWNUM, num);
                        }
                        else {
                            // A failed upload stops both loops: setting n to the page limit ends
                            // the outer loop after this break, and the remaining records stay on
                            // the device.
                            n = MyDefins.UPLOAD_MAX_PAGE;
                            break;
                        }
                    }
                }
                else {
                    sendMessage(MSG_UPLOAD_WORKER_FINISHED, num);
                    break;
                }
            }
        } catch (Exception e) {
            sendMessage(MSG_UPLOAD_WORKER_ERROR, localizeErrorMessage(e.getMessage()));
            MyLog.exception(e);
            e.printStackTrace();
        } finally {
            if (lstBaseInfo != null)
                lstBaseInfo.clear();
        }
    }

    /**
     * A missing id gives a finished message with 0, and a successful upload gives a finished
     * message with no count. A failed upload sends nothing further here.
     */
    private void uploadSingle(String workerId) {
        try {
            sendMessage(MSG_UPLOAD_WORKER_START);
            PeopleBaseInfo baseInfo = getBaseInfo(workerId);
            if (baseInfo == null)
                sendMessage(MSG_UPLOAD_WORKER_FINISHED,0);
            else
                if (uploadWorkerInfo(baseInfo))
                    sendMessage(MSG_UPLOAD_WORKER_FINISHED);
        } catch (Exception e) {
            sendMessage(MSG_UPLOAD_WORKER_ERROR, localizeErrorMessage(e.getMessage()));
            MyLog.exception(e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the server answers RET_OK and the local delete succeeds. Any other
     * server code is forwarded through sendMessage(WebResult), and if the delete fails the OK
     * result itself is forwarded. Exceptions are reported as an error message and give false, so
     * none reach the caller.
     */
    private boolean uploadWorkerInfo(PeopleBaseInfo baseInfo) throws SQLException, IOException, XmlPullParserException {
        boolean ok = false;
        String ret = "";
        Map<String,String> params = null;
        try {
            params = new HashMap<String,String>(2);
            // The photo is set on the record before it is serialized, and it stays empty when
            // there is no photo file.
            baseInfo.photo = getPhoto(baseInfo.id);
            params.put("baseInfo", Base64.encode(MyJson.toJson(baseInfo)));
            // When no work row has this id, getWorkInfo returns null, and that null is what gets
            // serialized.
            params.put("workInfo", Base64.encode(MyJson.toJson(getWorkInfo(baseInfo.id))));
            ret = webSev.call("uploadWorker", params);
            // The reply is Base64 text wrapping a JSON WebResult.
            WebResult wResult = MyJson.fromJson(Base64.decode(ret), WebResult.class);
            if (wResult.errorCode == WebErrorCode.RET_OK) {
                // 上传成功后删除数据
                ok = delWorkerInfo(baseInfo.id);
                if (!ok)
                    sendMessage(wResult);
            }
            else
                sendMessage(wResult);
        } catch (Exception e) {
            sendMessage(MSG_UPLOAD_WORKER_ERROR, localizeErrorMessage(e.getMessage()));
            MyLog.exception(e);
            e.printStackTrace();
        } finally {
            if (params != null)
                params.clear();
        }
        return ok;
    }

    /**
     * Reads one page: worker-type records entered under the current user key, oldest input_time
     * first, at most UPLOAD_MAX_ROWNUM rows.
     */
    private List<PeopleBaseInfo> getBaseInfo() throws SQLException {
        DBHelper helper = null;
        List<PeopleBaseInfo> lstBase = new ArrayList<PeopleBaseInfo>(10);
        try {
            helper = new DBHelper("people.db");
            QueryBuilder<PeopleBaseInfo, String> querier = (QueryBuilder<PeopleBaseInfo, String>) helper.getDao(PeopleBaseInfo.class).queryBuilder();
            querier.where().eq("type", PeopleType.Worker).and().eq("input_user_id", Settings.getUserKey());
            querier.orderBy("input_time", true);
            querier.limit((long) MyDefins.UPLOAD_MAX_ROWNUM);
            lstBase = querier.query();
        } finally {
            if (helper != null)
                helper.close();
        }
        return lstBase;
    }

    private PeopleBaseInfo getBaseInfo(String workerId) throws SQLException {
        DBHelper helper = null;
        PeopleBaseInfo pBase = null;
        try {
            helper = new DBHelper("people.db");
            pBase = ((Dao<PeopleBaseInfo, String>) helper.getDao(PeopleBaseInfo.class)).queryForId(workerId);
        } finally {
            if (helper != null)
                helper.close();
        }
        return pBase;
    }

    private PeopleWorkInfo getWorkInfo(String workerId) throws SQLException {
        DBHelper helper = null;
        PeopleWorkInfo pWork = null;
        try {
            helper = new DBHelper("people.db");
            pWork = ((Dao<PeopleWorkInfo, String>) helper.getDao(PeopleWorkInfo.class)).queryForId(workerId);
        } finally {
            if (helper != null)
                helper.close();
        }
        return pWork;
    }

    /**
     * The storage path is joined to iPeople/photos/ with no separator added here. Returns an empty
     * string when the file is absent. Otherwise it returns the bytes encoded with Android Base64
     * DEFAULT flags, which break lines with newlines.
     */
    private String getPhoto(String workerId) throws IOException {
        String strPhoto = "", sdPath = MyDevice.getExStoragePath();
        String strFile = String.format("%siPeople/photos/%s.jpg", sdPath, workerId);
        if (!MyFile.isExistFile(strFile))
            return strPhoto;

        byte[] bData = MyFile.readFile(strFile);
        strPhoto = android.util.Base64.encodeToString(bData, android.util.Base64.DEFAULT);
        return strPhoto;
    }

    /**
     * Both deletes run in the helper's transaction callback. The photo is removed only when the
     * transaction reports success, so a failed delete keeps the file. A SQLException is logged and
     * gives false.
     */
    private boolean delWorkerInfo(final String workerId) {
        boolean ok = false;
        DBHelper helper = null;
        try {
            helper = new DBHelper("people.db");
            helper.setOnInTransaction(new DBHelper.OnInTransaction() {
                @Override
                public void onTransaction(DBHelper helper) throws SQLException {
                    delPeopleBaseInfo(helper, workerId);
                    delPeopleWorkInfo(helper, workerId);
                }
            });
            ok = helper.transaction();
            if (ok) delWorkerPhoto(workerId);
        } catch (SQLException e) {
            MyLog.exception(e);
            e.printStackTrace();
        }
        finally {
            if (helper != null)
                helper.close();
        }
        return ok;
    }

    private void delPeopleBaseInfo(DBHelper helper, String workerId) throws SQLException {
        ((Dao<PeopleBaseInfo, String>) helper.getDao(PeopleBaseInfo.class)).deleteById(workerId);
    }

    private void delPeopleWorkInfo(DBHelper helper, String workerId) throws SQLException {
        ((Dao<PeopleWorkInfo, String>) helper.getDao(PeopleWorkInfo.class)).deleteById(workerId);
    }

    private void delWorkerPhoto(String workerId) {
        String sdPath = MyDevice.getExStoragePath();
        String strFile = String.format("%siPeople/photos/%s.jpg", sdPath, workerId);
        if (MyFile.isExistFile(strFile))
            MyFile.deleteFile(strFile);
    }
}
