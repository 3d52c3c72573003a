/*
 * Stores the app's persistent state in four private SharedPreferences files: a rolling person-ID
 * counter (SP_GUID), the logged-in user and organisation (SP_LOGIN), upgrade prompt state
 * (SP_UPGRADE), and system settings (SP_SYSTEM). The system settings cover server addresses,
 * company details, and the selected police officer and address. Every method is static and opens
 * the files through the application context from MyApplication. Most accessors first call the
 * matching init method when the file does not exist, so defaults are written before the first read
 * or write; the police and address accessors skip that step.
 */
package com.galnelia.ipeople.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.galnelia.ipeople.MyApplication;
import com.galnelia.ipeople.models.CompanyInfo;
import com.galnelia.ipeople.models.DicInfo;
import com.galnelia.ipeople.models.LoginInfo;
import com.galnelia.ipeople.models.UserInfo;
import com.galnelia.utils.MyConvertor;
import com.galnelia.utils.MyJson;
import com.galnelia.utils.MyPreferences;

import java.util.Locale;

public class Settings {
	
	/**
	 * Names of the four preference files; each is opened with MODE_PRIVATE.
	 */
	public static final String SP_GUID = "com.galnelia.ipeople_guid";
	public static final String SP_LOGIN = "com.galnelia.ipeople_login";
	public static final String SP_SYSTEM = "com.galnelia.ipeople_preferences";
	public static final String SP_UPGRADE = "com.galnelia.ipeople_upgrade";
	
	// 设置全局唯一标示
	public static boolean initSpGuid() {
		Context context = MyApplication.getAppContext();
		// Only creates the counter when the GUID file is missing, so an existing counter is never
		// reset; in that case it returns true without writing.
		if (MyPreferences.isExist(context, SP_GUID)) {
			return true;
		}
		
		// 创建配置文件
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_GUID, Context.MODE_PRIVATE);
		// 设置初始信息
		Editor edit = sharedPreferences.edit();
		
		// The seed comes from MyConvertor.nowTimeToInt(); createPeopleId folds any seed of 9999 or
		// more back to 0 on its first increment.
		edit.putInt("people_id", MyConvertor.nowTimeToInt());
		
