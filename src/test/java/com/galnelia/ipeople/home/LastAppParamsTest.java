/*
 * Tests how MainActivity treats its lastAppParams extra. A JSON-encoded RegInfo there logs its
 * user in and stores its company. Another extra key, or text that is not JSON, leaves the login
 * and the unactivated company as they were. Each case grants the phone-state permission, builds
 * MainActivity with the intent and settles the app's threads before reading Settings and the
 * screen.
 */
package com.galnelia.ipeople.home;

import android.Manifest;
import android.content.Intent;

import com.galnelia.ipeople.AppTest;
import com.galnelia.ipeople.TestSupport;
import com.galnelia.ipeople.models.OrgInfo;
import com.galnelia.ipeople.models.RegInfo;
import com.galnelia.ipeople.settings.Settings;
import com.galnelia.utils.MyJson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LastAppParamsTest extends AppTest {

	@Test
	public void callingAppsLastParamsGiveCompanyAndLogin() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Nothing is logged in before the activity starts, so a login seen afterwards can only
		// come from the extra.
		assertFalse(Settings.isLogin());
		RegInfo reg = new RegInfo();
		reg.companyId = "C0001";
		reg.companyName = "示例公司";
		reg.orgId = "0";
		reg.orgName = "系统责任区";
		reg.deviceNum = "02";
		reg.permission = "1";
		// orgInfos is itself a JSON string nested in the RegInfo JSON. userInfos is written out by
		// hand with the same user that loginAsRecorder stores.
		reg.orgInfos = MyJson.toJson(new OrgInfo("0", "系统责任区"));
		reg.userInfos = "{\"id\":\"00\",\"type\":\"1\",\"userId\":\"test\",\"name\":\"采集员\",\"password\":\"123456\"}";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("lastAppParams", MyJson.toJson(reg));

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestSupport.settle();

		assertTrue(Settings.isLogin());
		assertEquals("00", Settings.getUserKey());
		assertEquals("02", Settings.getCompanyInfo().deviceNum);
		String screen = TestSupport.screen(activity);
		assertTrue(screen, screen.contains("当前用户：采集员\n") && screen.contains("所属机构：系统责任区\n"));
		assertTrue(screen, screen.contains("企业编码：C0001\n") && screen.contains("所属企业：示例公司\n"));
	}

	@Test
	public void otherExtrasOrUnreadableLastParamsLeaveCompanyAndLogin() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TestSupport.loginAsRecorder();
		// Two cases share one test: an unrelated key, and the right key holding text that is not
		// JSON. Both must keep user 00 logged in and companyId empty, shown as 未激活.
		for (String[] extra : new String[][] {{"other", "x"}, {"lastAppParams", "not json"}}) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
					.putExtra(extra[0], extra[1]);

			MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
			TestSupport.settle();

			assertEquals("00", Settings.getUserKey());
			assertEquals("", Settings.getCompanyInfo().companyId);
			String screen = TestSupport.screen(activity);
			assertTrue(screen, screen.contains("当前用户：采集员\n") && screen.contains("企业编码：未激活\n"));
		}
	}
}
