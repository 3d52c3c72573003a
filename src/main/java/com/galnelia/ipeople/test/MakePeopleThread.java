/*
 * Fills people.db with generated test person records on a background thread. Inside one DBHelper
 * transaction, run builds and inserts rownum pairs of base and residence records, then closes the
 * database. The caller's handler gets a start code before any database work and a finished code
 * from the finally block, so the finished code arrives even when opening the database or the
 * transaction throws.
 */
package com.galnelia.ipeople.test;

import android.os.Handler;

import com.galnelia.ipeople.models.PeopleBaseInfo;
import com.galnelia.ipeople.models.PeopleLiveInfo;
import com.galnelia.ipeople.people.AddPeopleThread;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyDateTime;

import java.sql.SQLException;

public class MakePeopleThread extends Thread {
    public static final int MSG_TEST_PEOPLE_MAKE_START = 1901;
    public static final int MSG_TEST_PEOPLE_MAKE_FINISHED = 1902;

    /**
     * The number of record pairs to generate; the constructor always overwrites this default, and
     * zero or a negative count makes the loop insert nothing.
     */
    private int rownum = 10;
    private Handler handler = null;

    /**
     * 测试生成民情信息
     * @param handler
     * @param rownum
     */
    public MakePeopleThread(Handler handler, int rownum) {
        this.handler = handler;
        this.rownum = rownum;
    }

    @Override
    public void run() {
        DBHelper db = null;
        try {
            sendMessage(MSG_TEST_PEOPLE_MAKE_START);

            //打开数据库连接
            db = new DBHelper("people.db");
            db.setOnInTransaction(new DBHelper.OnInTransaction() {
                @Override
                public void onTransaction(DBHelper db) {
                    PeopleBaseInfo baseInfo = new PeopleBaseInfo();
                    PeopleLiveInfo liveInfo = new PeopleLiveInfo();
                    // The same two objects are refilled on every pass, with every field, a fresh
                    // id included, reassigned before each insert. i starts at 1 because it also
                    // numbers the card ID and the name.
                    for (int i = 1; i <= rownum; i++) {
                        makePeopeInfo(i, baseInfo, liveInfo);
                        addPeopleInfo(db, baseInfo, liveInfo);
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

            sendMessage(MSG_TEST_PEOPLE_MAKE_FINISHED);
        }
    }

    private void addPeopleInfo(DBHelper db, PeopleBaseInfo baseInfo, PeopleLiveInfo liveInfo) {
        // SQLException is caught per row, so one failed insert does not end the loop. If the base
        // insert fails, that row's residence insert is skipped.
        try {
            addPeopleBaseInfo(db, baseInfo);
            addPeopleLiveInfo(db, liveInfo);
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
     * 添加民情居住信息
     * @param db
     * @param liveInfo
     * @throws SQLException
     */
    private void addPeopleLiveInfo(DBHelper db, PeopleLiveInfo liveInfo) throws SQLException {
        db.getDao(PeopleLiveInfo.class).create(liveInfo);
    }

    /**
     * 根据参数id，构建基本信息+居住信息
     * @param id
     * @param baseInfo 基本信息
     * @param liveInfo 居住信息
     */
    private void makePeopeInfo(int id, PeopleBaseInfo baseInfo, PeopleLiveInfo liveInfo) {
        // Even ids take the first choice of each alternating field and odd ids take the second, so
        // the rows split into two kinds. The card number appends the id padded to four digits: id
        // 7 adds 0007, and ids above 9999 add more digits. The input user and org are read from
        // Settings.getLoginInfo() for every row.
        baseInfo.id = AddPeopleThread.cratePeopleId();
        baseInfo.type = "1";
        baseInfo.cardId = String.format("%s%04d", "11010119840807", id);
        baseInfo.name = "李三" + id;
        baseInfo.nameOther = "李三";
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

        // Links the residence record to the base record just built, so both rows of a pair share
        // one id.
        liveInfo.personId = baseInfo.id;
        liveInfo.stayReason = (id % 2 == 0) ? "204 务工" : "207 求学"; //暂住事由
        liveInfo.stayType = (id % 2 == 0) ? "01 单身居住" : "02 家庭居住"; //居住方式
        liveInfo.influxDate = "20020910";
        liveInfo.stayPlace = "30 租赁房屋";
        liveInfo.stayLimit = "3 一年以上";
        liveInfo.influxRange = "";
        liveInfo.isLease = "1";
        liveInfo.stayCardId = "";
        liveInfo.leaseType = (id % 2 == 0) ? "1 单身租住" : "2 家庭租住"; //租住方式
        liveInfo.leaseDateMin = "20020910";
        liveInfo.leaseDateMax = "20160910";
        liveInfo.houseOwner = "云想衣";
        liveInfo.memo = "";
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
        // With a null handler the thread still inserts but reports nothing.
        if (handler != null) {
            handler.obtainMessage(what, args).sendToTarget();
        }
    }
}