		return edit.commit();
	}
	
	/**
	 * 登记人员信息：人员唯一标识符（GLOBAL UNIQUE IDENTIFIER）
	 * @return 返回四位数数字ID，如：0001
	 */
	public static String createPeopleId() {
		Context context = MyApplication.getAppContext();
		if (!MyPreferences.isExist(context, SP_GUID)) {
			initSpGuid();
		}
		// 读取标识文件
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_GUID, Context.MODE_PRIVATE);
		
		// 保存前读取最新值，并且加1
		int peopleId = sharedPreferences.getInt("people_id", 0);
		// Increments, then wraps into 0..9999. A stored 41 yields "0042"; a stored 9999 becomes
		// 10000 and wraps to "0000".
		peopleId++;
		if (peopleId >= 10000) {
			peopleId = 0;
		}
		
		// 更新新值
		Editor edit = sharedPreferences.edit();
		edit.putInt("people_id", peopleId);
		edit.commit();
		
		// Locale.ENGLISH keeps the zero-padded digits ASCII whatever the device locale.
		return String.format(Locale.ENGLISH, "%04d", peopleId);
	}
		
	/**
	 * 创建登录控制参数配置
	 */
	public static boolean initSpLogin() {
		Context context = MyApplication.getAppContext();
		if (MyPreferences.isExist(context, SP_LOGIN)) {
		    return true;
		}
		
		// 创建配置文件
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
		// 设置登录初始信息
		Editor edit = sharedPreferences.edit();
		
		// All login keys start as empty strings, so getLoginInfo and isLogin read blanks until
		// setLoginInfo runs.
		edit.putString("org_id", "");
		edit.putString("org_name", "");
		edit.putString("user_key", "");
		edit.putString("user_type", "");
		edit.putString("user_id", "");
		edit.putString("user_name", "");
		edit.putString("user_password", "");
		edit.putString("user_police_id", "");
		
		return edit.commit();
	}
	
	// 注销系统
	public static void logout() {
		Context context = MyApplication.getAppContext();
		
		if (!MyPreferences.isExist(context, SP_LOGIN)) {
			return;
		}
		
		// 读取配置文件
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
		// 清空登录用户
		Editor edit = sharedPreferences.edit();
		
		// Only the login ID and name are blanked, which is enough for isLogin to report false;
		// organisation, user key, type, password and police number stay stored.
		edit.putString("user_id", "");
		edit.putString("user_name", "");
		
		edit.commit();
	}
	
	/**
	 * 获取登录信息
	 */
	public static LoginInfo getLoginInfo() {
		Context context = MyApplication.getAppContext();
		if (!MyPreferences.isExist(context, SP_LOGIN)) {
			initSpLogin();
		}
			
		LoginInfo info = new LoginInfo();
			
		// 读取配置文件
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
		
		// 公安机关信息
		info.org.id = sharedPreferences.getString("org_id", "");
		info.org.name = sharedPreferences.getString("org_name", "");
		
		// 用户信息
		info.user.id = sharedPreferences.getString("user_key", "");	// 用户标识符 ID
		info.user.type = sharedPreferences.getString("user_type", "");	// 用户类型 ID
		info.user.userId = sharedPreferences.getString("user_id", "");	// 登录ID
		info.user.name = sharedPreferences.getString("user_name", "");	// 登录姓名
		info.user.password = sharedPreferences.getString("user_password", "");	// 登录密码
		info.user.policeId = sharedPreferences.getString("user_police_id", "");	// 警员编号
		
		return info;
	}
	
	/**
	 * 获取用户Key值
	 */
	public static String getUserKey() {
		// Returns the same "user_key" value that getLoginInfo exposes as user.id and that
		// setLoginInfo writes; SearchThread uses it to limit searches to rows this user entered.
		Context context = MyApplication.getAppContext();
		if (!MyPreferences.isExist(context, SP_LOGIN)) {
			initSpLogin();
		}
		
		// 读取配置文件
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
		
		// 返回用户Key值
		return sharedPreferences.getString("user_key", "");
	}
	
	/**
	 * 保存登录信息
	 */
	public static boolean setLoginInfo(LoginInfo info) {
		Context context = MyApplication.getAppContext();
		if (!MyPreferences.isExist(context, SP_LOGIN)) {	// 创建配置文件的值
			initSpLogin();
		}
		
		// 读取配置文件
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
		// Writes every login key from info in one commit, so all eight stored values are replaced
		// together.
		Editor edit = sharedPreferences.edit();
		
		// 保存公安机关信息
		edit.putString("org_id", info.org.id);
		edit.putString("org_name", info.org.name);
		
		// 保存用户信息
		edit.putString("user_key", info.user.id);	// 用户标识符
		edit.putString("user_type", info.user.type);	// 用户类型
		edit.putString("user_id", info.user.userId);	// 登录ID
		edit.putString("user_name", info.user.name);	// 登录姓名
		edit.putString("user_password", info.user.password);	// 登录密码
		edit.putString("user_police_id", info.user.policeId);	// 警员编号
		
		return edit.commit();
	}
	
	/**
	 * 判断用户是否已经登录
	 */
	public static boolean isLogin() {
		boolean result = false;
		Context context = MyApplication.getAppContext();
		if (MyPreferences.isExist(context, SP_LOGIN)) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
			
			String userId = sharedPreferences.getString("user_id", "");
			String userName = sharedPreferences.getString("user_name", "");
			
			// Logged in means both user_id and user_name are non-blank after trimming. A missing
			// login file counts as logged out and is not created here.
			if (userId.trim().length() > 0 && userName.trim().length() > 0) {
				result = true;
			}
		}
		
		return result;
	}
	
	// 创建升级参数
	public static boolean initSpUpgrade() {
		Context context = MyApplication.getAppContext();
		if (MyPreferences.isExist(context, SP_UPGRADE)) {
			return true;
		}
		
		// 创建配置文件
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_UPGRADE, Context.MODE_PRIVATE);
		// 设置升级初始信息
		Editor edit = sharedPreferences.edit();
		
		// Starts with no prompt and records the running app version, prefixed with "V", as the
		// latest known version.
		edit.putBoolean("is_prompt", false);
		edit.putString("latest_version", "V" + MyApplication.getVersion());
		
		return edit.commit();
	}
	
	/**
	 * 设置是否提示升级
	 */
	public static boolean setIsPrompt(boolean isPrompt) {
		Context context = MyApplication.getAppContext();
		if (!MyPreferences.isExist(context, SP_UPGRADE)) {
			initSpUpgrade();
		}
		
		// 读取配置文件
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_UPGRADE, Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		
		edit.putBoolean("is_prompt", isPrompt);
		
		return edit.commit(); 
	}
	
	/**
	 * 设置服务端最新版本包
	 * @param versionCode
	 */
	public static boolean setLatestVersion(String versionCode) {
		Context context = MyApplication.getAppContext();
		if (!MyPreferences.isExist(context, SP_UPGRADE)) {
			initSpUpgrade();
		}
		
		// 读取配置文件
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_UPGRADE, Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		
		// 如果版本号不一致，则证明是新版本包
		String version = sharedPreferences.getString("latest_version", "");
		// Only a version string different from the stored one turns the prompt on, so a prompt
		// cleared with setIsPrompt(false) stays cleared for a repeat of the same version. Example:
		// stored "V1.2" and incoming "V1.3" set is_prompt to true and store "V1.3".
		if (!version.equals(versionCode)) {
			edit.putBoolean("is_prompt", true);
			edit.putString("latest_version", versionCode);
		}
				
		return edit.commit(); 
	}
	
	/**
	 * 获取是否提示升级
	 */
	public static boolean getIsPrompt() {
		Context context = MyApplication.getAppContext();
		if (!MyPreferences.isExist(context, SP_UPGRADE)) {
			initSpUpgrade();
		}
		
		// 读取配置文件
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_UPGRADE, Context.MODE_PRIVATE);
		
		return sharedPreferences.getBoolean("is_prompt", false); 
	}
	
	/**
	 * 获取服务端最新版本包
	 */
	public static String getLatestVersion() {
		Context context = MyApplication.getAppContext();
		if (!MyPreferences.isExist(context, SP_UPGRADE)) {
			initSpUpgrade();
		}
		
		// 读取配置文件
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_UPGRADE, Context.MODE_PRIVATE);
		
		// The fallback mirrors initSpUpgrade, so the current app version comes back if the key is
		// absent.
		return sharedPreferences.getString("latest_version", "V" + MyApplication.getVersion());
	}
	
	/**
	 * 创建系统配置参数
	 */
	public static boolean initSpSystem() {
		// Unlike the other init methods, this one does not check for an existing file and always
		// overwrites the listed keys. Keys it does not list, such as police_info and the address
		// keys, are left untouched.
		Context context = MyApplication.getAppContext();
		
		// 创建配置文件
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SYSTEM, Context.MODE_PRIVATE);
		// 设置系统初始信息
		Editor edit = sharedPreferences.edit();
	
		edit.putString("company_id", "");
		edit.putString("company_name", "");
		edit.putString("company_org_id", "");
		edit.putString("company_org_name", "");
		// device_num defaults to "01" and permission to "1"; getCompanyInfo reads permission with
		// a fallback of "0", used only if the key is absent.
		edit.putString("device_num", "01");
		edit.putString("editTextServerIp", "203.0.113.10");	// 核心数据IP
		edit.putString("editTextServerPort", "20002");	// 核心数据端口
		edit.putString("editTextSoftwareId", "YOUR_SOFTWARE_ID");	// 软件ID
		edit.putString("editTextUpgradeIp", "upgrade.example");	// 升级服务器IP
		edit.putString("editTextUpgradePort", "8280");	// 升级服务器端口
		edit.putString("permission", "1");	// 登记权限
		edit.putString("ocr_tel", "");
		edit.putString("ocr_sn", "");
		
		return edit.commit();
	}
	
	/**
	 * 获取单位信息
	 */
	public static CompanyInfo getCompanyInfo() {
		Context context  = MyApplication.getAppContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SYSTEM, Context.MODE_PRIVATE);
		
		CompanyInfo info = new CompanyInfo();
		// A missing file or an empty server IP both trigger a full reset of system defaults, which
		// also blanks the stored company fields, and mark the result active with isActive "1".
		// Otherwise isActive keeps whatever CompanyInfo starts with. A file written only by
		// setPoliceInfo or setAddressInfo has no server IP and is reset here too.
		if (!MyPreferences.isExist(context, SP_SYSTEM)
				|| sharedPreferences.getString("editTextServerIp", "").equals("")) {
			// 设置初始系统数据
			initSpSystem();
			info.isActive = "1";
		}
		
		// Reads happen after the possible reset, so a freshly reset file yields empty company
		// fields with device number "01".
		info.companyId = sharedPreferences.getString("company_id", "");
		info.companyName = sharedPreferences.getString("company_name", "");
		info.orgId = sharedPreferences.getString("company_org_id", "");
		info.orgName = sharedPreferences.getString("company_org_name", "");
		info.deviceNum = sharedPreferences.getString("device_num", "01");
		info.permission = sharedPreferences.getString("permission", "0");
		info.ocrSN = sharedPreferences.getString("ocr_sn", "");
		info.ocrTel = sharedPreferences.getString("ocr_tel", "");
		
		return info;
	}
	
	/**
	 * 设置单位信息
	 * @param info
	 */
	public static boolean setCompanyInfo(CompanyInfo info) {
		Context context = MyApplication.getAppContext();
		
		// Only the eight company-related keys are written; the server, port, software and upgrade
		// settings stay as they are.
		if (!MyPreferences.isExist(context, SP_SYSTEM)) {
			initSpSystem();
		}
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SYSTEM, Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
	
		edit.putString("company_id", info.companyId);
		edit.putString("company_name", info.companyName);
		edit.putString("company_org_id", info.orgId);
		edit.putString("company_org_name", info.orgName);
		edit.putString("device_num", info.deviceNum);
		edit.putString("permission", info.permission);
		edit.putString("ocr_sn", info.ocrSN);
		edit.putString("ocr_tel", info.ocrTel);
		
		return edit.commit();
	}
	
	/**
	 * 设置单位名称
	 * @param name
	 */
	public static boolean setCompanyName(String name) {
		Context context = MyApplication.getAppContext();
		
		if (!MyPreferences.isExist(context, SP_SYSTEM)) {
			initSpSystem();
		}

        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SYSTEM, Context.MODE_PRIVATE);
        Editor edit = sharedPreferences.edit();

        edit.putString("company_name", name);

        return edit.commit();
    }
	
	/**
	 * 获取核心数据服务器IP
	 */
	public static String getServerIp() {
		Context context = MyApplication.getAppContext();
		
		// Defaults are written only when the file is missing, here and in the other server and
		// upgrade getters below. An existing file without the key returns an empty string.
		if (!MyPreferences.isExist(context, SP_SYSTEM)) {
			initSpSystem();
		}
		
		// 取配置参数
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SYSTEM, Context.MODE_PRIVATE);
		
		return sharedPreferences.getString("editTextServerIp", "");
	}
	
	/**
	 * 获取核心数据服务器端口
	 */
	public static String getServerPort() {
		Context context = MyApplication.getAppContext();
		
		if (!MyPreferences.isExist(context, SP_SYSTEM)) {
			initSpSystem();
		}
		
		// 取配置参数
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SYSTEM, Context.MODE_PRIVATE);
		
		return sharedPreferences.getString("editTextServerPort", "");
	}
	
	/**
	 * 获取软件ID
	 */
	public static String getSoftwareId() {
		Context context = MyApplication.getAppContext();
		
		if (!MyPreferences.isExist(context, SP_SYSTEM)) {
			initSpSystem();
		}
		
		// 取配置参数
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SYSTEM, Context.MODE_PRIVATE);
		
		return sharedPreferences.getString("editTextSoftwareId", "");
	}
	
	/**
	 * 获取升级服务器地址
	 */
	public static String getUpgradeIp() {
		Context context = MyApplication.getAppContext();
		
		if (!MyPreferences.isExist(context, SP_SYSTEM)) {
			initSpSystem();
		}
		
		// 取配置参数
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SYSTEM, Context.MODE_PRIVATE);
		
		return sharedPreferences.getString("editTextUpgradeIp", "");
	}
	
	/**
	 * 获取升级服务器端口
	 */
	public static String getUpgradePort() {
		Context context = MyApplication.getAppContext();
		
		if (!MyPreferences.isExist(context, SP_SYSTEM)) {
			initSpSystem();
		}
		
		// 取配置参数
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SYSTEM, Context.MODE_PRIVATE);
		
		return sharedPreferences.getString("editTextUpgradePort", "");
	}

	/**
	 * 获取选定的警员信息（未选定时各项为空）
	 */
	public static UserInfo getPoliceInfo() {
		Context context = MyApplication.getAppContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SYSTEM, Context.MODE_PRIVATE);
		// police_info holds a UserInfo as JSON; when parsing yields null, an empty UserInfo is
		// returned, so callers never get null.
		UserInfo info = MyJson.fromJson(sharedPreferences.getString("police_info", ""), UserInfo.class);
		return info != null ? info : new UserInfo();
	}
	
	/**
	 * 保存选定的警员信息
	 */
	public static boolean setPoliceInfo(UserInfo info) {
		Context context = MyApplication.getAppContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SYSTEM, Context.MODE_PRIVATE);
		// Writes straight into the system file without initSpSystem, so the defaults there may
		// still be absent; getCompanyInfo writes them when it finds no server IP.
		return sharedPreferences.edit().putString("police_info", MyJson.toJson(info)).commit();
	}
	
	/**
	 * 获取选定的地址（未选定时编号和名称为空）
	 */
	public static DicInfo getAddressInfo() {
		Context context = MyApplication.getAppContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SYSTEM, Context.MODE_PRIVATE);
		DicInfo info = new DicInfo();
		// Both fields fall back to empty strings until setAddressInfo has stored a selection.
		info.id = sharedPreferences.getString("address_id", "");
		info.name = sharedPreferences.getString("address_name", "");
		return info;
	}
	
	/**
	 * 保存选定的地址
	 */
	public static boolean setAddressInfo(String id, String name) {
		Context context = MyApplication.getAppContext();
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_SYSTEM, Context.MODE_PRIVATE);
		Editor edit = sharedPreferences.edit();
		edit.putString("address_id", id);
		edit.putString("address_name", name);
		return edit.commit();
	}
	
	/**
	 * 登录用户的警员编号取自选定的警员；登录ID和姓名不变，仍保持登录
	 */
	public static boolean setUserInfo(UserInfo info) {
		Context context = MyApplication.getAppContext();
		if (!MyPreferences.isExist(context, SP_LOGIN)) {
			initSpLogin();
		}
		SharedPreferences sharedPreferences = context.getSharedPreferences(SP_LOGIN, Context.MODE_PRIVATE);
		// Only user_police_id is written; getLoginInfo returns this value as user.policeId.
		return sharedPreferences.edit().putString("user_police_id", info.policeId).commit();
	}
	
}
