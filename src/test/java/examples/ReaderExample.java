package examples;

import android.os.Environment;

import com.renletro.reader.ManagerInfo;
import com.renletro.reader.ReaderLogger;
import com.renletro.reader.ReaderManager;
import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerInfo;
import com.renletro.reader.ReaderSession;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.ReaderDecodeServer;
import server.ReaderManagementServer;

/**
 * The reader SDK's server list: the management server lists the decode servers, the SDK pings
 * and sorts them, keeps the chosen index, opens a session on the fastest and uploads its log.
 * mvn -q -Dtest=ReaderExample -Dsurefire.failIfNoSpecifiedTests=false test
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderExample {

	@Test
	public void serverList() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Stand-ins on 127.0.0.1: two decode servers, one 60 ms further away, and the management server.
		ReaderDecodeServer near = new ReaderDecodeServer(0, 0, 0), far = new ReaderDecodeServer(0, 0, 60);
		near.start();
		far.start();
		File uploads = new File(RuntimeEnvironment.getApplication().getCacheDir(), "uploads");
		ReaderManagementServer manager = new ReaderManagementServer(0, "demo", "demo-pass", uploads,
				far.address(), near.address());
		manager.start();

		ReaderManagerService service = ReaderManagerService.iniManager(RuntimeEnvironment.getApplication());
		service.setManagerInfo(new ManagerInfo().host("127.0.0.1").port(manager.port()).accessAccount("demo")
				.accessPassword("demo-pass").preferServer(new ReaderServerInfo().name("主站").host("127.0.0.1")
						.port(near.port()).mport(near.managePort())));
		service.start();
		System.out.println("starts from: " + service.servers());
		for (int i = 0; i < 100 && service.servers().size() < 2; i++)
			Thread.sleep(100); // its monitor thread fetches the list
		System.out.println("get services + ping: " + service.getService(true));
		for (Object s : service.servers())
			System.out.println("  " + ((ReaderServerInfo) s).host() + ":" + ((ReaderServerInfo) s).port()
					+ " delay " + ((ReaderServerInfo) s).priority() + " ms");
		ReaderServerInfo fastest = service.fastServer();
		System.out.println("fastest: " + fastest.host() + ":" + fastest.port());
		service.saveServerIndex(0);
		System.out.println("server index kept: " + service.getServerIndex());

		ReaderSession session = new ReaderSession(null).setServerInfo(fastest);
		System.out.println("session on the fastest: " + session.connect(service.getManagerInfo().authorise(true)));
		session.disconnect();

		ReaderLogger.writeLog("example log line");
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		System.out.println("log upload: " + ReaderManager.getManager().upload(today) + ", stand-in has "
				+ new File(uploads, "btreader_log-" + today + ".txt").length() + " bytes");
		service.quit();
		manager.close();
		near.close();
		far.close();
	}
}
