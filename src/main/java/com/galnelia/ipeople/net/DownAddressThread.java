/*
 * Downloads an address list and a user list from the web service and replaces the local copies,
 * reporting each stage to a Handler through the message codes below. run posts START and checks
 * connectivity, then downAddressInfo calls "downAddressList", Base64-decodes the reply, parses it
 * as a WebResult and, on RET_OK, parses its result payload into an AddressListInfo. The address
 * table in address.db is rewritten first and the user table in people.db second, each inside its
 * own DBHelper transaction. SUCCEED is posted only when both rewrites report success; otherwise
 * one FAILED or ERROR message describes the step that stopped.
 */
package com.galnelia.ipeople.net;

import android.os.Handler;

import com.galnelia.ipeople.defins.WebErrorCode;
import com.galnelia.ipeople.models.AddressInfo;
import com.galnelia.ipeople.models.AddressListInfo;
import com.galnelia.ipeople.models.UserInfo;
import com.galnelia.ipeople.models.WebResult;
import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyLog;
import com.j256.ormlite.dao.Dao;

import it.sauronsoftware.base64.Base64;

import java.io.IOException;
import java.sql.SQLException;

import org.xmlpull.v1.XmlPullParserException;

public class DownAddressThread extends WebServiceThread {

	/** 开始下载数据 */
	public static final int MSG_DOWN_ADDRESS_START = 2801;
	
	/** 数据下载成功 */
	public static final int MSG_DOWN_ADDRESS_UPDATE = 2802;	
	
	/** 数据下载成功 */
	public static final int MSG_DOWN_ADDRESS_SUCCEED = 2803;
	
	/** 数据下载失败 */
	public static final int MSG_DOWN_ADDRESS_FAILED = 2804;
	
	/** 下载和更新数据时发生异常 */
	public static final int MSG_DOWN_ADDRESS_ERROR = 2805;
	
	/**
	 * 构造方法
	 * @param handler Handler
	 */
	public DownAddressThread(Handler handler)
	{
		super(handler);
	}
	
	/**
	 * START is posted here and again in downAddress, so on the network path the handler receives
	 * it twice.
	 */
	@Override
	public void run()
	{
		// 开始下载数据
		sendMessage(MSG_DOWN_ADDRESS_START);
		
		// 判断当前是否可用网络
		if (!webSev.connNet())
		{
			// Without a network nothing is downloaded; the no-network message is the last one
			// sent.
			sendNoNetMsg();
			return;
		}
		
		// 下载数据
		downAddress();
	}
	
