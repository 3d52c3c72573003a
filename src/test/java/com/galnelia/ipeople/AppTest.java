package com.galnelia.ipeople;

import com.galnelia.ipeople.utils.DBHelper;
import com.galnelia.utils.MyFile;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the app's tests. DBHelper.DB_DIR is fixed when the class first loads, so every test of a
 * run shares that folder; it is emptied after each test once the app's threads have ended, and the next start of MyApplication copies
 * the bundled databases afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@After
	public void deleteDatabases() throws InterruptedException {
		// The app's worker threads of this test end first, so none of them opens a database of the
		// next test while it is being copied.
		TestSupport.joinAppThreads();
		MyFile.deleteFolder(DBHelper.DB_DIR);
	}
}
