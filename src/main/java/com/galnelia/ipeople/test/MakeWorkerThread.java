/*
 * Generates test worker records in people.db on a background thread. run posts a start code, opens
 * the database, and inside one DBHelper transaction inserts rownum pairs of base and work records
 * before closing it. The finished code is sent from finally, so the caller hears it even after a
 * failure to open the database or run the transaction.
 */
package com.galnelia.ipeople.test;

import android.os.Handler;

import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleWorkInfo;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.ipeople.worker.AddWorkerThread;
import com.galnelia.utils.MyDateTime;

import java.sql.SQLException;

public class MakeWorkerThread extends Thread {
    public static final int MSG_TEST_WORKER_MAKE_START = 1903;
    public static final int MSG_TEST_WORKER_MAKE_FINISHED = 1904;

    /**
     * Always replaced by the constructor's count; zero or less leaves the loop empty.
     */
    private int rownum = 10;
    private Handler handler = null;

    /**
     * 测试生成从业人员信息
     * @param handler
     * @param rownum
     */
    public MakeWorkerThread(Handler handler, int rownum) {
        this.handler = handler;
        this.rownum = rownum;
    }

    @Override
    public void run() {
        DBHelper db = null;
        try {
            sendMessage(MSG_TEST_WORKER_MAKE_START);

            //打开数据库连接
            db = new DBHelper("people.db");
            db.setOnInTransaction(new DBHelper.OnInTransaction() {
                @Override
                public void onTransaction(DBHelper db) {
                    PeopleBaseInfo baseInfo = new PeopleBaseInfo();
                    PeopleWorkInfo workInfo = new PeopleWorkInfo();
                    // One base object and one work object are overwritten on each pass, with a new
                    // id from AddWorkerThread.crateWorkerId every time. Counting from 1 lets i
                    // serve as the suffix for the card ID and the name.
                    for (int i = 1; i <= rownum; i++) {
                        makeWorkerInfo(i, baseInfo, workInfo);
                        addWorkerInfo(db, baseInfo, workInfo);
                    }
                }
            });
            db.transaction();
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            //关闭数据库连接
            if (db != null) {
                db.close();
            }

            sendMessage(MSG_TEST_WORKER_MAKE_FINISHED);
        }
    }

    private void addWorkerInfo(DBHelper db, PeopleBaseInfo baseInfo, PeopleWorkInfo workInfo) {
        // Failures are caught per pair so the rest of the batch still runs. A failed base insert
        // skips that pair's work insert.
        try {
            addPeopleBaseInfo(db, baseInfo);
            addPeopleWorkInfo(db, workInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加民情基本信息
     * @param db
     * @param baseInfo
     * @throws SQLException
     */
    private void addPeopleBaseInfo(DBHelper db, PeopleBaseInfo baseInfo) throws SQLException {
        db.getDao(PeopleBaseInfo.class).create(baseInfo);
    }

    /**
     * 添加民情工作信息
     * @param db
     * @param workInfo
     * @throws SQLException
     */
    private void addPeopleWorkInfo(DBHelper db, PeopleWorkInfo workInfo) throws SQLException {
        db.getDao(PeopleWorkInfo.class).create(workInfo);
    }

    /**
     * 根据参数id，构建基本信息+工作信息
     * @param id
     * @param baseInfo 基本信息
     * @param workInfo 工作信息
     */
    private void makeWorkerInfo(int id, PeopleBaseInfo baseInfo, PeopleWorkInfo workInfo) {
        // Type "2" separates these rows from the person test rows, which use "1". Fields that
        // alternate pick their first value for even ids and their second for odd ids. For example,
        // id 12 gives a card number ending in 0012. The input user and org come from
        // Settings.getLoginInfo().
        baseInfo.id = AddWorkerThread.crateWorkerId();
        baseInfo.type = "2";
        baseInfo.cardId = String.format("%s%04d", "11010119840807", id);
        baseInfo.name = "李四" + id;
        baseInfo.nameOther = "李四";
        baseInfo.sex = (id % 2 == 0) ? "2 女" : "1 男"; //性别
        baseInfo.birthday = "19840807";
        baseInfo.stature = "0";
        baseInfo.bloodType = "";
        baseInfo.nation = (id % 2 == 0) ? "01 汉" : "02 蒙古"; //民族
        baseInfo.education = (id % 2 == 0) ? "21 大学本科毕业" : "61 普通高中毕业"; //教育程度
        baseInfo.maritalStatus = (id % 2 == 0) ? "20 已婚" : "10 未婚"; //婚姻状况
        baseInfo.rank = (id % 2 == 0) ? "13 群众" : "01 中国共产党党员"; //政治面貌
        baseInfo.tel = "13000000000";
        baseInfo.manageType = "A 有正当职业、固定住所人员";
        baseInfo.faith = "";
        baseInfo.army = "";
        baseInfo.photo = "";
        baseInfo.addrHome = "示例省示例市示例县示例镇示例村一组";
        baseInfo.addrNow = "示例省示例市示例区示例路示例大厦A座13层";
        baseInfo.inputUserId = Settings.getLoginInfo().user.id;
        baseInfo.inputUser = Settings.getLoginInfo().user.name;
        baseInfo.inputOrg = Settings.getLoginInfo().org.id;
        baseInfo.inputTime = MyDateTime.getNowShort(true);
        baseInfo.memo = "";

        // Ties the work record to the base record through the shared id.
        workInfo.personId = baseInfo.id;
        workInfo.companyName = "示例科技有限责任公司";
        workInfo.work = "软件工程师";
        workInfo.workDate = "20060501";
        workInfo.workType = "02 合同工";
        workInfo.memo = "";
    }

    /**
     * 向UI界面线程发送消息
     * @param what 消息类型
     */
    private void sendMessage(int what) {
        sendMessage(what, null);
    }

    /**
     * 向UI界面线程发送消息
     * @param what 消息类型
     * @param args 传递的参数(对象)
     */
    private void sendMessage(int what, Object args) {
        // Messages are only posted when a handler was given.
        if (handler != null) {
            handler.obtainMessage(what, args).sendToTarget();
        }
    }
}