	/**
	 * 网络下载地址信息
	 */
	private void downAddress() {

		try {
			sendMessage(MSG_DOWN_ADDRESS_START);
			
			// 下载地址数据
			downAddressInfo();
			
		} catch (Exception e) {
			sendMessage(MSG_DOWN_ADDRESS_ERROR,
					localizeErrorMessage(e.getMessage()));
			MyLog.exception(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 下载地址信息
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws SQLException
	 */
	private void downAddressInfo() throws SQLException, IOException,
			XmlPullParserException {
		// 下载结果
		String ret = "";

		try {
			// 获取返回结果
			ret = webSev.call("downAddressList", null);

			// 解码base64字符串
			ret = Base64.decode(ret);
			
			// 从Json串生成返回结果
			WebResult result = MyJson.fromJson(ret, WebResult.class);
			// A non-OK code skips all local updates and forwards the whole WebResult, so the
			// handler sees the server's own error rather than a FAILED code.
			if (result.errorCode == WebErrorCode.RET_OK) {
				// UPDATE marks the end of the download and the start of the local rewrite.
				sendMessage(MSG_DOWN_ADDRESS_UPDATE);

				// 从Json串生成地址信息列表
				AddressListInfo addressListInfo = MyJson.fromJson(result.result, AddressListInfo.class);
				
				// 无法生成地址信息列表
				if (addressListInfo == null) {
					sendMessage(MSG_DOWN_ADDRESS_FAILED,
							"\u672a\u627e\u5230\u4e0e\u8be5\u8bbe\u5907\u5bf9\u5e94\u7684\u6ce8\u518c\u4fe1\u606f,\u8bf7\u68c0\u67e5\u8bbe\u5907\u7f16\u53f7\u662f\u5426\u6b63\u786e!");
				} else {
					// 更新地址信息
					if (!updateAddressInfo(addressListInfo)) {
						sendMessage(MSG_DOWN_ADDRESS_FAILED,
								"\u66f4\u65b0\u7cfb\u7edf\u8bbe\u7f6e\u5931\u8d25!");
					 } else if (!updatePoliceInfo(addressListInfo)) {
						sendMessage(MSG_DOWN_ADDRESS_FAILED,
								"\u66f4\u65b0\u7ec4\u7ec7\u673a\u6784\u5931\u8d25!");
					} else {
						sendMessage(MSG_DOWN_ADDRESS_SUCCEED);
					}
				}
			} else {
				sendMessage(result);
			}
		} catch (Exception e) {
			sendMessage(MSG_DOWN_ADDRESS_ERROR,
					localizeErrorMessage(e.getMessage()));
			MyLog.exception(e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新地址信息
	 * @param addressListInfo 地址信息列表
	 * @return 成功更新数据返回true
	 */
	private boolean updateAddressInfo(final AddressListInfo addressListInfo) {
		// Returns db.transaction()'s result. On an SQLException it posts ERROR itself and returns
		// false, so the caller then also posts FAILED; the handler gets ERROR followed by FAILED
		// for one failure.
		boolean succeed = false;
		
		DBHelper db = null;

		try {
			db = new DBHelper("address.db");
			
			// The callback must be registered before transaction() is called, because it is what
			// transaction() runs.
			db.setOnInTransaction(new DBHelper.OnInTransaction() {
				@Override
				public void onTransaction(DBHelper db) throws SQLException {
					try {
						Dao<AddressInfo, String> addressDao = db.getDao(AddressInfo.class);
						
						// 清空地址数据
						addressDao.executeRaw("delete from address");

						// 添加新的地址数据
						for (AddressInfo addressInfo : addressListInfo.addressList) {
							// The id column is the primary key, so a repeated id in the downloaded
							// list makes create throw and the rethrow below ends the transaction.
							addressDao.create(addressInfo);
						}

					} catch (SQLException e) {
						// Rethrown so the transaction rolls back and the caller reports the failure.
						MyLog.exception(e);
						e.printStackTrace();
						throw e;
					}
				}
			});

			succeed = db.transaction();

		} catch (SQLException e) {
			sendMessage(MSG_DOWN_ADDRESS_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			// Closed whether or not the transaction succeeded or threw.
			if (db != null)
				db.close();			
		}

		return succeed;
	}
	
	
	/**
	 * 更新人员信息
	 * @param addressListInfo 地址信息列表
	 * @return 成功更新数据返回true
	 */
	private boolean updatePoliceInfo(final AddressListInfo addressListInfo) {
		// Same pattern as updateAddressInfo, applied to the user table of people.db.
		boolean succeed = false;
		
		DBHelper db = null;

		try {
			db = new DBHelper("people.db");
			
			db.setOnInTransaction(new DBHelper.OnInTransaction() {
				@Override
				public void onTransaction(DBHelper db) throws SQLException {
					try {
						Dao<UserInfo, String> userDao = db.getDao(UserInfo.class);
						
						// 清空人员数据
						userDao.executeRaw("delete from user where id<>'0' and id<>'00'");

						// 添加新的人员数据
						for (UserInfo userInfo : addressListInfo.policeList) {
							// A downloaded user whose id is '0' or '00' would collide with the row
							// kept above and make create throw.
							userDao.create(userInfo);
						}

					} catch (SQLException e) {
						// Rethrown so the transaction rolls back and the caller reports the failure.
						MyLog.exception(e);
						e.printStackTrace();
						throw e;
					}
				}
			});

			succeed = db.transaction();

		} catch (SQLException e) {
			sendMessage(MSG_DOWN_ADDRESS_ERROR, e.getMessage());
			MyLog.exception(e);
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();			
		}

		return succeed;
	}
}
